/*
 * Tests for the peak-hour, headway, daily-sum and vehicle-cleaning operators, each run on
 * RawTrafficData built in memory. Each test declares channels on header.S and the tally duration
 * and fields on header.T, then adds tallies or vehicle records. It runs one operator and checks
 * either the operator's result object or the records the operator changed in place. Every time is
 * an offset from H7, 07:00 on the fixture day.
 */
package solvedex.traffic.formats.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;

class PeaksAndHeadwaysTest {

	private static final long MIN = 60000L;
	/**
	 * Base time for every record here; offsets are built from MIN, which is one minute in
	 * milliseconds.
	 */
	private static final long H7 = RawFmtUtils.newGregorianCalendar(2021, 5, 7, 7).getTimeInMillis();

	/** northbound quarter hours 10, 20, 30, 40 from 07:00 and 50, 10, 10, 10 from 08:00 */
	private static RawTrafficData quarters() {
		// Channel 1 is northbound and channel 2 southbound, so the direction-based results can be
		// told apart. The southbound channel gets a flat 5 in every quarter.
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		data.header.S.addChannel(2, ChannelDirEnum.s.getCode(), 1);
		data.header.T.TD = TallyDurationEnum.m15;
		data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		int[] volumes = {10, 20, 30, 40, 50, 10, 10, 10};
		for (int i = 0; i < volumes.length; i++) {
			// i % 4 + 1 gives the quarter number 1 to 4, and i / 4 picks the hour. For example, i
			// = 5 is quarter 2 of the 08:00 hour with volume 10.
			VehicleTallyRec t = data.header.T.create(1, i % 4 + 1, H7 + (i / 4) * 60 * MIN);
			t.trafficmonitoring.totalMotorized = volumes[i];
			data.addTally(t);
			VehicleTallyRec s = data.header.T.create(2, i % 4 + 1, H7 + (i / 4) * 60 * MIN);
			s.trafficmonitoring.totalMotorized = 5;
			data.addTally(s);
		}
		return data;
	}

	@Test
	void peakHourFactorOfTheBusiestRollingHour() throws Exception {
		// The rolling northbound windows of four quarters are 07:00 = 100, 07:15 = 20+30+40+50 =
		// 140, 07:30 = 130 and 07:45 = 110. The busiest window starts at 07:15.
		ComputePeakHourFactor.PeakHourFactorResult result = ComputePeakHourFactor.compute(quarters());

		PeakHourDayData.PeakHourData am = result.N_E.PEAK.AM;
		assertEquals(7, am.hour);
		assertEquals(15, am.minute);
		// the peak keeps the day it was found on
		assertEquals(H7 + 15 * MIN, am.getTime());
		assertEquals(140, am.value, 1e-9);
		// The peak hour factor is the window total over four times its largest quarter: 140 / (4 *
		// 50) = 0.7.
		assertEquals(140 / (4 * 50.0), am.PHF, 1e-9);
		// Southbound adds 5 per quarter, so every window gains 20. Both directions peak at 140 +
		// 20 = 160, and southbound alone peaks at a flat 20.
		assertEquals(160, result.BOTH.PEAK.AM.value, 1e-9);
		assertEquals(20, result.S_W.PEAK.AM.value, 1e-9);

		RawTrafficData hourly = quarters();
		// With a daily tally duration there are no sub-hour periods to roll over, and the test
		// expects the operator to leave its result null.
		hourly.header.T.TD = TallyDurationEnum.day;
		ComputePeakHourFactor op = new ComputePeakHourFactor();
		op.operate(hourly);
		assertNull(op.result);
	}

