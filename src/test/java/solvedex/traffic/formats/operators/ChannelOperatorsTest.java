/*
 * Checks the operators that reshape the channels of RawTrafficData: arithmetic over channels,
 * combining or splitting tallies, renumbering and removing channels, merging lanes into
 * directions, combining whole files, and computing the volume split. Most tests start from the
 * quarters fixture, apply operate, and read the result back as motorized counts per channel keyed
 * by tally start time. Each test asserts the expected sums, the new channel IDs and the cases the
 * operators refuse.
 */
package solvedex.traffic.formats.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

class ChannelOperatorsTest {

	/**
	 * 10:00 on 7 June 2021; tallies take their hour from this time.
	 */
	private static final long H10 = RawFmtUtils.newGregorianCalendar(2021, 5, 7, 10).getTimeInMillis();

	/**
	 * Creates a tally in the hour of H10 for the given sub-period, adds it to data, and returns
	 * it.
	 */
	private static VehicleTallyRec tally(RawTrafficData data, int channel, int subPeriod, long motorized) {
		VehicleTallyRec t = data.header.T.create(channel, subPeriod, H10);
		t.trafficmonitoring.totalMotorized = motorized;
		data.addTally(t);
		return t;
	}

	/** 15 minute tallies on channels 1 and 2 over the first two quarters of 10:00 */
	private static RawTrafficData quarters() {
		RawTrafficData data = new RawTrafficData();
		data.header.T.TD = TallyDurationEnum.m15;
		data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		data.header.S.addChannel(1);
		data.header.S.addChannel(2);
		// Channel 1 counts 10 and 20, and channel 2 counts 4 and 6, in the quarters starting 10:00
		// and 10:15.
		tally(data, 1, 1, 10);
		tally(data, 2, 1, 4);
		tally(data, 1, 2, 20);
		tally(data, 2, 2, 6);
		return data;
	}

	/**
	 * Keyed by start time, so a second tally in the same period on the same channel would
	 * overwrite the first. The map checks only one tally per period.
	 */
	private static Map<Long, Long> motorizedByStart(RawTrafficData data, int channel) {
		Map<Long, Long> result = new HashMap<>();
		for (VehicleTallyRec t : data.tallies(channel)) result.put(t.getTimeActualStart(), t.trafficmonitoring.totalMotorized);
		return result;
	}

	@Test
	void channelArithmeticKeepsEachQuarterHour() throws Exception {
		RawTrafficData data = quarters();
		// Channel 1 minus channel 2, quarter by quarter: 10 - 4 = 6 and 20 - 6 = 14. With -1 as
		// the target, the result lands on channel 3, the next ID above the two channels.
		new ChannelArithmetic(new int[] {1}, new int[] {2}, -1).operate(data);

		assertTrue(data.header.S.hasChannel(3));
		Map<Long, Long> ch3 = motorizedByStart(data, 3);
		assertEquals(2, ch3.size());
		assertEquals(6L, ch3.get(H10));
		assertEquals(14L, ch3.get(H10 + 15 * 60000L));
	}

	@Test
	void channelArithmeticRefusesVehiclesAndTakenIDs() throws Exception {
		// This refusal comes from the constructor alone, before any data is given.
		assertThrows(Exception.class, () -> new ChannelArithmetic(new int[] {1}, null, 1));
		RawTrafficData data = quarters();
		// Target 2 is already a channel of the data, so operate refuses it.
		assertThrows(Exception.class, () -> new ChannelArithmetic(new int[] {1}, null, 2).operate(data));
		data.addObservation(data.header.VV.create(1, H10));
		// Once a vehicle record is present, the operation is refused even for the free ID 5.
		assertThrows(Exception.class, () -> new ChannelArithmetic(new int[] {1}, null, 5).operate(data));
	}

	@Test
	void combineTalliesSumsOnlyDuplicatesOfTheSamePeriod() throws Exception {
		RawTrafficData data = quarters();
		// A second channel 1 tally for the 10:15 quarter. Combining gives 20 + 5 = 25 there,
		// leaves the 10:00 quarter at 10, and brings the tally count back to 4.
		tally(data, 1, 2, 5);
		new CombineTallies().operate(data);

		assertEquals(4, data.numberOfTallies());
		Map<Long, Long> ch1 = motorizedByStart(data, 1);
		assertEquals(10L, ch1.get(H10));
		assertEquals(25L, ch1.get(H10 + 15 * 60000L));
	}

