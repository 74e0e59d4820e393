package com.dalrovan.gnps;

import java.sql.Timestamp;

/**
 * A stored library spectrum: where it came from (file, scan, MS level) and the task that added it.
 */
public class SpectrumInfo {

	private int spectrum_id;
	private String source_file;
	private int scan;
	private int ms_level;
	private String task_id;
	private Timestamp timestamp;

	public SpectrumInfo(int spectrum_id, String source_file, int scan, int ms_level, String task_id, Timestamp timestamp) {
		this.spectrum_id = spectrum_id;
		this.source_file = source_file;
		this.scan = scan;
		this.ms_level = ms_level;
		this.task_id = task_id;
		this.timestamp = timestamp;
	}

	public String toString() {
		return spectrum_id + "\t" + source_file + "\t" + scan + "\t" + ms_level + "\t" + task_id + "\t" + timestamp;
	}
}
