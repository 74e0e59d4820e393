package com.dalrovan.gnps;

/**
 * A comment on a spectrum, made by its own task, about the annotation that another task made.
 */
public class SpectrumComment {

	private int spectrum_id;
	private String comment;
	private String task_id;
	private String annotation_id;

	public SpectrumComment(int spectrum_id, String comment, String task_id) {
		this.spectrum_id = spectrum_id;
		this.comment = comment;
		this.task_id = task_id;
	}

	public int getSpectrum_id() {
		return spectrum_id;
	}

	public String getComment() {
		return comment;
	}

	public String getTask_id() {
		return task_id;
	}

	public String getAnnotation_id() {
		return annotation_id;
	}

	public void setAnnotation_id(String annotation_id) {
		this.annotation_id = annotation_id;
	}

	public String toString() {
		return spectrum_id + "\t" + annotation_id + "\t" + task_id + "\t" + comment;
	}
}
