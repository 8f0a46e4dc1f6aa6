/*
 * Exports tallies and per-vehicle records from decoded text files to the TMG 2016 and 2022
 * motorized formats and the 2016 non-motorized format, then checks the lines written. Each export
 * is set up through its options (output type and output folder) before operate, and getOutputFile
 * then names the file written. When no output type is set, the 2016 motorized export picks its
 * record kind from the tally header. Quarter-hour tallies give no kind, and the export then
 * throws.
 */
package solvedex.traffic.formats.operators.usa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;

class TMGExportsTest {

	@TempDir
	File dir;

	/**
	 * Both sample files share this header, and the station ID A12345 and state code 6 in the
	 * expected records come from its SL labels.
	 */
	private static final String HEADER = String.join("\n",
			"FV 1.52,",
			"FU kph,kg,m,km",
			"SZ -05:00",
			"SI 000123",
			"SR 2016-03-05T00:00:00.000,2016-03-06T00:00:00.000",
			"SL s,0,othersystemid,tmas,A12345",
			"SL s,0,othersystemid,statecode,6",
			"SL s,0,pathclass,3",
			"SC 1,1,1,1,1,0,0,0,0",
			"SC 2,5,1,5,1,0,0,0,0",
			"");

	/** hourly tallies of three classes and four speed bins (0-20, 20-25, 25-30, 30+ mph) */
	private static final String TALLIES = HEADER + String.join("\n",
			"TD hr",
			"TF motorized",
			"TC fhwaschemef,1,3",
			"TS tmg,0,32.18688,8.04672,3",
			"TO TF,TC,TS",
			"T,2016/03/05,0,0,1;12;0,5,4,3;2,3,4,3",
			"T,2016/03/05,1,0,1;7;0,4,2,1;1,2,3,1",
			"T,2016/03/05,0,0,2;3;0,1,1,1;0,1,1,1",
			"");

	/** a class 9 truck and a car; the axle count comes from the axles */
	private static final String VEHICLES = HEADER + String.join("\n",
			"VV vclass,speed,length",
			"VA aspace,amass",
			"V,2016/03/05,13:05:01.250,1;9,100.0,18.5;0,3000,4.0,5000,1.3,5000",
			"V,2016/03/05,13:07:00.000,2;2,50.0,4.5;0,800,2.7,700",
			"");

	private RawTrafficData load(String text) throws Exception {
		File f = new File(dir, "in.txt");
		Files.writeString(f.toPath(), text);
		return RawTrafficDataFileTXTDecoder.loadFromFile(f, true);
	}

	private List<String> export2016(String text, TMG2016MotorizedOutputType type) throws Exception {
		TMG2016MotorizedTrafficExport export = new TMG2016MotorizedTrafficExport();
		export.options.outputType = type;
		export.options.setOutputDir(dir);
		export.operate(load(text));
		return Files.readAllLines(export.getOutputFile().toPath());
	}

	private List<String> export2022(String text, TMG2022MotorizedOutputType type) throws Exception {
		TMG2022MotorizedTrafficExport export = new TMG2022MotorizedTrafficExport();
		export.options.outputType = type;
		export.options.setOutputDir(dir);
		export.operate(load(text));
		// The file name joins the station ID, the data's month 03 and year 2016, and then the
		// output type as the extension.
		assertEquals("A12345032016." + type.name(), export.getOutputFile().getName());
		return Files.readAllLines(export.getOutputFile().toPath());
	}

	@Test
	void tmg2016RecordsOfEachKind() throws Exception {
		// the class record is picked from the header of hourly class tallies
		List<String> cla = export2016(TALLIES, null);
		// Each record has hour 00 or 01 after the date, then five-digit counts: the total (12 at
		// hour 0 on channel 1), followed by 5, 4 and 3 from its class tally.
		assertEquals(List.of(
				"C06A12345112016030500 000120000050000400003",
				"C06A12345112016030501 000070000040000200001",
				"C06A12345512016030500 000030000010000100001"), cla);
		// A volume record holds one day per line: day of week 7, hour 0's total 00012 and hour 1's
		// 00007. After them come 110 blanks, five for each of the 22 hours with no tally.
		assertEquals("30603A12345112016030570001200007" + " ".repeat(110) + "0",
				export2016(TALLIES, TMG2016MotorizedOutputType.VOL).get(0));
		assertTrue(export2016(TALLIES, TMG2016MotorizedOutputType.SPD).get(0).startsWith("T06A12345112016030500  3000120000200003"));
		// per vehicle: time to the hundredth, weight device W, then speed 62.1 mph, class 9, 3 axles,
		// 60.7 ft, 32 F, and the axle masses in lb with the spacings in tenths of feet between them
		assertEquals(List.of(
				"I06A12345112016030513050125W03  062109030607032 6615 13111025  4311025",
				"I06A12345512016030513070000W02  031102020148032 1764  89 1544"),
				export2016(VEHICLES, null));
		// The per-vehicle lines come from this PVF file. In them 100 km/h is 62.1 mph and 18.5 m
		// is 60.7 ft, and 4.0 m is 131 tenths of a foot. Masses use 2.205 lb/kg, so 3000 kg gives
		// 6615 lb and the car's 800 kg gives 1764 lb.
		assertTrue(new File(dir, "A12345032016.PVF").exists());
	}

