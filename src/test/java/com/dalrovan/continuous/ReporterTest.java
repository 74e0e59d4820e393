/*
 * Runs the continuous-ID reporter's main against users, subscriptions and jobs written by each
 * test. GreenMail catches the mail it sends on the SMTP port taken from the database settings.
 * Each job gets a tasks row, a continuous_id_jobs row and result files under /data/cluster/tasks,
 * and those folders are deleted after each test. One test checks who is mailed and what the
 * message says. The other lists states of the newest job that must send nothing.
 */
package com.dalrovan.continuous;

import static com.dalrovan.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import edu.ucsd.util.DatabaseUtils;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The reporter against GreenMail on the settings' SMTP port, with task folders of its own under
 * the fixed folder that the reporter reads.
 */
class ReporterTest {

	@RegisterExtension
	static GreenMailExtension mail = new GreenMailExtension(new ServerSetup(
		Integer.parseInt(DatabaseUtils.loadDatabaseConfiguration().getProperty("mail.smtp.port")), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	/**
	 * Task ids made by job(), kept so that removeTaskFolders can delete their folders after the
	 * test.
	 */
	List<String> tasks = new ArrayList<String>();

	@BeforeEach
	void empty() throws Exception {
		reset();
		// cy has an empty email, and the later subscriber dan has no users row at all. Neither of
		// them is expected to receive mail.
		sql("INSERT INTO users (user_id, email) VALUES ('ann', 'ann@example.org'), ('ben', 'ben@example.org'), ('cy', '')");
	}

	@AfterEach
	void removeTaskFolders() throws Exception {
		for (String task : tasks) {
			FileUtils.deleteDirectory(new File("/data/cluster/tasks/" + task));
		}
	}

	/** A job of the dataset; results: the lines of DB_result's file, then of diff_result's, if any. */
	String job(int dataset, String status, int reported, String time, String... results) throws Exception {
		// A random id keeps the tasks of different runs from clashing in the shared tasks folder
		// and table.
		String task = "test-" + UUID.randomUUID();
		tasks.add(task);
		sql("INSERT INTO tasks (task_id, status) VALUES (?, ?)", task, status);
		sql("INSERT INTO massive.continuous_id_jobs (task_id, dataset_id, reported, create_time) VALUES (?, ?, ?, ?)", task, dataset, reported, time);
		// results[0] goes to DB_result and results[1] to diff_result. Passing one string leaves
		// diff_result absent, and passing none leaves both folders absent. More than two strings
		// would run past this array.
		String[] folders = {"DB_result", "diff_result"};
		for (int i = 0; i < results.length; i++) {
			Path folder = Files.createDirectories(Path.of("/data/cluster/tasks/" + task + "/" + folders[i]));
			Files.writeString(folder.resolve("result.tsv"), results[i]);
		}
		return task;
	}

	@Test
	void mailsEachSubscriberWithAnEmailOnceWhenTheNewestJobIsDoneAndUnreported() throws Exception {
		sql("INSERT INTO massive.datasets VALUES (1)");
		sql("INSERT INTO massive.continuous_id_subscriptions VALUES ('ann', 1), ('ben', 1), ('cy', 1), ('dan', 1)");
		// The newest job's DB_result has 4 rows after its header and its diff_result has 2. The
		// expected text is therefore 2 more IDs of 4 total, and 2 / 4 = 50.0%.
		job(1, "DONE", 1, "2026-01-01", "h\na\n", "h\n");
		String task = job(1, "DONE", 0, "2026-02-01", "h\na\nb\nc\nd\n", "h\nb\nc\n");
		// Running main twice checks that the second run finds the job already reported and sends
		// nothing more.
		ContinuousIdentificationReporter.main(new String[] {});
		ContinuousIdentificationReporter.main(new String[] {});

		Set<String> recipients = new TreeSet<String>();
		for (MimeMessage message : mail.getReceivedMessages()) {
			recipients.add(message.getAllRecipients()[0].toString());
			assertTrue(message.getSubject().endsWith(" Dataset MSV000000001"), message.getSubject());
			String body = GreenMailUtil.getBody(message);
			assertTrue(body.contains("Reporting 50.0% more IDs and 2 more IDs with 4 total"), body);
			assertTrue(body.contains("status.jsp?task=" + task), body);
		}
		// Only ann and ben are mailed, because cy's empty email and dan's missing users row drop
		// out. A total of 2 messages shows the second run repeated nothing.
		assertEquals(Set.of("ann@example.org", "ben@example.org"), recipients);
		assertEquals(2, mail.getReceivedMessages().length);
	}

	@Test
	void noMailWhenTheNewestJobIsReportedNotDoneEmptyHeaderOnlyOrMissingAFolder() throws Exception {
		// One dataset per case. Dataset 2's newest job is already reported. Dataset 3's newest job
		// is RUNNING, even though an older DONE job is unreported. Dataset 4 has an empty
		// DB_result, dataset 5 has no diff_result folder, and dataset 6 has header-only files.
		sql("INSERT INTO massive.datasets VALUES (2), (3), (4), (5), (6)");
		sql("INSERT INTO massive.continuous_id_subscriptions VALUES ('ann', 2), ('ann', 3), ('ann', 4), ('ann', 5), ('ann', 6)");
		job(2, "DONE", 1, "2026-02-01", "h\na\n", "h\na\n");
		job(3, "DONE", 0, "2026-01-01", "h\na\n", "h\na\n");
		job(3, "RUNNING", 0, "2026-02-01", "h\na\n", "h\na\n");
		job(4, "DONE", 0, "2026-02-01", "", "h\n");
		job(5, "DONE", 0, "2026-02-01", "h\na\n");
		job(6, "DONE", 0, "2026-02-01", "h\n", "h\n");
		ContinuousIdentificationReporter.main(new String[] {});
		assertEquals(0, mail.getReceivedMessages().length);
	}
}
