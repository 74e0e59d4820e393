/*
 * Writes and reads annotation comments. The table name is unqualified, so it resolves in the
 * connection's default database, the task database. Both readers go through get_comments, which
 * filters one column by a bound string and returns the rows in comment_id order, printing each
 * one. Errors are wrapped in RuntimeException; the statement is closed before the connection, and
 * failures while closing are ignored.
 */
package edu.ucsd.util;

import com.dalrovan.gnps.SpectrumComment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the annotation_comments table of the task database. Each call opens its own
 * connection.
 */
public class SpectrumComment_DBUtils extends DatabaseUtils {

	/**
	 * Returns 0 after the insert, or -1 when no connection opens.
	 */
	public static int create_Annotation_Comment(SpectrumComment comment) {
		Connection connection = DatabaseUtils.getConnection();
		if (connection == null) {
			return -1;
		}
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(
				"INSERT INTO annotation_comments (spectrum_id, annotation_task_id, task_id, comment) VALUES (?, ?, ?, ?)");
			statement.setInt(1, comment.getSpectrum_id());
			// The constructor does not set annotation_id, so call setAnnotation_id before this
			// insert or that column is written without a value.
			statement.setString(2, comment.getAnnotation_id());
			statement.setString(3, comment.getTask_id());
			statement.setString(4, comment.getComment());
			// rc is printed only; 0 is returned whatever it was.
			int rc = statement.executeUpdate();
			System.out.println("Insertion " + rc);
		}
		catch (Exception ex) {
			throw new RuntimeException("There was an error inserting the comment into the database.", ex);
		}
		finally {
			try
			{ statement.close(); }
			catch (Throwable t) {};
			try
			{ connection.close(); }
			catch (Throwable t) {};
		}
		return 0;
	}

	/**
	 * Prints and returns the comments on a spectrum, given as CCMSLIB00000001547 or 1547.
	 */
	public static List<SpectrumComment> get_All_Annotation_Comments_per_Spectrum(String spectrum_id) {
		// The id is reduced to its bare number before any connection opens, so an id with no
		// trailing number throws NumberFormatException.
		return get_comments("spectrum_id", String.valueOf(LibraryDatabaseUtils.SpectrumID_fromString(spectrum_id)));
	}

	/**
	 * Prints and returns the comments on the annotation made by that task.
	 */
	public static List<SpectrumComment> get_Comments_of_Annotation(String annotation_task_id) {
		return get_comments("annotation_task_id", annotation_task_id);
	}

	/**
	 * column is pasted into the SQL text, so it must be one of the two fixed names passed above;
	 * the value is always bound as a string.
	 */
	private static List<SpectrumComment> get_comments(String column, String value) {
		List<SpectrumComment> comments = new ArrayList<SpectrumComment>();
		Connection connection = DatabaseUtils.getConnection();
		if (connection == null) {
			// A failed connection gives an empty list, which callers cannot tell apart from a
			// spectrum with no comments.
			return comments;
		}
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("SELECT * FROM annotation_comments WHERE " + column + "=? ORDER BY comment_id");
			statement.setString(1, value);
			ResultSet results = statement.executeQuery();
			while (results.next()) {
				SpectrumComment comment = new SpectrumComment(results.getInt("spectrum_id"), results.getString("comment"), results.getString("task_id"));
				// Set after construction because the constructor takes only the spectrum, comment
				// and task.
				comment.setAnnotation_id(results.getString("annotation_task_id"));
				System.out.println(comment);
				comments.add(comment);
			}
			return comments;
		}
		catch (Exception ex) {
			throw new RuntimeException("Error reading comments", ex);
		}
		finally {
			try
			{ statement.close(); }
			catch (Throwable t) {};
			// The connection is closed after the statement, and this runs even when reading fails.
			try
			{ connection.close(); }
			catch (Throwable t) {};
		}
	}
}