	@Test
	void randomTrafficFollowsTheMorningAndEveningPeaks() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		data.header.S.addChannel(2, ChannelDirEnum.s.getCode(), 1);
		// The range is set to only one hour, yet the generator yields 48 tallies over the two
		// channels.
		data.header.S.SR.set(H7, H7 + 60 * MIN);
		new RandomTrafficGenerator(100, 200).operate(data);
		assertEquals(48, data.numberOfTallies());
		ComputePeakHourFactor.PeakHourFactorResult peaks = ComputePeakHourFactor.compute(data);
		assertEquals(8, peaks.BOTH.PEAK.AM.hour);
		// The counts are random, so each peak is checked within a tenth of the AM and PM volumes
		// passed to the generator (100 and 200).
		assertEquals(100, peaks.BOTH.PEAK.AM.value, 10);
		assertEquals(17, peaks.BOTH.PEAK.PM.hour);
		assertEquals(200, peaks.BOTH.PEAK.PM.value, 20);
	}

	@Test
	void peakHourComputerFindsAmAndPmWindows() {
		PeakHourComputer phc = new PeakHourComputer(TallyDurationEnum.m15);
		// Records at 07:00, 07:15 and 07:45 fall in the 07:00 hour: 30 + 60 + 30 = 120. The 07:15
		// window only reaches 60 + 30 + 10 = 100.
		phc.add(H7, true, 30);
		phc.add(H7 + 15 * MIN, false, 60);
		phc.add(H7 + 45 * MIN, true, 30);
		phc.add(H7 + 75 * MIN, true, 10);
		phc.add(H7 + 10 * 60 * MIN, true, 5);
		// Called after every add and before the peaks are read, which is the order this test
		// keeps.
		phc.fillGaps();

		PeakHourComputer.PeakHourData2 am = phc.getAMPeak();
		assertEquals(7, am.time.hour);
		assertEquals(0, am.time.minute);
		assertEquals(120, am.getTotal(), 1e-9);
		// The peak hour factor here is 120 / (4 * 60) = 0.5, because the largest quarter in the
		// window is 60.
		assertEquals(120 / (4 * 60.0), am.getPHF(), 1e-9);
		// Flag true and flag false each total 60 inside the window, so the D-factor is 60 / 120 =
		// 0.5.
		assertEquals(60 / 120.0, am.getDFactor(), 1e-9);
		// The only record in the afternoon is the 5 at 17:00 (H7 plus ten hours), so it alone
		// forms the PM peak.
		assertEquals(5, phc.getPMPeak().getTotal(), 1e-9);
	}

	@Test
	void headwaysAreMeasuredWithinEachChannel() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.S.addChannel(2);
		data.header.VV.addField(VehicleFieldsEnum.vclass);
		WKClassificationSystemName._austroads94.set(data.header.T);
		// Each row is {channel, milliseconds after H7, vehicle class}.
		int[][] vehicles = {{1, 0, 1}, {2, 1000, 1}, {1, 2500, 9}, {1, 4000, 1}};
		for (int[] v : vehicles) {
			VehicleRec rec = data.header.VV.create(v[0], H7 + v[1]);
			rec.setTCValue(v[2]);
			data.addObservation(rec);
		}
		List<String> relationships = new ArrayList<>();
		ComputeHeadway op = new ComputeHeadway();
		// The callback fires once per vehicle in record order, with that vehicle's channel and the
		// class relationship to the vehicle ahead of it.
		op.onVehicle = f -> relationships.add(f.channelID + " " + f.relationship.name());
		op.operate(data);

		// Headways are taken only against the previous vehicle on the same channel. The first
		// vehicle on each channel gets 0, even though channel 2's vehicle comes 1000 ms after
		// channel 1's. Channel 1 then gives 2500 - 0 = 2500 and 4000 - 2500 = 1500.
		assertEquals(0, data._getVehicleRec(0).headwayMSecs);
		assertEquals(0, data._getVehicleRec(1).headwayMSecs);
		assertEquals(2500, data._getVehicleRec(2).headwayMSecs);
		assertEquals(1500, data._getVehicleRec(3).headwayMSecs);
		// The class-9 vehicle behind a class-1 vehicle reports TC, and the class-1 vehicle behind
		// it reports CT. The first vehicle of each channel reports CC.
		assertEquals(List.of("1 CC", "2 CC", "1 TC", "1 CT"), relationships);
	}

	@Test
	void compute24HoursSumsByDirectionAndAverages() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		data.header.S.addChannel(2, ChannelDirEnum.n.getCode(), 2);
		data.header.T.TD = TallyDurationEnum.hr;
		data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		// Each row is {channel, hours after H7, motorized volume}. Both channels point north, and
		// the third row falls on the next day.
		long[][] tallies = {{1, 0, 100}, {2, 0, 40}, {1, 24, 60}};
		for (long[] t : tallies) {
			VehicleTallyRec rec = data.header.T.create((int) t[0], 0, H7 + t[1] * RawFmtUtils.MSEC_IN_HOUR);
			rec.trafficmonitoring.totalMotorized = t[2];
			data.addTally(rec);
		}
		// This single vehicle is used only by the per-channel vehicle count at the end.
		data.addObservation(data.header.VV.create(1, H7));

		Compute24Hours op = Compute24Hours.createMotorizedByToDirection();
		op.operate(data);

		int n = ChannelDirEnum.n.getCode();
		List<Compute24Hours.DailyStructure> days = op.allDays();
		assertEquals(2, days.size());
		// Both northbound channels are summed into hour 7 of the first day: 100 + 40 = 140.
		assertEquals(140, days.get(0).get24Hours(n)[7]);
		assertEquals(140, days.get(0).getSum(n, false).get());
		// The true variant of the sum has no value for this day, so get() returns null rather than
		// 0.
		assertNull(days.get(0).getSum(n, true).get());
		// The hour-7 average runs over the two days: (140 + 60) / 2 = 100.
		assertEquals(100.0, op.getAverage24(n)[7], 1e-9);

		Compute24Hours byVehicle = Compute24Hours.createMotorizedByChannel();
		byVehicle.operateVehicles(data);
		assertEquals(1, byVehicle.allDays().get(0).getCount(1, false).get());
	}

	@Test
	void dailyAverageOfAChannelWithoutVehiclesIsNull() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.S.addChannel(2);
		data.addObservation(data.header.VV.create(1, H7));
		Compute24Hours byVehicle = Compute24Hours.createMotorizedByChannel();
		byVehicle.operateVehicles(data);

		Compute24Hours.DailyStructure day = byVehicle.allDays().get(0);
		// Channel 1 has one vehicle, so its average is 1.0. Channel 2 has none, so its average is
		// null rather than 0.
		assertEquals(1.0, day.getAvg(1, false).get());
		assertNull(day.getAvg(2, false).get());
	}

	@Test
	void congestedAndRepeatedSightingsAreDropped() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		long[] times = {0, 1000, 3000, 3500};
		for (long t : times) data.addObservation(data.header.VV.create(1, H7 + t));
		// With a 1000 ms limit, the vehicles at 1000 ms and 3500 ms come within 1000 ms of the
		// vehicle before them and are dropped. The vehicles at 0 and 3000 ms remain.
		new RemoveCongestedVehicles(1000).operate(data);
		assertEquals(2, data.numberOfObservations());
		assertEquals(H7 + 3000, data._getVehicleRec(1).getTime());

		RawTrafficData macs = new RawTrafficData();
		// Each row is {mac, minutes after H7}, and each record is added in row order.
		long[][] sightings = {{7, 0}, {7, 4}, {7, 8}, {7, 20}, {8, 1}, {0, 2}};
		for (long[] s : sightings) {
			VehicleRec v = macs.header.VV.create(1, H7 + s[1] * MIN);
			v.mac = s[0];
			macs.addObservation(v);
		}
		new CondenseMultipleVehicleObservations().operate(macs);
		// MAC 7's sightings at minutes 4 and 8 fold into its first sighting at minute 0. The
		// sighting at minute 20 stays as a separate record, MAC 8 stays, and the zero-MAC record
		// is gone.
		assertEquals(3, macs.numberOfObservations());
		assertEquals(H7, macs._getVehicleRec(0).getTime());
		assertEquals(8, macs._getVehicleRec(1).mac);
		assertEquals(H7 + 20 * MIN, macs._getVehicleRec(2).getTime());
	}
}
