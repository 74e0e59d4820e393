/*
 * Mutable holder filled through setters and read by Massive_DBUtils.create_Massive_Comment when it
 * inserts the row.
 */
package com.dalrovan.gnps;

/**
 * A comment on a dataset, made by a task.
 */
public class MassiveComment {

	/**
	 * Numeric dataset id, written as the row's dataset_id.
	 */
	private int massive_id;
	private String task_id;
	private String comment;

	public int getMassive_id() {
		return massive_id;
	}

	public void setMassive_id(int massive_id) {
		this.massive_id = massive_id;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
