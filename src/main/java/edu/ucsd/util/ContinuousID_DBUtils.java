package edu.ucsd.util;

import com.dalrovan.gnps.ContinuousIDJob;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over massive.continuous_id_jobs, one row per task run for a dataset. A job's
 * status is its task's status in the task database's tasks table, UNKNOWN when the task has no
 * row there.
 */
public class ContinuousID_DBUtils extends DatabaseUtils {

	/**
	 * Returns 0 after the insert and -1 for a null connection.
	 */
	public static int create_CI_Job(String task_id, int dataset_id, int reported, Connection connection) {
		return update("INSERT INTO massive.continuous_id_jobs (reported, task_id, dataset_id) VALUES (?, ?, ?)",
			task_id, dataset_id, reported, connection);
	}

	/**
	 * Sets whether the job was reported. Returns 0, or -1 for a null connection.
	 */
	public static int update_CI_Job(String task_id, int dataset_id, int reported, Connection connection) {
		return update("UPDATE massive.continuous_id_jobs SET reported=? WHERE task_id=? AND dataset_id=?",
			task_id, dataset_id, reported, connection);
	}

	/**
	 * Returns the dataset's jobs; a null connection gives an empty list.
	 */
	public static List<ContinuousIDJob> get_CI_Jobs(int dataset_id, Connection connection) {
		return get_jobs(dataset_id, null, connection);
	}

	/**
	 * Prints and returns the job of that task and dataset, or null when there is none.
	 */
	public static ContinuousIDJob get_CI_report(String task_id, int dataset_id, Connection connection) {
		List<ContinuousIDJob> jobs = get_jobs(dataset_id, task_id, connection);
		if (jobs.isEmpty()) {
			System.out.println("No job " + task_id + " for dataset " + dataset_id);
			return null;
		}
		System.out.println(jobs.get(0));
		return jobs.get(0);
	}

	private static int update(String query, String task_id, int dataset_id, int reported, Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(query);
			statement.setInt(1, reported);
			statement.setString(2, task_id);
			statement.setInt(3, dataset_id);
			int rc = statement.executeUpdate();
			System.out.println("CI Job " + task_id + "\t" + rc);
		}
		catch (Exception ex) {
			throw new RuntimeException("Error writing CI job " + task_id, ex);
		}
		finally {
			try
			{ statement.close(); }
			catch (Throwable t) {};
		}
		return 0;
	}

	private static List<ContinuousIDJob> get_jobs(int dataset_id, String task_id, Connection connection) {
		List<ContinuousIDJob> jobs = new ArrayList<ContinuousIDJob>();
		if (connection == null) {
			return jobs;
		}
		PreparedStatement statement = null;
		try {
			String query = "SELECT j.task_id, j.dataset_id, j.reported, j.create_time, IFNULL(t.status, 'UNKNOWN') AS status ";
			query += "FROM massive.continuous_id_jobs j LEFT JOIN " + LibraryDatabaseUtils.get_task_database() + ".tasks t ";
			query += "ON t.task_id=j.task_id WHERE j.dataset_id=?";
			if (task_id != null) {
				query += " AND j.task_id=?";
			}
			statement = connection.prepareStatement(query);
			statement.setInt(1, dataset_id);
			if (task_id != null) {
				statement.setString(2, task_id);
			}
			ResultSet results = statement.executeQuery();
			while (results.next()) {
				jobs.add(new ContinuousIDJob(results.getString("task_id"), results.getInt("dataset_id"), results.getInt("reported"),
					results.getTimestamp("create_time"), results.getString("status")));
			}
			return jobs;
		}
		catch (Exception ex) {
			throw new RuntimeException("Error reading CI jobs of " + dataset_id, ex);
		}
		finally {
			try
			{ statement.close(); }
			catch (Throwable t) {};
		}
	}
}