	@Test
	void splitTalliesFillsNewChannelsAlternatingTheOddUnit() throws Exception {
		RawTrafficData data = quarters();
		// Each channel 1 count is halved into channels 5 and 6: 10 gives 5 and 5, 20 gives 10 and
		// 10. Channel 1 stays equal to a fresh fixture.
		new SplitTallies(1, 5, 6, TrafficMonitoringTallyFieldNamespace.motorized).operate(data);

		Map<Long, Long> ch5 = motorizedByStart(data, 5);
		Map<Long, Long> ch6 = motorizedByStart(data, 6);
		assertEquals(5L, ch5.get(H10));
		assertEquals(5L, ch6.get(H10));
		assertEquals(10L, ch5.get(H10 + 15 * 60000L));
		assertEquals(motorizedByStart(data, 1), motorizedByStart(quarters(), 1));

		RawTrafficData odd = quarters();
		// Two odd counts of 7. The extra unit goes to channel 6 in the third quarter (3 and 4) and
		// to channel 5 in the fourth (4 and 3), so each new channel ends with 7 over the two
		// quarters.
		tally(odd, 1, 3, 7);
		tally(odd, 1, 4, 7);
		new SplitTallies(1, 5, 6, TrafficMonitoringTallyFieldNamespace.motorized).operate(odd);
		long q3 = H10 + 30 * 60000L, q4 = H10 + 45 * 60000L;
		assertEquals(3L, motorizedByStart(odd, 5).get(q3));
		assertEquals(4L, motorizedByStart(odd, 6).get(q3));
		assertEquals(4L, motorizedByStart(odd, 5).get(q4));
		assertEquals(3L, motorizedByStart(odd, 6).get(q4));

		// An average speed field is refused as a split field when the operator is built.
		assertThrows(Exception.class, () -> new SplitTallies(1, 5, 6, TrafficMonitoringTallyFieldNamespace.speeda));
	}

	@Test
	void changeChannelIDsMovesEveryRecordUpByOne() throws Exception {
		RawTrafficData data = quarters();
		// Every ID moves up by one: channel 1's 10 is now on channel 2, channel 2's 4 is on
		// channel 3, and channel 1 is left empty.
		new ChangeChannelIDs().operate(data);

		assertEquals(10L, motorizedByStart(data, 2).get(H10));
		assertEquals(4L, motorizedByStart(data, 3).get(H10));
		assertTrue(motorizedByStart(data, 1).isEmpty());
	}

	@Test
	void removeChannelDropsItsRecordsAndHeaderEntry() throws Exception {
		RawTrafficData data = quarters();
		data.addObservation(data.header.VV.create(2, H10));
		data.addObservation(data.header.VV.create(1, H10));
		// Channel 2's two tallies and one vehicle go, leaving channel 1's two tallies and its one
		// vehicle.
		new RemoveChannel(2).operate(data);

		assertFalse(data.header.S.hasChannel(2));
		assertEquals(2, data.numberOfTallies());
		assertEquals(1, data.numberOfObservations());

		RemoveChannelsWithNoVehicles noVehicles = new RemoveChannelsWithNoVehicles();
		data.header.S.addChannel(7);
		// Channel 7 has no vehicles, so it is dropped. Channel 1 keeps its vehicle and stays.
		noVehicles.operate(data);
		assertFalse(data.header.S.hasChannel(7));
		assertTrue(data.header.S.hasChannel(1));
	}

	@Test
	void byLaneToByDirMergesLanesOfEachDirection() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.T.TD = TallyDurationEnum.hr;
		// Channels 1 and 2 are lanes 1 and 2 heading north, and channel 3 is lane 1 heading south.
		data.header.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		data.header.S.addChannel(2, ChannelDirEnum.n.getCode(), 2);
		data.header.S.addChannel(3, ChannelDirEnum.s.getCode(), 1);
		tally(data, 1, 0, 10);
		tally(data, 2, 0, 5);
		tally(data, 3, 0, 7);
		data.addObservation(data.header.VV.create(2, H10));
		data.addObservation(data.header.VV.create(3, H10));

		// The north lanes merge onto channel 1 (10 + 5 = 15), and channel 2's vehicle moves there.
		// South keeps channel 3 with 7.
		new ConvertByLaneToByDir().operate(data);

		assertEquals(2, data.header.getNumberOfChannels());
		assertFalse(data.header.S.hasChannel(2));
		assertEquals(15L, motorizedByStart(data, 1).get(H10));
		assertEquals(7L, motorizedByStart(data, 3).get(H10));
		assertEquals(1, data._getVehicleRec(0).channelID);
		assertEquals(3, data._getVehicleRec(1).channelID);

