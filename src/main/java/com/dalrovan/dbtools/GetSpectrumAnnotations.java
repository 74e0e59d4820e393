/*
 * Joins spectral-network search results with the database. It loads the search results file and
 * writes a tab-separated header. It then collects every library spectrum id of at least three
 * characters and fetches the most recent annotation for all of them in one batch call. A second
 * pass over the same rows writes one line per row that has an annotation, combining the
 * annotation's fields with selected search columns. In LOCAL mode only the header is written; rows
 * with short ids or no annotation are skipped with a console note.
 */
package com.dalrovan.dbtools;

import com.dalrovan.gnps.SpecnetsAnnotationSet;
import com.dalrovan.gnps.SpectralNetworksUtils;
import com.dalrovan.gnps.SpectrumAnnotation;
import com.dalrovan.gnps.SpectrumAnnotationSet;

import edu.ucsd.util.DatabaseUtils;
import edu.ucsd.util.LibraryDatabaseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GetSpectrumAnnotations {
	
	public static void main(String[] args) throws IOException
	{
		
		//DEBUG INFORMATION
		for(String arg : args)
			System.out.println(arg);

		//EXIT IF NOT ENOUGH ARGUMENTS
		if(args.length < 2)
		{
			System.out.println("insuffient arguments");
			System.exit(1);
		}

		boolean LOCAL = false;
		// Exact, case-sensitive match; in LOCAL mode no database connection is ever opened.
		if(args.length > 2 && args[2].compareTo("LOCAL") == 0)
		{
			System.out.println("LOCAL VERSION");
			LOCAL = true;
		}
		
		//READING FILENAMES
		String specnets_annot_filename = args[0];
		String DB_annot_output_file = args[1];

		//GETTING THE SPECNETS ANNOTATIONS SET
		SpecnetsAnnotationSet specnets_annots = SpectralNetworksUtils.Load_Specnets_Search_Results(specnets_annot_filename);

		//OPENING BUFFERS
		File f = new File(DB_annot_output_file);
		// out stays null only when opening fails, and that path exits the JVM, so later prints can
		// rely on it being set.
		PrintStream out = null;

		//OPENING FILE ACCESS
		try
		{
			out = new PrintStream(f);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			System.exit(1);
		}

		//PRINTING THE OUTPUT HEADER
		out.print(SpectrumAnnotationSet.get_header() + "\t");
		//specnets output
		out.print("#Scan#" + "\t");
		// The header names thirteen search columns after the annotation header, and each data row
		// below must print the same columns in the same order or the file misaligns.
		out.print("SpectrumFile" + "\t");
		out.print("LibraryName" + "\t");
		out.print("MQScore" + "\t");
		out.print("Organism" + "\t");
		out.print("TIC_Query" + "\t");
		// These output names differ from their source columns: TIC_Query is read from
		// UnstrictEvelopeScore and RT_Query from p-value, as the index lookups below show.
		out.print("RT_Query" + "\t");
		out.print("MZErrorPPM" + "\t");
		out.print("SharedPeaks" + "\t");
		out.print("MassDiff" + "\t");
		out.print("LibMZ" + "\t");
		out.print("SpecMZ" + "\t");
		out.print("SpecCharge" + "\n");
		
		if(LOCAL == true)
		{
			System.out.println("Local, not reading annotations");
			// Exiting here leaves only the header in the output file.
			System.exit(0);
		}

		//GENERATING THE SPECTRUM ID QUERY
		List<String> all_spectrum_ID_queries = new ArrayList<String>();

		//OPENING THE DATABASE CONNECTION
		Connection myconnection = DatabaseUtils.getConnection();

		//GETTING THE HEADER INDICES
		int spec_id_index = specnets_annots.column_mapping.get("LibrarySpectrumID");
		// Column indices are resolved once by header name, so every row is then read by position.
		int scan_index = specnets_annots.column_mapping.get("#Scan#");
		int spec_file_idx = specnets_annots.column_mapping.get("SpectrumFile");
		int library_name_idx = specnets_annots.column_mapping.get("LibraryName");
		int score_index = specnets_annots.column_mapping.get("MQScore");
		int organism_index = specnets_annots.column_mapping.get("Organism");
		int tic_query_index = specnets_annots.column_mapping.get("UnstrictEvelopeScore");
		int rt_query_index = specnets_annots.column_mapping.get("p-value");
		int mzErrorPPM_index = specnets_annots.column_mapping.get("mzErrorPPM");
		int shared_peaks_index = specnets_annots.column_mapping.get("LibSearchSharedPeaks");
		int massdiff_index = specnets_annots.column_mapping.get("ParentMassDiff");
		int libmz_index = specnets_annots.column_mapping.get("startMass");
		int specmz_index = specnets_annots.column_mapping.get("SpecMZ");
		int speccharge_index = specnets_annots.column_mapping.get("Charge");

		//MAKE THE BATCH QUERY
		for(String[] specnets_annot : specnets_annots.specnets_annotations)
		{
			//INITIALIZE THE SPECTRUM ID 
			String spectrum_id = specnets_annot[spec_id_index];
			//SOME ACCOUNTING
			if(spectrum_id == null || spectrum_id.length() < 3)
			{
				if(spectrum_id != null)
					System.out.println(Arrays.toString(specnets_annot));
				System.out.println("No Spectrum ID");
				continue;
			}

			//MAKING THE SPECTRUM ID QUERY
			all_spectrum_ID_queries.add(spectrum_id);

		}
		
		//DO THE MASS QUERY
		Map<String, SpectrumAnnotation> annotations_map = LibraryDatabaseUtils.Get_Most_Recent_Spectrum_Annotations_Batch(all_spectrum_ID_queries, myconnection);
		
		for(String[] specnets_annot : specnets_annots.specnets_annotations)
		{
			//INITIALIZE THE SPECTRUM ID 
			String spectrum_id = specnets_annot[spec_id_index];
			//SOME ACCOUNTING
			if(spectrum_id == null || spectrum_id.length() < 3)
			{
				continue;
			}
			
			//MAKING THE SPECTRUM ID QUERY
			all_spectrum_ID_queries.add(spectrum_id);

			//Searching here
			SpectrumAnnotation annot = null;

			// An id missing from the map, or mapped to null, leaves annot null, and the row is
			// skipped without output.
			if(annotations_map.containsKey(spectrum_id))
				annot = annotations_map.get(spectrum_id);

			//DEALING WITH NULL
			if(annot == null)
			{
				System.out.println(spectrum_id + " has no Annotation");
				continue;
			}


			//GETTING ANNOTATIONS SPECIFIC TO FILE
			String scan = specnets_annot[scan_index];
			String spec_filename = specnets_annot[spec_file_idx];
			String library_name = specnets_annot[library_name_idx];
			String score = specnets_annot[score_index];
			String organism = specnets_annot[organism_index];
			String tic_query = specnets_annot[tic_query_index];
			String rt_query = specnets_annot[rt_query_index];
			String mzerrorppm = specnets_annot[mzErrorPPM_index];
			String sharedpeaks = specnets_annot[shared_peaks_index];
			String massdiff = specnets_annot[massdiff_index];

			String libmz = specnets_annot[libmz_index];
			String specmz = specnets_annot[specmz_index];
			String speccharge = specnets_annot[speccharge_index];

			//ad hoc solution to some error exception
			if(library_name.length() == 0)
				library_name = " ";
			// Empty text cells become a single space before printing; scan, score, mzErrorPPM,
			// massdiff and libmz are written exactly as read, even when empty.
			if(spec_filename.length() == 0)
				spec_filename = " ";
			if(organism.length() == 0)
				organism = " ";
			if(tic_query.length() == 0)
				tic_query = " ";
			if(rt_query.length() == 0)
				rt_query = " ";
			if(sharedpeaks.length() == 0)
				sharedpeaks = " ";
			if(rt_query.length() == 0)
				rt_query = " ";
			if(specmz.length() == 0)
				specmz = " ";
			if(speccharge.length() == 0)
				speccharge = " ";
			// A precursor m/z below 0.1 counts as missing and is filled from SpecMZ, and a charge
			// of 0 from Charge, unless that column is empty too. For example, a stored 0.0 with
			// SpecMZ "445.12" prints 445.12. Only the in-memory annotation changes.
			if(annot.getPrecursor_MZ() < 0.1 && !specmz.isBlank())
				annot.setPrecursor_MZ(Float.parseFloat(specmz));
			// A charge cell that is not a plain integer, such as "2+", throws
			// NumberFormatException and ends the run.
			if(annot.getCharge() == 0 && !speccharge.isBlank())
				annot.setCharge(Integer.parseInt(speccharge));

			//PRINTING TO OUTPUT
			out.print(annot.toString() + "\t");
			//specnets output
			out.print(scan + "\t");
			out.print(spec_filename + "\t");
			out.print(library_name + "\t");
			out.print(score + "\t");
			out.print(organism + "\t");
			out.print(tic_query + "\t");
			out.print(rt_query + "\t");
			out.print(mzerrorppm + "\t");
			out.print(sharedpeaks + "\t");
			out.print(massdiff + "\t");
			out.print(libmz + "\t");
			out.print(specmz + "\t");
			// The newline after the charge ends the row, matching SpecCharge as the header's last
			// column.
			out.print(speccharge + "\n");
		} 
		// The connection is closed only after the file is finished, and any failure while closing
		// is swallowed so the written output stands.
		out.close();
		try
		{ myconnection.close(); }
		catch (Throwable t) {};
	}

	//USAGE METHOD
	public static void usage()
	{
		System.out.println("<input search results file> <output DB Annotation File>");
	}
}
