/*
 * Tests the CSV export that tallies vehicles by speed bin and class. Each call writes a small
 * vehicle-record file into a per-test temp folder, decodes it, exports it with a user parameter
 * string, and returns the CSV lines. Every call also checks that the output is named after the
 * station ID. The parameters set the bin count and width, a class filter given as a type, a number
 * or a range, and the tally period.
 */
package solvedex.gcf.export.single;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

class CSVTallies_SpeedClassExportTest {

	/**
	 * JUnit gives each test a fresh folder, so rewriting the same input file name on each call
	 * leaves nothing from earlier tests.
	 */
	@TempDir
	File dir;

	/** a class 9 truck at 100 kph and a car at 50 kph, no tallies */
	private static final String VEHICLES = String.join("\n",
			"FV 1.52,",
			"FU kph,kg,m,km",
			"SZ +10:00",
			"SI 000123",
			"SC 1,1,1,1,1,0,0,0,0",
			"SC 2,5,1,5,1,0,0,0,0",
			"TC fhwaschemef,1,13",
			"VV vclass,speed",
			"V,2016/03/05,13:05:01.250,1;9,100.0",
			"V,2016/03/05,13:07:00.000,2;2,50.0",
			"");

	/**
	 * Uses the default two-vehicle input.
	 */
	private List<String> export(String userParam) throws Exception {
		return export(userParam, VEHICLES);
	}

	private List<String> export(String userParam, String vehicles) throws Exception {
		File f = new File(dir, "000123_20160305_0000_1.txt");
		Files.writeString(f.toPath(), vehicles);
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(f, true);
		File out = new CSVTallies_SpeedClassExport().export(userParam, true, new RawTrafficDataPlusFilename(data, f), null, dir);
		assertEquals("000123.csv", out.getName());
		return Files.readAllLines(out.toPath());
	}

	@Test
	void vehiclesAreTalliedBySpeedAndClass() throws Exception {
		// Three bins of width 40 give the columns 0.0, 40.0, 80.0 and "above". The truck at 100
		// lands in the 80.0 bin and the car at 50 in the 40.0 bin, and both rows fall in the 13:00
		// period.
		assertEquals(List.of(
				"stationid,date,time,channelid,dir,lane,vclass,total,0.0,40.0,80.0,above",
				"000123,2016-03-05,13:00:00.000,1,1,1,9,1,0,0,1,0,",
				"000123,2016-03-05,13:00:00.000,2,5,1,2,1,0,1,0,0,"),
				export("speedbins=3 speedbinwidth=40"));
	}

	@Test
	void classFilterByTypeOrRange() throws Exception {
		// trucks only
		assertEquals(2, export("speedbins=2 speedbinwidth=50 vclass=truck").size());
		// a single class given as a number, and a range that holds neither vehicle
		assertEquals("000123,2016-03-05,13:00:00.000,2,5,1,2,1,0,1,0,", export("speedbins=2 speedbinwidth=50 vclass=2").get(1));
		// No vehicle is in classes 3 to 8, so only the header line is written.
		assertEquals(1, export("vclassmin=3 vclassmax=8").size());
	}

	@Test
	void period60TalliesWholeHours() throws Exception {
		// The car is replaced by a third truck at 13:20, and two more trucks are appended at 13:35
		// and 13:50, giving four class 9 vehicles within the 13:00 hour.
		String fourInOneHour = VEHICLES.replace("13:07:00.000,2;2", "13:20:00.000,1;9") + String.join("\n",
				"V,2016/03/05,13:35:00.000,1;9,100.0", "V,2016/03/05,13:50:00.000,1;9,100.0", "");
		List<String> rows = export("vclass=9 period=60", fourInOneHour);
		assertEquals(2, rows.size());
		// With period=60 all four fall in one hourly row, whose total is 4.
		assertTrue(rows.get(1).startsWith("000123,2016-03-05,13:00:00.000,1,1,1,9,4,"), rows.get(1));
	}
}
