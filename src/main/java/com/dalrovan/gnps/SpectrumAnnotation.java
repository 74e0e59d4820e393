package com.dalrovan.gnps;

import java.sql.Timestamp;

/**
 * One annotation of a library spectrum: the compound it names, its precursor m/z and charge, and
 * the task that made it and when.
 */
public class SpectrumAnnotation {

	private String SpectrumID;
	private String Compound_Name;
	private float Precursor_MZ;
	private int Charge;
	private String Task_ID;
	private Timestamp timestamp;

	public SpectrumAnnotation(String SpectrumID, String Compound_Name, float Precursor_MZ, int Charge, String Task_ID, Timestamp timestamp) {
		this.SpectrumID = SpectrumID;
		this.Compound_Name = Compound_Name;
		this.Precursor_MZ = Precursor_MZ;
		this.Charge = Charge;
		this.Task_ID = Task_ID;
		this.timestamp = timestamp;
	}

	public String getSpectrumID() {
		return SpectrumID;
	}

	public String getCompound_Name() {
		return Compound_Name;
	}

	public float getPrecursor_MZ() {
		return Precursor_MZ;
	}

	public void setPrecursor_MZ(float Precursor_MZ) {
		this.Precursor_MZ = Precursor_MZ;
	}

	public int getCharge() {
		return Charge;
	}

	public void setCharge(int Charge) {
		this.Charge = Charge;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 * One tab-separated row, in the columns of SpectrumAnnotationSet.get_header().
	 */
	public String toString() {
		return SpectrumID + "\t" + Compound_Name + "\t" + Precursor_MZ + "\t" + Charge + "\t" + Task_ID + "\t" + timestamp;
	}
}
