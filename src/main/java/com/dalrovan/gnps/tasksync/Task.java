package com.dalrovan.gnps.tasksync;

/**
 * A workflow task as the task database's tasks table holds it.
 */
public class Task {

	private TaskManager.TaskStatus status;

	public Task(TaskManager.TaskStatus status) {
		this.status = status;
	}

	public TaskManager.TaskStatus getStatus() {
		return status;
	}
}
