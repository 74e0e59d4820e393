/*
 * Manual test harness in which the first argument picks a mode and main runs the matching helper.
 * Each helper reads its own positional arguments from args[1] onward and calls one database
 * utility for subscriptions, continuous-ID jobs, annotation comments, dataset comments or spectrum
 * annotations. Helpers whose utility takes a connection open one themselves. Results are printed
 * here or left to the utility. Several helpers have no mode in main and run only when called
 * directly.
 */
package com.dalrovan.dbtools;

import com.dalrovan.gnps.ContinuousIDJob;
import com.dalrovan.gnps.MassiveComment;
import com.dalrovan.gnps.SpectralNetworksUtils;
import com.dalrovan.gnps.SpectrumAnnotation;
import com.dalrovan.gnps.SpectrumAnnotationSet;
import com.dalrovan.gnps.SpectrumComment;
import com.dalrovan.gnps.SpectrumInfo;
import com.dalrovan.gnps.TimeStampComparater;

import edu.ucsd.util.ContinuousID_DBUtils;
import edu.ucsd.util.DatabaseUtils;
import edu.ucsd.util.LibraryDatabaseUtils;
import edu.ucsd.util.Massive_DBUtils;
import edu.ucsd.util.SpectrumComment_DBUtils;
import edu.ucsd.util.Subscription_DBUtils;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DBTools_Test 
{

	public static void main(String[] args) throws IOException 
	{
		
		for(String arg : args)
			System.out.println(arg);
		
		// With no arguments at all this throws ArrayIndexOutOfBoundsException before any mode is
		// checked.
		String mode = args[0];
		System.out.println("MODE: " + mode);
		
		// The modes are separate if blocks, but because every mode string differs, at most one
		// runs; an unknown mode does nothing.
		if(mode.compareTo("all_annotations") == 0)
		{
			System.out.println("All Annotations");
			test_get_all_annotations(args);
		}
		
		if(mode.compareTo("all_annotations_sorted") == 0)
		{
			System.out.println("All Annotations Sorted");
			test_get_all_annotations_sorted(args);
		}
		
		//ADDING A SUBSCRIPTION
		if(mode.compareTo("AddSub") == 0)
		{
			test_add_subscription(args);
		}
		
		//CHECKING FOR A SUBSCRIPTION
		if(mode.compareTo("CheckSub") == 0)
		{
			test_check_subscription(args);
		}
		
		//GET THE SUBSCRIPTIONS
		if(mode.compareTo("GetSub") == 0)
		{
			test_get_subscription(args);
		}
		
		//DEL THE SUBSCRIPTIONS
		if(mode.compareTo("DelSub") == 0)
		{
			test_del_subscription(args);
		}
		
		//ADDING THE CI JOB
		if(mode.compareTo("AddCIJob") == 0)
		{
			test_AddCIJob(args);
		}
		
		//UPDATING THE CI JOB
		if(mode.compareTo("UpdateCIJob") == 0)
		{
			test_UpdateCIJob(args);
		}
		
		//GET CI JOBS BY DATASET
		if(mode.compareTo("GetDatasetCIJobs") == 0)
		{
			test_GetDatasetCIJobs(args);
		}
		
		//GET THE CONTINUOUS ID JOB REPORT
		if(mode.compareTo("GetCIJob") == 0)
		{
			test_GetCIJob(args);
		}
		
		//ANNOTATION COMMENTS ADDING
		if(mode.compareTo("AddAnnotationComment") == 0)
		{
			test_AddAnnotationComment(args);
		}
		
		//ANNOTATION COMMENTS GETTING
		if(mode.compareTo("GetAnnotationComment") == 0)
		{
			test_GetAnnotationComment(args);
		}
		
		//ANNOTATION COMMENTS FOR SPECTRUM
		if(mode.compareTo("GetSpectrumAnnotationComments") == 0)
		{
			test_GetSpectrumAnnotationComment(args);
		}
		
		//CREATE MASSIVE COMMENTS
		if(mode.compareTo("CreateMassiveComment") == 0)
		{
			test_CreateMassiveComment(args);
		}

		
	}
	
	public static void test_CreateMassiveComment(String[] args)
	{
		System.out.println("<dataset_id> <task_id> <comment>");
		// Argument order is args[1] dataset, args[2] task, args[3] comment; with fewer than four
		// arguments it returns before touching the database.
		if(args.length < 4)
		{
			System.out.println("Not Enough Args");
			return;
		}

		MassiveComment massive_comment = new MassiveComment();
		
		
		massive_comment.setComment(args[3]);
		massive_comment.setTask_id(args[2]);
		massive_comment.setMassive_id(LibraryDatabaseUtils.massive_fromString(args[1]));		

		Massive_DBUtils.create_Massive_Comment(massive_comment);
		
	}
	
	public static void test_GetSpectrumAnnotationComment(String[] args)
	{
		System.out.println("<SpectrumID>");
		
		// This helper and those below do not check argument counts, so a missing argument throws
		// ArrayIndexOutOfBoundsException.
		String spectrum_id = args[1];
		SpectrumComment_DBUtils.get_All_Annotation_Comments_per_Spectrum(spectrum_id);
	}
	
	public static void test_GetAnnotationComment(String[] args)
	{
		System.out.println("<annotation task>");
		
		String annotation_task_id = args[1];
		SpectrumComment_DBUtils.get_Comments_of_Annotation(annotation_task_id);
	}
	
	public static void test_AddAnnotationComment(String[] args)
	{
		System.out.println("<comment task> <annotation task> <spectrum id> <comment>");
		
		// The arguments are reordered into the constructor: args[3] is parsed as the int spectrum
		// id, args[4] is the text and args[1] the comment task, and the annotation task goes in by
		// setter. For example, "AddAnnotationComment T1 T2 42 hi" stores comment "hi" on spectrum
		// 42 with task T1 and annotation T2. A non-numeric id throws NumberFormatException.
		SpectrumComment comment = new SpectrumComment(Integer.parseInt(args[3]), args[4], args[1]);
		comment.setAnnotation_id(args[2]);
		
		SpectrumComment_DBUtils.create_Annotation_Comment(comment);
	}
	
	public static void test_GetCIJob(String[] args)
	{
		System.out.println("<task_id> <dataset_id>");
		
		Connection myconnection = DatabaseUtils.getConnection();
		// args[1] is the task id and args[2] the dataset id parsed as int; any report output comes
		// from the utility, since nothing is printed here.
		ContinuousID_DBUtils.get_CI_report(args[1], Integer.parseInt(args[2]), myconnection);
	}
	
	public static void test_GetDatasetCIJobs(String[] args)
	{
		System.out.println("<dataset_id>");
		
		Connection myconnection = DatabaseUtils.getConnection();
		List<ContinuousIDJob> jobs = ContinuousID_DBUtils.get_CI_Jobs(Integer.parseInt(args[1]), myconnection);
		for(ContinuousIDJob job : jobs)
			System.out.println(job.toString());
	}
	
	public static void test_UpdateCIJob(String[] args)
	{
		System.out.println("<task_id> <dataset_id> <reported>");
		
		Connection myconnection = DatabaseUtils.getConnection();
		// Same layout as AddCIJob: a task string, then the dataset id and the reported value, both
		// parsed as ints.
		ContinuousID_DBUtils.update_CI_Job(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), myconnection);
	}
	
	public static void test_AddCIJob(String[] args)
	{
		System.out.println("<task_id> <dataset_id> <reported>");
		
		Connection myconnection = DatabaseUtils.getConnection();
		ContinuousID_DBUtils.create_CI_Job(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), myconnection);
	}
	
	public static void test_del_subscription(String[] args)
	{
		// The add, check and delete helpers take the user from args[1] and the numeric dataset id
		// from args[2]; the get helper takes only the dataset id in args[1].
		String user = args[1];
		int massiveID = Integer.parseInt(args[2]);
		
		Connection myconnection = DatabaseUtils.getConnection();
		Subscription_DBUtils.remove_Sub_ContinuousID(user, massiveID, myconnection);	
	}
	
	public static void test_get_subscription(String[] args)
	{
		int massiveID = Integer.parseInt(args[1]);
		
		Connection myconnection = DatabaseUtils.getConnection();
		// The int result, which ManageSubscriptionConversions uses as a subscriber count, is
		// discarded here.
		Subscription_DBUtils.get_sub_ContinuousID(massiveID, myconnection);	
	}
	
	public static void test_check_subscription(String[] args)
	{
		String user = args[1];
		int massiveID = Integer.parseInt(args[2]);
		
		Connection myconnection = DatabaseUtils.getConnection();
		Subscription_DBUtils.check_sub_ContinuousID(user, massiveID, myconnection);	
	}
	
	public static void test_add_subscription(String[] args)
	{
		String user = args[1];
		int massiveID = Integer.parseInt(args[2]);
		
		Connection myconnection = DatabaseUtils.getConnection();
		Subscription_DBUtils.add_Sub_ContinuousID(user, massiveID, myconnection);	
	}
	
	public static void test_get_recent_annotation(String[] args)
	{
		String spectrumID = args[1];
		Connection myconnection = DatabaseUtils.getConnection();
		SpectrumAnnotation annot = LibraryDatabaseUtils.Get_Annotation_Recent(spectrumID, myconnection);
		System.out.println(annot.toString());
	}
	
	public static void test_write_spectrum(String[] args)
	{
		String task_id = args[1];
		
		Connection myconnection = DatabaseUtils.getConnection();
		LibraryDatabaseUtils.Add_New_Spectrum("MingSource.mzXML", 2, 1, task_id, myconnection);
	}
	
	public static void test_get_spectrum(String[] args)
	{
		String spec_id = args[1];
		Connection myconnection = DatabaseUtils.getConnection();
		SpectrumInfo spec_info = LibraryDatabaseUtils.Get_Spectrum_Info(spec_id, myconnection);
		System.out.println(spec_info.toString());
	}
	
	public static void test_get_all_spectra(String[] args)
	{
		Connection myconnection = DatabaseUtils.getConnection();
		LibraryDatabaseUtils.Get_All_Spectra(myconnection);
	}
	
	public static void test_write_annotation(String[] args) throws IOException
	{
		String filename = args[1];
		SpectrumAnnotationSet output = new SpectrumAnnotationSet();
		// The annotation set is loaded from the file in args[1], and that same file is then parsed
		// as a params map for its task entry. Only the annotation at index 0 is stored.
		output.Get_Anntation_Set_FromFile(filename);
		Connection myconnection = DatabaseUtils.getConnection();

		Map<String, String> params = SpectralNetworksUtils.CreateMapFromParams(args[1]);
		LibraryDatabaseUtils.Add_New_Annotation(output.Get_Annotation_By_Index(0), params.get("task"), myconnection);
	}

	public static void test_get_all_annotations(String[] args)
	{
		System.out.println("<spectrumid>");
		
		String spectrumID = args[1];
		Connection myconnection = DatabaseUtils.getConnection();
		SpectrumAnnotationSet annot_set = LibraryDatabaseUtils.Get_All_Spectrum_Annotations(spectrumID, myconnection);
		// Annotations print in whatever order the database utility returned them.
		for(SpectrumAnnotation annot : annot_set.Annotation_List)
			System.out.println(annot.toString());
	}
	
	public static void test_get_all_annotations_sorted(String[] args)
	{
		System.out.println("<spectrumid>");
		
		String spectrumID = args[1];
		Connection myconnection = DatabaseUtils.getConnection();
		SpectrumAnnotationSet annot_set = LibraryDatabaseUtils.Get_All_Spectrum_Annotations(spectrumID, myconnection);
	
		// Sorts Annotation_List in place with TimeStampComparater before printing, so the list
		// held by annot_set is reordered; the ordering is whatever that comparator defines.
		Collections.sort(annot_set.Annotation_List, new TimeStampComparater());
		
		
		for(SpectrumAnnotation annot : annot_set.Annotation_List)
			System.out.println(annot.toString());
	}

}
