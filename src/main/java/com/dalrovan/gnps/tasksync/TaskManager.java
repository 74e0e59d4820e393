package com.dalrovan.gnps.tasksync;

import edu.ucsd.util.DatabaseUtils;
import edu.ucsd.util.LibraryDatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TaskManager {

	public enum TaskStatus { LAUNCHING, RUNNING, DONE, FAILED }

	/**
	 * Returns the task's row of the task database's tasks table, or null when there is none or
	 * the database cannot be reached.
	 */
	public static Task queryTask(String task_id) {
		Connection connection = DatabaseUtils.getConnection();
		if (connection == null) {
			return null;
		}
		try {
			PreparedStatement statement = connection.prepareStatement(
				"SELECT status FROM " + LibraryDatabaseUtils.get_task_database() + ".tasks WHERE task_id=?");
			statement.setString(1, task_id);
			ResultSet results = statement.executeQuery();
			if (!results.next()) {
				System.out.println("No task " + task_id);
				return null;
			}
			return new Task(TaskStatus.valueOf(results.getString("status")));
		}
		catch (Exception ex) {
			throw new RuntimeException("Error querying task " + task_id, ex);
		}
		finally {
			try
			{ connection.close(); }
			catch (Throwable t) {};
		}
	}
}
