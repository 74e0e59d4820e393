package com.dalrovan;

import edu.ucsd.util.DatabaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Shared by the tests: the local MariaDB of setup-db.sh, emptied before each test; a program's
 * printed output; a main that calls System.exit, run in a child JVM.
 */
public class TestSupport {

	public interface Step {
		void run() throws Exception;
	}

	public static void reset() throws Exception {
		for (String table : new String[] {"users", "access_rights", "tasks", "spectra", "annotations", "annotation_comments",
			"massive.datasets", "massive.continuous_id_subscriptions", "massive.continuous_id_jobs", "massive.dataset_comments"}) {
			sql("DELETE FROM " + table);
		}
	}

	public static void sql(String query, Object... values) throws Exception {
		rows(query, values);
	}

	/** The query's rows, one per line, columns joined by tabs; empty for a statement that gives none. */
	public static String rows(String query, Object... values) throws Exception {
		StringBuilder text = new StringBuilder();
		try (Connection connection = DatabaseUtils.getConnection(); PreparedStatement statement = connection.prepareStatement(query)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			ResultSet results = statement.execute() ? statement.getResultSet() : null;
			while (results != null && results.next()) {
				for (int column = 1; column <= results.getMetaData().getColumnCount(); column++) {
					text.append(column > 1 ? "\t" : "").append(results.getString(column));
				}
				text.append("\n");
			}
		}
		return text.toString();
	}

	/** What the step prints. */
	public static String printed(Step step) throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			step.run();
		}
		finally {
			System.setOut(original);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	/** Runs the main class in a child JVM; returns its exit code, a newline, then its output. */
	public static String runMain(Class<?> main_class, String... args) throws Exception {
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = main_class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor() + "\n" + output;
	}
}
