/*
 * List order is what callers rely on: index 0 is the newest entry when the list comes from
 * LibraryDatabaseUtils.Get_All_Spectrum_Annotations.
 */
package com.dalrovan.gnps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpectrumAnnotationSet {

	public List<SpectrumAnnotation> Annotation_List = new ArrayList<SpectrumAnnotation>();

	public static String get_header() {
		// This column order must match SpectrumAnnotation.toString.
		return "SpectrumID\tCompound_Name\tPrecursor_MZ\tCharge\tAnnotation_Task\tAnnotation_Time";
	}

	public SpectrumAnnotation Get_Annotation_By_Index(int index) {
		return Annotation_List.get(index);
	}

	/**
	 * Adds the annotation that a workflow params file describes (SPECTRUMID, COMPOUNDNAME,
	 * PRECURSORMZ, CHARGE, task).
	 */
	public void Get_Anntation_Set_FromFile(String filename) throws IOException {
		Map<String, String> params = SpectralNetworksUtils.CreateMapFromParams(filename);
		// A missing PRECURSORMZ or CHARGE becomes 0, but a non-numeric value throws
		// NumberFormatException, and the null timestamp makes TimeStampComparater throw.
		Annotation_List.add(new SpectrumAnnotation(params.get("SPECTRUMID"), params.get("COMPOUNDNAME"),
			Float.parseFloat(params.getOrDefault("PRECURSORMZ", "0")), Integer.parseInt(params.getOrDefault("CHARGE", "0")),
			params.get("task"), null));
	}
}
