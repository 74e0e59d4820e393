/*
 * Drives the comment, annotation and spectrum tools and DBTools_Test against the emptied local
 * database, through their main methods or static entry points. The tests then read the resulting
 * rows and output files back. Tools take a parameters XML that params writes into the per-test
 * temporary folder. A trailing LOCAL argument is expected to skip the database write while still
 * writing the log or the header. Printed output is captured with printed, and a main that exits is
 * run in a child JVM.
 */
package com.dalrovan.dbtools;

import static com.dalrovan.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import edu.ucsd.util.DatabaseUtils;
import edu.ucsd.util.LibraryDatabaseUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 3 to 6 and 8: the comment, annotation and spectrum tools and DBTools_Test, run through
 * their own main against the local MariaDB.
 */
class DbToolsTest {

	@TempDir
	Path dir;

	@BeforeEach
	void empty() throws Exception {
		reset();
	}

	/**
	 * Builds the parameters XML from name and value pairs, so key_values must hold an even count.
	 * Values are written raw, so a caller supplies XML escapes such as &amp; itself.
	 */
	String params(String... key_values) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<parameters>\n");
		for (int i = 0; i < key_values.length; i += 2) {
			xml.append("<parameter name=\"" + key_values[i] + "\">" + key_values[i + 1] + "</parameter>\n");
		}
		Path file = Files.createTempFile(dir, "params", ".xml");
		Files.writeString(file, xml + "</parameters>\n");
		return file.toString();
	}

	@Test
	void createAnnotationCommentStoresTheCommentUnlessLocal() throws Exception {
		// The comment carries &amp;, so the stored row must show the decoded &. The CCMSLIB id is
		// stored as spectrum 42.
		String params = params("task", "C1", "ANNOTATION_TASK", "A1", "COMMENT", "wrong adduct &amp; charge", "SPECTRUMID", "CCMSLIB00000000042");
		CreateAnnotationComment.main(new String[] {params, dir + "/log"});
		assertEquals("42\tA1\tC1\twrong adduct & charge\n", rows("SELECT spectrum_id, annotation_task_id, task_id, comment FROM annotation_comments"));
		// The log is expected to hold DONE twice with no trailing newline.
		assertEquals("DONE\nDONE", Files.readString(dir.resolve("log")));

		CreateAnnotationComment.main(new String[] {params, dir + "/local_log", "LOCAL"});
		// There is still one row after the LOCAL run, so LOCAL stores no comment but still writes
		// its log.
		assertEquals(1, rows("SELECT * FROM annotation_comments").lines().count());
		assertEquals("DONE\nDONE", Files.readString(dir.resolve("local_log")));
		// Without a log path the call must throw a RuntimeException.
		assertThrows(RuntimeException.class, () -> CreateAnnotationComment.main(new String[] {params}));
	}

	@Test
	void createMassiveCommentStoresTheCommentUnlessLocal() throws Exception {
		// MSV000000007 is expected to be stored as dataset 7.
		String params = params("task", "C2", "MASSIVEID", "MSV000000007", "COMMENT", "reprocessed");
		CreateMassiveComment.main(new String[] {params, dir + "/log"});
		assertEquals("7\tC2\treprocessed\n", rows("SELECT dataset_id, task_id, comment FROM massive.dataset_comments"));
		assertEquals("DONE\nDONE", Files.readString(dir.resolve("log")));

		CreateMassiveComment.main(new String[] {params, dir + "/local_log", "LOCAL"});
		assertEquals(1, rows("SELECT * FROM massive.dataset_comments").lines().count());
	}

	@Test
	void getSpectrumAnnotationsJoinsTheNewestAnnotationAndFillsMissingValues() throws Exception {
		// Spectrum 1 has two annotations, so the newer Caffeine from T2 must win. Spectrum 2 has
		// no annotation, and the row with N has no library id, so neither appears in the output.
		// Spectrum 4's annotation has zero precursor and charge.
		sql("INSERT INTO annotations (spectrum_id, compound_name, precursor_mz, charge, task_id, create_time) VALUES "
			+ "(1, 'Old name', 195.1, 1, 'T1', '2026-01-01'), (1, 'Caffeine', 0, 0, 'T2', '2026-02-01'), "
			+ "(3, 'Glucose', 203.5, 2, 'T3', '2026-01-01'), (4, 'Water', 0, 0, 'T4', '2026-01-01')");
		String header = "LibrarySpectrumID\t#Scan#\tSpectrumFile\tLibraryName\tMQScore\tOrganism\tUnstrictEvelopeScore\tp-value\t"
			+ "mzErrorPPM\tLibSearchSharedPeaks\tParentMassDiff\tstartMass\tSpecMZ\tCharge\n";
		Path results = dir.resolve("results.tsv");
		Files.writeString(results, header
			+ "CCMSLIB00000000001\t12\tf.mzML\tlib\t0.9\t\t1.5\t0.01\t2.0\t6\t0.1\t195.1\t195.09\t1\n"
			+ "CCMSLIB00000000002\t13\tf.mzML\tlib\t0.8\tx\t1.5\t0.01\t2.0\t6\t0.1\t200.0\t200.01\t1\n"
			+ "N\t14\tf.mzML\tlib\t0.8\tx\t1.5\t0.01\t2.0\t6\t0.1\t200.0\t200.01\t1\n"
			+ "CCMSLIB00000000003\t15\tg.mzML\tlib\t0.7\thuman\t1.5\t0.01\t2.0\t6\t0.1\t203.5\t203.49\t2\n"
			+ "CCMSLIB00000000004\t16\tg.mzML\tlib\t0.7\thuman\t1.5\t0.01\t2.0\t6\t0.1\t18.0\t\t\n");
		GetSpectrumAnnotations.main(new String[] {results.toString(), dir + "/out.tsv"});

		String[] lines = Files.readString(dir.resolve("out.tsv")).split("\n");
		// The output is a header plus three rows, because the rows for spectrum 2 and N are gone.
		assertEquals(4, lines.length);
		assertTrue(lines[0].startsWith("SpectrumID\tCompound_Name\tPrecursor_MZ\tCharge\t"));
		// Caffeine was stored with precursor and charge 0, so the expected 195.09 and 1 come from
		// the row's SpecMZ and Charge columns, not from startMass 195.1.
		assertTrue(lines[1].startsWith("CCMSLIB00000000001\tCaffeine\t195.09\t1\tT2\t"), lines[1]);
		// The input columns follow the annotation columns unchanged, except that the empty
		// Organism field comes out as a single space.
		assertTrue(lines[1].endsWith("\t12\tf.mzML\tlib\t0.9\t \t1.5\t0.01\t2.0\t6\t0.1\t195.1\t195.09\t1"), lines[1]);
		assertTrue(lines[2].startsWith("CCMSLIB00000000003\tGlucose\t203.5\t2\tT3\t"), lines[2]);
		// Spectrum 4's SpecMZ and Charge are empty too, so the stored zeros stay and print as 0.0
		// and 0.
		assertTrue(lines[3].startsWith("CCMSLIB00000000004\tWater\t0.0\t0\tT4\t"), lines[3]);
	}

	@Test
	void getSpectrumAnnotationsLocalWritesTheHeaderOnlyAndTooFewArgumentsExit1() throws Exception {
		Path results = dir.resolve("results.tsv");
		Files.writeString(results, "LibrarySpectrumID\n");
		// With LOCAL and a header-only input, the tool exits 0 and writes only the output header
		// line. A single argument exits 1, read from the first line that runMain returns.
		String local = runMain(GetSpectrumAnnotations.class, results.toString(), dir + "/out.tsv", "LOCAL");
		assertTrue(local.startsWith("0\n"), local);
		assertEquals(1, Files.readString(dir.resolve("out.tsv")).lines().count());
		assertTrue(runMain(GetSpectrumAnnotations.class, results.toString()).startsWith("1\n"));
	}

	@Test
	void getSpectrumInfoPrintsTheStoredSpectrum() throws Exception {
		// Add_New_Spectrum returns the new id, which is passed on with a bare CCMSLIB prefix and
		// no zero padding.
		int id = LibraryDatabaseUtils.Add_New_Spectrum("run1.mzXML", 5, 2, "T1", DatabaseUtils.getConnection());
		String out = printed(() -> GetSpectrumInfo.main(new String[] {"CCMSLIB" + id}));
		assertTrue(out.contains(id + "\trun1.mzXML\t5\t2\tT1\t"), out);
	}

	@Test
	void dbToolsTestModesWriteAndReadSubscriptionsJobsAndComments() throws Exception {
		// The subscription is added, found, listed and deleted, each by a separate call. After
		// that, CheckSub is expected to print no sub.
		DBTools_Test.main(new String[] {"AddSub", "alice", "4"});
		assertTrue(printed(() -> DBTools_Test.main(new String[] {"CheckSub", "alice", "4"})).contains("yes sub alice to 4"));
		assertTrue(printed(() -> DBTools_Test.main(new String[] {"GetSub", "4"})).contains("alice is a sub"));
		DBTools_Test.main(new String[] {"DelSub", "alice", "4"});
		assertTrue(printed(() -> DBTools_Test.main(new String[] {"CheckSub", "alice", "4"})).contains("no sub"));

		// UpdateCIJob turns reported from 0 to 1, and both the dataset listing and the single-job
		// lookup must show the 1.
		DBTools_Test.main(new String[] {"AddCIJob", "T1", "4", "0"});
		DBTools_Test.main(new String[] {"UpdateCIJob", "T1", "4", "1"});
		assertTrue(printed(() -> DBTools_Test.main(new String[] {"GetDatasetCIJobs", "4"})).contains("T1\t4\t1\t"));
		assertTrue(printed(() -> DBTools_Test.main(new String[] {"GetCIJob", "T1", "4"})).contains("T1\t4\t1\t"));

		DBTools_Test.main(new String[] {"AddAnnotationComment", "C1", "A1", "42", "nice"});
		assertTrue(printed(() -> DBTools_Test.main(new String[] {"GetAnnotationComment", "A1"})).contains("42\tA1\tC1\tnice"));
		assertTrue(printed(() -> DBTools_Test.main(new String[] {"GetSpectrumAnnotationComments", "CCMSLIB00000000042"})).contains("42\tA1\tC1\tnice"));

		DBTools_Test.main(new String[] {"CreateMassiveComment", "MSV000000004", "C3", "see figure"});
		assertEquals("4\tC3\tsee figure\n", rows("SELECT dataset_id, task_id, comment FROM massive.dataset_comments"));
	}

	@Test
	void dbToolsTestSpectrumAndAnnotationCalls() throws Exception {
		// Only the second array element carries the value; the first is left empty.
		DBTools_Test.test_write_spectrum(new String[] {"", "T7"});
		String id = rows("SELECT spectrum_id FROM spectra").trim();
		assertTrue(printed(() -> DBTools_Test.test_get_spectrum(new String[] {"", id})).contains(id + "\tMingSource.mzXML\t2\t1\tT7"));
		assertTrue(printed(() -> DBTools_Test.test_get_all_spectra(new String[] {})).contains(id + "\tMingSource.mzXML"));

		String params = params("task", "T8", "SPECTRUMID", "CCMSLIB" + id, "COMPOUNDNAME", "Caffeine", "PRECURSORMZ", "195.09", "CHARGE", "1");
		DBTools_Test.test_write_annotation(new String[] {"", params});
		// An older annotation is inserted after the written one. The recent lookup must still pick
		// T8, going by create time rather than by the order of insertion.
		sql("INSERT INTO annotations (spectrum_id, compound_name, task_id, create_time) VALUES (?, 'Older', 'T0', '2020-01-01')", id);
		assertTrue(printed(() -> DBTools_Test.test_get_recent_annotation(new String[] {"", id})).contains(id + "\tCaffeine\t195.09\t1\tT8"));

		// Moving Older to 2030 makes it the newest, so the sorted listing must print it before
		// Caffeine.
		sql("UPDATE annotations SET create_time='2030-01-01' WHERE task_id='T0'");
		String all = printed(() -> DBTools_Test.main(new String[] {"all_annotations_sorted", id}));
		assertTrue(all.indexOf("\tOlder\t") < all.indexOf("\tCaffeine\t"), all);
		assertTrue(printed(() -> DBTools_Test.main(new String[] {"all_annotations", id})).contains("\tCaffeine\t"));
	}
}
