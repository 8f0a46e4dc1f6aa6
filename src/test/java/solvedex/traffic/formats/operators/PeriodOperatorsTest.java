/*
 * Tests for the operators that change tally periods (1 minute to 15 minutes, vehicles to 15
 * minutes, 15 minutes to hourly), turn bins back into vehicles, rebuild class counts, and cut data
 * by hour, day or time range. Fixtures are built in memory or read from a small TXT file. Each
 * test runs an operator on the data in place and then reads the changed tallies, observations and
 * the header's range SR.
 */
package solvedex.traffic.formats.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TallyPartOrderEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;

class PeriodOperatorsTest {

	private static final long MIN = 60000L;
	/**
	 * Base time is 10:00 on the fixture day. The TXT fixture below writes that day as 2021/06/07.
	 */
	private static final long H10 = RawFmtUtils.newGregorianCalendar(2021, 5, 7, 10).getTimeInMillis();

	private static RawTrafficData vehicles(long... times) {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.VV.addField(VehicleFieldsEnum.vclass);
		WKClassificationSystemName._austroads94.set(data.header.T);
		for (long t : times) {
			// Every fixture vehicle is on channel 1 with class 1.
			VehicleRec v = data.header.VV.create(1, t);
			v.setTCValue(1);
			data.addObservation(v);
		}
		return data;
	}

	/**
	 * Sub-hour tallies share their hour in getTime(), so the lookup uses the actual start of the
	 * period. It returns the first match, or null when none matches.
	 */
	private static VehicleTallyRec find(RawTrafficData data, long start) {
		for (VehicleTallyRec t : data.tallies()) if (t.getTimeActualStart() == start) return t;
		return null;
	}

	@Test
	void quarterHoursFromVehiclesThenHourly() throws Exception {
		RawTrafficData data = vehicles(H10 + 2 * MIN, H10 + 20 * MIN, H10 + 25 * MIN, H10 + 50 * MIN, H10 + 70 * MIN);
		new Rebuild15mTalliesFromVehicles().operate(data);

		assertEquals(TallyDurationEnum.m15, data.header.T.TD);
		// The 10:15 quarter holds the vehicles at 10:20 and 10:25. It is quarter 2, and its
		// getTime() still reports the 10:00 hour.
		assertEquals(2, find(data, H10 + 15 * MIN).trafficmonitoring.totalMotorized);
		assertEquals(2, find(data, H10 + 15 * MIN).getHourlySubPeriod());
		assertEquals(H10, find(data, H10 + 15 * MIN).getTime());
		// The 11:10 vehicle lands alone in the 11:00 quarter.
		assertEquals(1, find(data, H10 + 60 * MIN).trafficmonitoring.totalMotorized);

		new RebuildHourlyTalliesFrom15m().operate(data);
		assertEquals(TallyDurationEnum.hr, data.header.T.TD);
		assertEquals(2, data.numberOfTallies());
		// The four vehicles from 10:02 to 10:50 add up to a 10:00 hour of 4, and all four are
		// class 1. The 11:00 hour makes the second tally.
		assertEquals(4, find(data, H10).trafficmonitoring.totalMotorized);
		assertEquals(4, find(data, H10).countsVehType.getInt(1));
		assertTrue(find(data, H10).isFullHour());
		assertEquals(H10, data.header.S.SR.getStartTime());
		// The range is widened to whole hours: 10:00 to 12:00.
		assertEquals(H10 + 120 * MIN, data.header.S.SR.getEndTime());

		// The data is hourly now, so a second run is rejected with the 15-minute error text.
		Exception e = assertThrows(Exception.class, () -> new RebuildHourlyTalliesFrom15m().operate(data));
		assertTrue(e.getMessage().contains(OpStrings.ERR_TLY15), e.getMessage());
	}

	@Test
	void oneMinuteTalliesAddUpToQuarterHours(@TempDir Path dir) throws Exception {
		File f = dir.resolve("S1_20210607_1000_1.txt").toFile();
		// The header lines set channel 1, a one-minute duration and the motorized field. Each T
		// line carries the date, the hour, the minute period, and then the channel;volume pair.
		Files.writeString(f.toPath(), String.join("\n",
				"SC 1",
				"TD m1",
				"TF motorized",
				"T,2021/06/07,10,1,1;3",
				"T,2021/06/07,10,14,1;4",
				"T,2021/06/07,10,16,1;5",
				""));
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(f, true);
		assertEquals(3, data.numberOfTallies());

		new Rebuild15mTalliesFrom1m().operate(data);
		assertEquals(TallyDurationEnum.m15, data.header.T.TD);
		// Minute periods 1 and 14 fall in the 10:00 quarter (3 + 4 = 7), and period 16 falls in
		// the 10:15 quarter.
		assertEquals(7, find(data, H10).trafficmonitoring.totalMotorized);
		assertEquals(5, find(data, H10 + 15 * MIN).trafficmonitoring.totalMotorized);

		// The tallies are now 15-minute tallies, so running the 1-minute operator again throws.
		assertThrows(Exception.class, () -> new Rebuild15mTalliesFrom1m().operate(data));
	}

	@Test
	void binsBecomeVehiclesSpreadOverThePeriod() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.T.TD = TallyDurationEnum.m15;
		// Classes 1 to 2 are declared, so the counts array is indexed by class with index 0
		// unused.
		data.header.T.TC.setAll(null, 2, 1);
		VehicleTallyRec t = data.header.T.create(1, 2, H10);
		t.initCountsVehType(new double[] {0, 3, 1});
		data.addTally(t);

		// Quarter 2 of 10:00 (10:15 to 10:30) holds 3 class-1 vehicles and 1 class-2 vehicle,
		// which gives 4 vehicles spaced 900000 / 4 = 225000 ms apart from the start of the
		// quarter.
		new ConvertBinsToVehicles().operate(data);

