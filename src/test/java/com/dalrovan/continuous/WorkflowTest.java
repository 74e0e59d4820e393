/*
 * Starts the workflow server from stubs/WorkflowServer.java in a child JVM once for the whole
 * class. The tests then drive the continuous-ID launcher and the subscription conversion manager
 * against that server and the emptied database. The server records each submitted task in the
 * tasks table and logs its form, and the tests read that log back. The launcher's folder paths are
 * pointed into a per-test temporary folder before its main runs.
 */
package com.dalrovan.continuous;

import static com.dalrovan.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalrovan.dbtools.ManageSubscriptionConversions;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher and the conversion manager, submitting to the workflow-server stand-in of stubs/.
 */
class WorkflowTest {

	/**
	 * Shared by all tests in the class; it is started in startServer and destroyed in stopServer.
	 */
	static Process server;
	static Path server_log;

	@TempDir
	Path dir;

	@BeforeAll
	static void startServer() throws Exception {
		server_log = Files.createTempFile("workflow-server", ".log");
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"stubs/WorkflowServer.java").redirectErrorStream(true).redirectOutput(server_log.toFile()).start();
		// Polls the log up to 300 times at 100 ms each, about 30 seconds, for the startup line. If
		// the line never appears, the loop simply ends without failing.
		for (int i = 0; i < 300 && !Files.readString(server_log).contains("stand-in on port"); i++) {
			Thread.sleep(100);
		}
	}

	@AfterAll
	static void stopServer() {
		server.destroy();
	}

	@BeforeEach
	void empty() throws Exception {
		reset();
	}

	@Test
	void launcherConvertsLinksRunsContinuousIdAndRecordsTheDisplayJob() throws Exception {
		// Both datasets get a remote spectrum folder, but only MSV000000001 already has a
		// converted folder. The asserts below expect MSV000000001 to be linked, and MSV000000002
		// to be copied and submitted for conversion. Dataset 3 has no subscriber.
		for (String name : new String[] {"MSV000000001", "MSV000000002"}) {
			Files.createDirectories(dir.resolve("remote/" + name + "/spectrum"));
			Files.writeString(dir.resolve("remote/" + name + "/spectrum/run.mzML"), name);
		}
		Files.createDirectories(dir.resolve("converted/MSV000000001"));
		Files.createDirectories(dir.resolve("uploads"));
		sql("INSERT INTO massive.datasets VALUES (1), (2), (3)");
		sql("INSERT INTO massive.continuous_id_subscriptions VALUES ('ann', 1), ('ben', 2)");
		// The launcher's paths are static fields, so they are set here to place its repo,
		// converted, upload and task folders under dir.
		ContinuousIdentificationLauncher.local_massive_repo = dir + "/repo";
		ContinuousIdentificationLauncher.local_massive_converted_repo = dir + "/converted";
		ContinuousIdentificationLauncher.ccms_upload_data_path = dir + "/uploads";
		ContinuousIdentificationLauncher.ccms_task_data_path = dir + "/tasks";

		// the continuous-ID task's result for MSV000000001, placed once the task is submitted
		Thread result_writer = new Thread(() -> {
			try {
				String task = "";
				// Waits until the launcher's CONTINUOUS_ID submission shows up in tasks. It then
				// writes the result file under tasks/continuous, where the launcher is expected to
				// pick it up.
				while (task.isEmpty()) {
					Thread.sleep(200);
					task = rows("SELECT task_id FROM tasks WHERE workflow='CONTINUOUS_ID'").trim();
				}
				Path results = Files.createDirectories(dir.resolve("tasks/continuous/" + task + "/massive_split_search_results"));
				Files.writeString(results.resolve("MSV000000001.continuousresults"), "result\n");
			}
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		result_writer.start();
		ContinuousIdentificationLauncher.main(new String[] {"continuous", dir + "/remote"});
		// Joining after main makes sure the writer thread has finished before the assertions run.
		result_writer.join();

		assertEquals("MSV000000002", Files.readString(dir.resolve("repo/MSV000000002/spectrum/run.mzML")));
		assertTrue(Files.isSymbolicLink(dir.resolve("uploads/MSV000000001")));
		assertTrue(Files.isSymbolicLink(dir.resolve("converted/MSV000000001/spectrum")));
		// Ordered by name there are three workflows: the conversion of dataset 2, the
		// continuous-ID run, and the display job that the launcher records.
		assertEquals("CONTINUOUS_ID\nCONTINUOUS_ID_DISPLAY\nCONVERT_MASSIVE\n", rows("SELECT workflow FROM tasks ORDER BY workflow"));
		assertTrue(Files.readString(server_log).contains("{workflow=CONVERT_MASSIVE, dataset=MSV000000002}"));
		String task = rows("SELECT task_id FROM tasks WHERE workflow='CONTINUOUS_ID'").trim();
		// The result written by the thread must have been carried into
		// repo/massive_continuous_results under the same task id.
		assertTrue(Files.exists(dir.resolve("repo/massive_continuous_results/" + task + "/MSV000000001.continuousresults")));
		// The display job is recorded for dataset 1 with reported 0, which leaves it for the
		// reporter to mail.
		assertEquals("1\t0\n", rows("SELECT j.dataset_id, j.reported FROM massive.continuous_id_jobs j JOIN tasks t "
			+ "ON t.task_id=j.task_id WHERE t.workflow='CONTINUOUS_ID_DISPLAY'"));
	}

	@Test
	void conversionManagerSubmitsForSubscribedDatasetsWithoutConvertedFolder() throws Exception {
		// Dataset 2 already has a converted folder and dataset 3 has no subscriber, so only
		// dataset 1 should be submitted.
		Files.createDirectories(dir.resolve("MSV000000002/converted"));
		sql("INSERT INTO massive.datasets VALUES (1), (2), (3)");
		sql("INSERT INTO massive.continuous_id_subscriptions VALUES ('ann', 1), ('ann', 2)");
		ManageSubscriptionConversions.main(new String[] {dir.toString()});
		assertEquals("CONVERT_MASSIVE\n", rows("SELECT workflow FROM tasks"));
		assertTrue(Files.readString(server_log).contains("{workflow=CONVERT_MASSIVE, dataset=MSV000000001}"));
	}

	@Test
	void waitTaskFinishAndWrongArgumentCount() throws Exception {
		// T1 is DONE and gives 0. T2 is FAILED and gives 1, and a task with no row also gives 1.
		sql("INSERT INTO tasks (task_id, status) VALUES ('T1', 'DONE'), ('T2', 'FAILED')");
		assertEquals(0, ContinuousIdentificationLauncher.wait_task_finish("T1"));
		assertEquals(1, ContinuousIdentificationLauncher.wait_task_finish("T2"));
		assertEquals(1, ContinuousIdentificationLauncher.wait_task_finish("unknown"));
		// Given one argument of the two it needs, main prints its usage and exits with status 1.
		// runMain runs it in a child JVM and returns the exit code as its first line.
		String usage = runMain(ContinuousIdentificationLauncher.class, "continuous");
		assertTrue(usage.startsWith("1\n") && usage.contains("<continuous user> <remote massive data path>"), usage);
	}
}
