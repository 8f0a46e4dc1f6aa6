/*
 * Checks the parsing and building of raw data file names of the form
 * station_yyyyMMdd_HHmm_fileID.txt, including timeless names that carry a well-known file ID.
 * Parsing a name and calling toString is expected to give the same name back.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class RawTrafficDataFilenameTest {

	@Test
	void datedNameParsesAndGivesItselfBack() {
		RawTrafficDataFilename fn = new RawTrafficDataFilename("ST-12_20200307_1330_7.txt");
		assertEquals("ST-12", fn.getStationID());
		assertEquals(7, fn.fileID);
		assertFalse(fn.isTimeless());
		assertEquals("2020-03-07", fn.toISODate());
		Calendar start = fn.getStartDate();
		assertEquals(13, start.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, start.get(Calendar.MINUTE));
		assertEquals("ST-12_20200307_1330_7.txt", fn.toString());
		// Building a name from the same station, start and file ID gives the same text as the
		// parsed name.
		assertEquals(fn.toString(), RawTrafficDataFilename.create("ST-12", fn.getStartDate(), 7).toString());
	}

	@Test
	void timelessNameKeepsItsWellKnownID() {
		// the station ID is cleaned like StationID does, so the '_' cannot break the name
		RawTrafficDataFilename fn = RawTrafficDataFilename.createTimeless("ab_c", WKTimelessFileID.recentday);
		String name = fn.toString();
		// A timeless name has zeros in its date and time fields, and the well-known ID's number in
		// the file ID field.
		assertEquals("ab-c_00000000_0000_" + WKTimelessFileID.recentday.ID + ".txt", name);
		RawTrafficDataFilename back = new RawTrafficDataFilename(name);
		assertTrue(back.isTimeless());
		assertTrue(back.matches(WKTimelessFileID.recentday));
		assertFalse(back.matches(WKTimelessFileID.annualhistory));
		assertEquals(name, back.toString());
	}

	/**
	 * Each refused name breaks one rule in turn: no fields, wrong extension, a seven-digit date, a
	 * zero-padded file ID, an empty station and a non-digit time.
	 */
	@Test
	void otherNamesAreRefused() {
		// TrafficBookReporter skips the files whose name throws here
		for (String name : new String[] {"notes.txt", "ST_20200307_1330_7.csv", "ST_2020037_1330_7.txt",
				"ST_20200307_1330_007.txt", "_20200307_1330_7.txt", "ST_20200307_13h0_7.txt"})
			assertThrows(IllegalArgumentException.class, () -> new RawTrafficDataFilename(name), name);
	}
}