		assertEquals(0, data.numberOfTallies());
		assertEquals(TallyDurationEnum.off, data.header.T.TD);
		assertEquals(4, data.numberOfObservations());
		assertEquals(H10 + 15 * MIN, data._getVehicleRec(0).getTime());
		assertEquals(H10 + 15 * MIN + 225000L, data._getVehicleRec(1).getTime());
		// Vehicles come out class by class in ascending order, so the last one is class 2.
		assertEquals(2, data._getVehicleRec(3).getTCValue());
	}

	@Test
	void classesAreRebuiltIntoExistingTallies() throws Exception {
		RawTrafficData data = vehicles(H10 + 2 * MIN, H10 + 70 * MIN);
		data._getVehicleRec(1).setTCValue(3);
		// The two hourly tallies start with no class part, so the operator must add TC to the part
		// order and set the highest class.
		data.header.T.TD = TallyDurationEnum.hr;
		data.header.T.TC.clear();
		data.header.T.TO.clear();
		data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		data.addTally(data.header.T.create(1, 0, H10));
		data.addTally(data.header.T.create(1, 0, H10 + 60 * MIN));

		RebuildClassesFromVehicles op = new RebuildClassesFromVehicles();
		op.operate(data);

		assertTrue(data.header.T.TO.hasPart(TallyPartOrderEnum.TC));
		// The highest class follows the largest vehicle class seen, which is the 3 set on the
		// 11:10 vehicle.
		assertEquals(3, data.header.T.TC.HighestClassID);
		assertEquals(1, find(data, H10).countsVehType.getInt(1));
		assertEquals(1, find(data, H10 + 60 * MIN).countsVehType.getInt(3));
		// Once the classes exist, the check reports that no further rebuild is needed.
		assertFalse(RebuildClassesFromVehicles.shouldRebuildClassesFromVehicles(data));
	}

	@Test
	void partialHoursAreRemovedForAllChannels() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.S.addChannel(2);
		data.header.T.TD = TallyDurationEnum.m15;
		for (int p = 1; p <= 4; p++) {
			data.addTally(data.header.T.create(1, p, H10));
			data.addTally(data.header.T.create(2, p, H10));
			data.addTally(data.header.T.create(1, p, H10 + 60 * MIN));
		}
		// Channel 2 has only quarter 1 of 11:00. The hour is incomplete on one channel, and the
		// test expects it removed from both channels, leaving 2 channels × 4 quarters = 8 tallies.
		data.addTally(data.header.T.create(2, 1, H10 + 60 * MIN));

		new RemovePartialHours().operate(data);
		assertEquals(8, data.numberOfTallies());
		for (VehicleTallyRec t : data.tallies()) assertEquals(H10, t.getTime());
	}

	@Test
	void splitByDayExtractDayAndTrim() throws Exception {
		// 23:30 on the first day. The third vehicle, 40 minutes later, falls on the next day.
		long lateEvening = RawFmtUtils.newGregorianCalendar(2021, 5, 7, 23).getTimeInMillis() + 30 * MIN;
		RawTrafficData data = vehicles(H10 + 20 * MIN, lateEvening, lateEvening + 40 * MIN);
		data.header.T.TD = TallyDurationEnum.hr;
		data.addTally(data.header.T.create(1, 0, H10));
		data.header.S.SR.set(H10 + 20 * MIN, lateEvening + 40 * MIN);

		SplitFileByDay split = new SplitFileByDay();
		split.operate(data);
		assertEquals(2, split.getDailyFiles().size());
		// Daily files are keyed by the midnight of their day.
		RawTrafficData day7 = split.getSplitFiles().get(RawFmtUtils.trimDay(H10).getTimeInMillis());
		assertNotNull(day7);
		assertEquals(1, day7.numberOfTallies());
		assertEquals(2, day7.numberOfObservations());
		assertTrue(day7.header.S.hasChannel(1));
		// Day 7's range starts at the 10:00 hour, not at the original 10:20 start, and ends at the
		// following midnight.
		assertEquals(H10, day7.header.S.SR.getStartTime());
		assertEquals(RawFmtUtils.trimDay(lateEvening).getTimeInMillis() + 24 * 60 * MIN, day7.header.S.SR.getEndTime());

		ExtractDay extract = new ExtractDay(2021, 5, 8);
		// Only the 00:10 vehicle belongs to the next day, and there is no tally on that day.
		extract.operate(data);
		assertEquals(1, extract.result.numberOfObservations());
		assertEquals(0, extract.result.numberOfTallies());

		// Trimming works on the original data, which split and extract left as it was. Only the
		// 23:30 vehicle remains, the 10:00 tally is dropped, and the range now starts at 23:30.
		new TrimPartialHoursFromEnds().operate(data);
		assertEquals(1, data.numberOfObservations());
		assertEquals(0, data.numberOfTallies());
		assertEquals(lateEvening, data.header.S.SR.getStartTime());
	}

	@Test
	void trimFileCutsSubHourTalliesAtTheirOwnPeriods() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.T.TD = TallyDurationEnum.m15;
		for (int p = 1; p <= 4; p++) data.addTally(data.header.T.create(1, p, H10));

		// Each quarter is judged by its own period rather than the shared 10:00 hour. The cut from
		// 10:15 to 10:45 keeps quarters 2 and 3 and sets the range to those bounds.
		new TrimFile(H10 + 15 * MIN, H10 + 45 * MIN).operate(data);

		assertEquals(2, data.numberOfTallies());
		assertEquals(H10 + 15 * MIN, data.header.S.SR.getStartTime());
		assertEquals(H10 + 45 * MIN, data.header.S.SR.getEndTime());
	}
}