		RawTrafficData oneLaneEach = new RawTrafficData();
		oneLaneEach.header.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		// With a single lane in its only direction, the conversion is expected to refuse.
		assertThrows(Exception.class, () -> new ConvertByLaneToByDir().operate(oneLaneEach));
	}

	@Test
	void combineChannelsRenumbersClashingChannels() throws Exception {
		RawTrafficData a = quarters();
		RawTrafficData b = new RawTrafficData();
		b.header.T.TD = TallyDurationEnum.m15;
		b.header.S.addChannel(1);
		tally(b, 1, 1, 99);
		VehicleRec v = b.header.VV.create(1, H10);
		b.addObservation(v);

		// b's channel 1 clashes with a's, so it becomes channel 3, carrying its tally of 99 and
		// its vehicle. The tally count is 4 + 1 = 5.
		RawTrafficData result = CombineChannels.operate(new RawTrafficData[] {a, b}, false, "tester");

		assertEquals(3, result.header.getNumberOfChannels());
		assertEquals(99L, motorizedByStart(result, 3).get(H10));
		// The vehicle object itself now reports channel 3, so records are moved into the result
		// rather than copied.
		assertEquals(3, v.channelID);
		assertEquals(10L, motorizedByStart(result, 1).get(H10));
		assertEquals(5, result.numberOfTallies());

		RawTrafficData c = new RawTrafficData();
		c.header.T.TD = TallyDurationEnum.hr;
		// A 15-minute file and an hourly file are refused when combined with the flag set to true.
		assertThrows(Exception.class, () -> CombineChannels.operate(new RawTrafficData[] {quarters(), c}, true, null));
	}

	@Test
	void combineChannelsKeepsTheTallyDurationPastAFileWithoutOne() throws Exception {
		RawTrafficData vehicles = new RawTrafficData();
		vehicles.header.S.addChannel(1);
		vehicles.addObservation(vehicles.header.VV.create(1, H10));

		// The vehicle-only file never sets a tally duration, so the result keeps the 15-minute
		// duration of the first file.
		RawTrafficData result = CombineChannels.operate(new RawTrafficData[] {quarters(), vehicles}, false, null);

		assertEquals(TallyDurationEnum.m15, result.header.T.TD);
	}

	@Test
	void combineChannelsByDirectionKeepsStationEvents() throws Exception {
		RawTrafficData a = new RawTrafficData(), b = new RawTrafficData();
		a.header.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		b.header.S.addChannel(4, ChannelDirEnum.n.getCode(), 1);
		MonitoringEventRec closure = new MonitoringEventRec();
		closure.setTime(H10);
		b.addMonitoringEvent(closure);
		CombineChannels op = new CombineChannels();
		// In directionlanes mode, the two northbound lane 1 channels from separate files become
		// one channel.
		op.options.mode = CombineChannels.CombineChannelsMode.directionlanes;

		RawTrafficData result = op.operate(new MultipleRawTrafficDataLoaderArray(new RawTrafficDataPlusFilename[] {
				new RawTrafficDataPlusFilename(a, "S1_20210607_1000_1.txt"), new RawTrafficDataPlusFilename(b, "S1_20210607_1000_2.txt")}));

		assertEquals(1, result.header.getNumberOfChannels());
		// The event was added with no channel set, and it comes through the merge with channel ID
		// 0.
		assertEquals(0, result.monitoringevents().iterator().next().channelID);
	}

	@Test
	void volumeSplitFoldsIntoTheHeavierDirection() throws Exception {
		RawTrafficData data = quarters();
		ComputeVolSplit split = new ComputeVolSplit();
		split.operate(data);
		// Channel 1 carries 10 + 20 = 30 of the 40 vehicles, so the split is 30 / 40 = 0.75, the
		// heavier direction's share.
		assertEquals(30.0 / 40.0, split.getResult(), 1e-9);
		List<TalliesInPeriod> periods = data.toTalliesByPeriod();
		// The periods hold the same tally objects as data, so zeroing channel 1 here changes what
		// the second run sees. Channel 2 then carries everything, and the split is 1.0.
		for (TalliesInPeriod p : periods) p.getTallyRec(1).trafficmonitoring.totalMotorized = 0;
		split.operate(data);
		assertEquals(1.0, split.getResult(), 1e-9);
	}
}
