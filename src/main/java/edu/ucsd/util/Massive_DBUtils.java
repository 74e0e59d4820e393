/*
 * The listing runs on the caller's connection and leaves it open. The comment insert opens its own
 * connection through DatabaseUtils.getConnection and closes it. Both print a count, wrap any
 * database error in RuntimeException, and close their statement in finally, ignoring failures
 * there.
 */
package edu.ucsd.util;

import com.dalrovan.gnps.MassiveComment;

import edu.ucsd.massive.Dataset;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over massive.datasets and massive.dataset_comments.
 */
public class Massive_DBUtils extends DatabaseUtils {

	/**
	 * Returns every dataset in id order; a null connection gives an empty list.
	 */
	public static List<Dataset> get_All_MassiveDataset(Connection connection) {
		List<Dataset> datasets = new ArrayList<Dataset>();
		if (connection == null) {
			return datasets;
		}
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("SELECT dataset_id FROM massive.datasets ORDER BY dataset_id");
			ResultSet results = statement.executeQuery();
			while (results.next()) {
				// Only the id column is read into each Dataset.
				datasets.add(new Dataset(results.getInt("dataset_id")));
			}
			System.out.println(datasets.size() + " datasets");
			return datasets;
		}
		catch (Exception ex) {
			throw new RuntimeException("Error reading datasets.", ex);
		}
		finally {
			// If prepareStatement threw, statement is still null, and the resulting
			// NullPointerException from close is swallowed here.
			try
			{ statement.close(); }
			catch (Throwable t) {};
		}
	}

	/**
	 * Stores the comment on its own connection. Returns 0, or -1 when no connection opens.
	 */
	public static int create_Massive_Comment(MassiveComment comment) {
		// Unlike the listing, this method needs no caller connection; the connection it opens is
		// closed in finally.
		Connection connection = DatabaseUtils.getConnection();
		if (connection == null) {
			return -1;
		}
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("INSERT INTO massive.dataset_comments (dataset_id, task_id, comment) VALUES (?, ?, ?)");
			// A comment whose massive_id was never set is stored with dataset id 0.
			statement.setInt(1, comment.getMassive_id());
			statement.setString(2, comment.getTask_id());
			statement.setString(3, comment.getComment());
			int rc = statement.executeUpdate();
			System.out.println("Insertion " + rc);
		}
		catch (Exception ex) {
			throw new RuntimeException("There was an error inserting the dataset comment into the database.", ex);
		}
		finally {
			try
			{ statement.close(); }
			catch (Throwable t) {};
			try
			{ connection.close(); }
			catch (Throwable t) {};
		}
		// 0 is returned whatever rc was, including a count of 0 rows.
		return 0;
	}
}
