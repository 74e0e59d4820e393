/*
 * Records a comment against a MassIVE entry, taking the comment, task and MASSIVEID from a params
 * file named in the first argument, then writes a short log to the file named in the second.
 * Unless the third argument is exactly "LOCAL", main connects to the database, fills a
 * MassiveComment through its setters and stores it with Massive_DBUtils. In every mode it then
 * opens the params file and the log file and writes the completion marker.
 */
package com.dalrovan.dbtools;

import com.dalrovan.gnps.MassiveComment;
import com.dalrovan.gnps.SpectralNetworksUtils;

import edu.ucsd.util.DatabaseUtils;
import edu.ucsd.util.LibraryDatabaseUtils;
import edu.ucsd.util.Massive_DBUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

public class CreateMassiveComment {

	public static void main(String[] args) throws IOException 
	{
		
		for(String arg : args)
		{
			System.out.println(arg);
		}

		if(args.length < 2)
			throw new RuntimeException("NOT ENOUGH COMMAND LINE ARGUEMENTS");

		boolean LOCAL = false;
		// Any third value other than the exact, case-sensitive "LOCAL" still runs the database
		// step.
		if(args.length > 2 && args[2].compareTo("LOCAL") == 0)
		{
			LOCAL = true;
		}
		
		if(!LOCAL)
		{
			DatabaseUtils.getConnection();
			
			//READING THE PARAMS
			Map<String, String> params = SpectralNetworksUtils.CreateMapFromParams(args[0]);

			//Getting Task Information
			String comment_task_id = params.get("task");
			String massive_id = params.get("MASSIVEID");
			String comment = params.get("COMMENT");
			
			MassiveComment new_comment = new MassiveComment();
			new_comment.setComment(comment);
			// MASSIVEID is stored as text in the params, so it is converted by
			// LibraryDatabaseUtils before it is set on the comment.
			new_comment.setMassive_id(LibraryDatabaseUtils.massive_fromString(massive_id));
			new_comment.setTask_id(comment_task_id);			
			Massive_DBUtils.create_Massive_Comment(new_comment);
			
		}
			
		//OPENING BUFFERS
		BufferedReader in_buf = null;

		//OUTPUT LOG FILE
		File f = new File(args[1]);

		//OPENING OUTPUT
		PrintStream out = null;


		//OPENING FILE ACCESS
		try
		{
			// This open runs in LOCAL mode too, so the params file must exist or the run ends with
			// the rethrown exception.
			in_buf = new BufferedReader(new FileReader(args[0]));
			out = new PrintStream(f);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw e;
		}


		//just a log
		out.print("DONE" + "\n" + "DONE");
		// Closing out flushes the two DONE lines to the log file.
		in_buf.close();
		out.close();

	}

	public static void usage()
	{
		System.out.println("<input params file> <output log file>");
	}

}
