/*
 * Prints the database record for the spectrum id given as the first argument, opening a connection
 * and passing it to the library lookup; with no arguments, args[0] throws.
 */
package com.dalrovan.dbtools;

import com.dalrovan.gnps.SpectrumInfo;

import edu.ucsd.util.DatabaseUtils;
import edu.ucsd.util.LibraryDatabaseUtils;

import java.sql.Connection;

public class GetSpectrumInfo 
{
	
	public static void main(String[] args)
	{
		//OPENING THE DATABASE CONNECTION
		Connection myconnection = DatabaseUtils.getConnection();
		
		String spectrum_ID = args[0];
		SpectrumInfo spec_info = LibraryDatabaseUtils.Get_Spectrum_Info(spectrum_ID, myconnection);

		System.out.println(spec_info.toString());
	}
	
	public static void usage()
	{
		System.out.println("<input spectrum ID>");
	}
	
}