	@Test
	void tmg2016NeedsAnOutputTypeAndKnowsThe2001RestrictionCodes() throws Exception {
		// Quarter-hour tallies give no 2016 record kind, so an export with no output type set
		// fails.
		RawTrafficData quarterHours = load(TALLIES.replace("TD hr", "TD m15"));
		assertEquals(TallyDurationEnum.m15, quarterHours.header.T.TD);
		assertNull(TMG2016MotorizedOutputType.fromHeader(quarterHours.header));
		assertThrows(Exception.class, () -> new TMG2016MotorizedTrafficExport().operate(quarterHours));

		assertEquals(1, TMG2016CountRestrictionCodes.construction_flow.get2001Value());
		assertEquals(0, TMG2016CountRestrictionCodes.weather_flow.get2001Value());
		assertEquals(2, TMG2016CountRestrictionCodes.getTMG2013(2).get2001Value());
	}

	@Test
	void tmg2016PicksTheSpeedRecordForHourlySpeedTallies() throws Exception {
		// A header built in code, with no records, is enough here: an hourly duration plus tmg
		// speed bins selects the speed record.
		RawTrafficData speeds = new RawTrafficData();
		speeds.header.T.TD = TallyDurationEnum.hr;
		speeds.header.T.TS.setFrom("tmg", 3, 32.18688);
		assertEquals(TMG2016MotorizedOutputType.SPD, TMG2016MotorizedOutputType.fromHeader(speeds.header));
	}

	@Test
	void tmg2016NonMotorizedRecordsCarryTheStationID() throws Exception {
		TMG2016NonMotorizedTrafficExport export = new TMG2016NonMotorizedTrafficExport();
		export.options.setOutputDir(dir);
		export.operate(load(TALLIES));
		assertNull(export.getOutputFile(), "no station ID, no file");

		export.options.stationID = "BIKE01";
		export.operate(load(TALLIES));
		assertEquals("BIKE01032016.VNM", export.getOutputFile().getName());
		// After the station ID come year 2016 and then month 3 and day 5, padded with spaces.
		assertEquals("N 0  0BIKE012016 3 5", Files.readAllLines(export.getOutputFile().toPath()).get(0));
	}

	@Test
	void tmg2022RecordsOfEachKind() throws Exception {
		// one line a day and channel, in no set order: day of week 7, no restriction, hourly increment
		assertTrue(export2022(TALLIES, TMG2022MotorizedOutputType.VOL).contains(
				"3|6|3|A12345|1|1|2016|3|5|7|0||12|7" + "|0".repeat(22) + "|"));
		// The class record ends with the total 12 and the counts 5, 4 and 3, each field closed by
		// a bar.
		assertEquals("C|6|A12345|1|1|2016|3|5|0||0|12|5|4|3|",
				export2022(TALLIES, TMG2022MotorizedOutputType.CLA).get(0));
		// first bin to 20 mph, four bins from bin 0
		assertEquals("T|6|A12345|1|1|2016|3|5|0||20|4|0|12|2|3|4|3|",
				export2022(TALLIES, TMG2022MotorizedOutputType.SPD).get(0));
		// Here 3000 kg gives 6614 lb and 5000 kg gives 11023 lb, with spacings of 131 and 43
		// tenths of a foot between the axles.
		assertEquals("W|6|A12345|1|1|2016|3|5|9||0|3|6614|131|11023|43|11023|",
				export2022(VEHICLES, TMG2022MotorizedOutputType.WGT).get(0));
		assertEquals(List.of(), export2022(VEHICLES, TMG2022MotorizedOutputType.STN));

		// The time 13:05:01.250 is written as hour 13, minute 5, second 01 and hundredths 25.
		String vehicle = "I|6|A12345|1|1|2016|3|5|13|5|01|25|";
		assertEquals(vehicle + "V||", export2022(VEHICLES, TMG2022MotorizedOutputType.IVR_V).get(0));
		assertEquals(vehicle + "T||621|9|3|606|", export2022(VEHICLES, TMG2022MotorizedOutputType.IVR_T).get(0));
		assertEquals(vehicle + "C||621|9|3|606|0|131|42|", export2022(VEHICLES, TMG2022MotorizedOutputType.IVR_C).get(0));
		// no surface temperature was measured
		assertEquals(vehicle + "W||621|9|3|606||0|6613|0|11023|131|11023|42|",
				export2022(VEHICLES, TMG2022MotorizedOutputType.IVR_W).get(0));
		assertEquals(vehicle + "Z||621|9|3|606||0|6613|0|0|11023|0|131|11023|0|42|",
				export2022(VEHICLES, TMG2022MotorizedOutputType.IVR_Z).get(0));
	}

	@Test
	void tmg2022TimeIncrements() throws Exception {
		// An hourly tally has an empty increment code. Five-minute tallies accept indexes up to
		// 12, the last of which gives L, and 13 throws.
		assertEquals("", TMG2022TimeIncrementCodes.compute(TallyDurationEnum.hr, 0).getCode());
		assertEquals("3", TMG2022TimeIncrementCodes.compute(TallyDurationEnum.m15, 3).getCode());
		assertEquals("L", TMG2022TimeIncrementCodes.compute(TallyDurationEnum.m5, 12).getCode());
		assertThrows(Exception.class, () -> TMG2022TimeIncrementCodes.compute(TallyDurationEnum.m5, 13));
		assertEquals(TMG2022VehicleClassificationGroupings.FHWA_14_CLASS_GROUPS, TMG2022VehicleClassificationGroupings.fromTCID("fhwaschemef"));
	}
}
