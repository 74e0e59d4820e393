/*
 * Checks the naming conversions of LibraryDatabaseUtils and the order that the two timestamp
 * comparators give, with no database involved.
 */
package com.dalrovan;

import static org.junit.jupiter.api.Assertions.*;

import com.dalrovan.gnps.CIJobTimeStampComparater;
import com.dalrovan.gnps.ContinuousIDJob;
import com.dalrovan.gnps.SpectrumAnnotation;
import com.dalrovan.gnps.TimeStampComparater;

import edu.ucsd.util.LibraryDatabaseUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The naming and ordering rules that the jobs rest on.
 */
class RulesTest {

	@Test
	void datasetAndSpectrumNames() {
		// A dataset number is padded to nine digits after MSV, and parsing reverses it, so 1234
		// becomes MSV000001234 and back again.
		assertEquals("MSV000001234", LibraryDatabaseUtils.massive_toString(1234));
		assertEquals(1234, LibraryDatabaseUtils.massive_fromString("MSV000001234"));
		// Spectrum ids parse with or without the CCMSLIB prefix and its zero padding, so both
		// forms give 1547.
		assertEquals(1547, LibraryDatabaseUtils.SpectrumID_fromString("CCMSLIB00000001547"));
		assertEquals(1547, LibraryDatabaseUtils.SpectrumID_fromString("1547"));
	}

	@Test
	void comparatorsPutTheNewestFirst() {
		Timestamp older = Timestamp.valueOf("2026-01-01 00:00:00");
		Timestamp newer = Timestamp.valueOf("2026-06-01 00:00:00");
		// List.of gives an immutable list, so it is copied into an ArrayList before sorting. The
		// older job is listed first, so a passing sort must reorder it.
		List<ContinuousIDJob> jobs = new ArrayList<ContinuousIDJob>(List.of(
			new ContinuousIDJob("old", 1, 1, older, "DONE"), new ContinuousIDJob("new", 1, 0, newer, "DONE")));
		jobs.sort(new CIJobTimeStampComparater());
		assertEquals("new", jobs.get(0).getTask_id());

		// The same check for annotations. The comparator must place the newer create time first,
		// which is read back through the compound name.
		List<SpectrumAnnotation> annotations = new ArrayList<SpectrumAnnotation>(List.of(
			new SpectrumAnnotation("1", "old", 0, 0, "T1", older), new SpectrumAnnotation("1", "new", 0, 0, "T2", newer)));
		annotations.sort(new TimeStampComparater());
		assertEquals("new", annotations.get(0).getCompound_Name());
	}
}
