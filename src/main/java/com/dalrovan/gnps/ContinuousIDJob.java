package com.dalrovan.gnps;

import java.sql.Timestamp;

/**
 * A continuous-identification job: a task run for a dataset, whether its results were
 * reported, when it was recorded, and the status of its task.
 */
public class ContinuousIDJob {

	private String task_id;
	private int dataset_id;
	private int reported;
	private Timestamp timestamp;
	private String job_status;

	public ContinuousIDJob(String task_id, int dataset_id, int reported, Timestamp timestamp, String job_status) {
		this.task_id = task_id;
		this.dataset_id = dataset_id;
		this.reported = reported;
		this.timestamp = timestamp;
		this.job_status = job_status;
	}

	public String getTask_id() {
		return task_id;
	}

	public int getReported() {
		return reported;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public String getJob_status() {
		return job_status;
	}

	public String toString() {
		return task_id + "\t" + dataset_id + "\t" + reported + "\t" + timestamp + "\t" + job_status;
	}
}
