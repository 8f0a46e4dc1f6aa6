/*
 * Checks how tallies in a RawTrafficData get their times from the tally duration, and how they are
 * sorted and grouped into periods. It also covers summing one tally into another and copying the
 * header without the body. Tallies are built with header.T.create from a channel, a sub-period and
 * a time, and the duration in header.T.TD decides how those combine.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RawTrafficDataTest {

	/**
	 * 10:00 on 31 January 2021; months are counted from 0.
	 */
	private static final long H10 = RawFmtUtils.newGregorianCalendar(2021, 0, 31, 10).getTimeInMillis();
	private static final long MIN = 60000L;

	@Test
	void subHourTallyTimesComeFromItsHourAndPeriod() {
		RawTrafficData data = new RawTrafficData();
		data.header.T.TD = TallyDurationEnum.m15;
		// The time is cut to its hour and the sub-period picks the quarter. Sub-period 3 starts at
		// 10:00 + (3 - 1) × 15 = 10:30 and ends at 10:45, even though 10:35 was passed.
		VehicleTallyRec t = data.header.T.create(1, 3, H10 + 35 * MIN);
		assertEquals(H10, t.getTime());
		assertEquals(H10 + 30 * MIN, t.getTimeActualStart());
		assertEquals(H10 + 45 * MIN, t.getTimeActualEnd());
		assertFalse(t.isFullHour());

		data.header.T.TD = TallyDurationEnum.month;
		// With a monthly duration and sub-period 0, the tally covers the whole period and ends at
		// the start of the next month, 1 March.
		VehicleTallyRec m = data.header.T.create(1, 0, RawFmtUtils.newGregorianCalendar(2021, 1, 1, 0).getTimeInMillis());
		assertTrue(m.isFullHour());
		assertEquals(RawFmtUtils.newGregorianCalendar(2021, 2, 1, 0).getTimeInMillis(), m.getTimeActualEnd());
	}

	@Test
	void tallySortingAndGroupingByPeriod() {
		RawTrafficData data = new RawTrafficData();
		data.header.T.TD = TallyDurationEnum.m15;
		VehicleTallyRec p2ch2 = data.header.T.create(2, 2, H10);
		VehicleTallyRec p1ch2 = data.header.T.create(2, 1, H10);
		VehicleTallyRec p2ch1 = data.header.T.create(1, 2, H10);
		data.addTallies(List.of(p2ch2, p1ch2, p2ch1));

		// Tallies sort by period first, then by channel. This gives period 1 channel 2, period 2
		// channel 1, period 2 channel 2.
		data.sortTallies();
		assertEquals(List.of(p1ch2, p2ch1, p2ch2), data.tallies());
		// The last tally is the one in the latest period on the highest channel.
		assertEquals(p2ch2, data.getLastTally());

		// The two sub-periods make two groups. The second starts at 10:15 and has the ID "2".
		List<TalliesInPeriod> periods = data.toTalliesByPeriod();
		assertEquals(2, periods.size());
		assertEquals(H10 + 15 * MIN, periods.get(1).getTallyActualStart());
		assertEquals("2", periods.get(1).getPeriodID());
		assertEquals(p2ch1, periods.get(1).getTallyRec(1));
		// Channel 1 has no tally in the first period, so the lookup gives null.
		assertNull(periods.get(0).getTallyRec(1));

		// The station range runs from the start of the earliest tally, 10:00, to the end of the
		// latest one, 10:30.
		data.setStationStartStopFromTallies(false);
		assertEquals(H10, data.header.S.SR.getStartTime());
		assertEquals(H10 + 30 * MIN, data.header.S.SR.getEndTime());
	}

	@Test
	void addToTotalsSumsCountsAndLeavesOtherFields() {
		RawTrafficData data = new RawTrafficData();
		data.header.T.TD = TallyDurationEnum.hr;
		data.header.T.TC.setAll(null, 2, 1);
		VehicleTallyRec a = data.header.T.create(1, 0, H10);
		VehicleTallyRec b = data.header.T.create(1, 0, H10 + 60 * MIN);
		a.trafficmonitoring.totalMotorized = 3;
		a.trafficmonitoring.speed.sumKph = 150;
		a.trafficmonitoring.speed.count = 3;
		a.trafficmonitoring.aadt = 1000;
		a.countsVehType.set(1, 3);
		b.trafficmonitoring.totalMotorized = 1;
		b.trafficmonitoring.speed.sumKph = 90;
		b.trafficmonitoring.speed.count = 1;
		b.trafficmonitoring.aadt = 2000;
		b.initCountsVehType(new double[] {0, 0, 1, 4});

		// Counts add and speed is recomputed from the summed totals: motorized 3 + 1 = 4, speed
		// (150 + 90) / (3 + 1) = 60. AADT keeps a's value 1000. The class counts grow to b's four
		// slots, so slot 1 stays 3 and slot 3 becomes 4.
		a.addToTotals(b);
		assertEquals(4, a.trafficmonitoring.totalMotorized);
		assertEquals(60.0, a.trafficmonitoring.speed.averageKph, 1e-9);
		assertEquals(1000, a.trafficmonitoring.aadt);
		assertEquals(4, a.countsVehType.length);
		assertEquals(3, a.countsVehType.getInt(1));
		assertEquals(4, a.countsVehType.getInt(3));
	}

	@Test
	void copyFromHeaderIsAnIndependentHeaderWithoutBody() {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.T.TD = TallyDurationEnum.hr;
		data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		data.addTally(data.header.T.create(1, 0, H10));

		// The copy keeps the duration, fields and channels but no tallies.
		RawTrafficData copy = data.copyFromHeader();
		assertEquals(0, copy.numberOfTallies());
		assertEquals(TallyDurationEnum.hr, copy.header.T.TD);
		assertTrue(copy.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized));
		assertTrue(copy.header.S.hasChannel(1));
		// Setting the copy's range leaves the original's range unset, so the two headers do not
		// share this record.
		copy.header.S.SR.set(H10, H10 + 60 * MIN);
		assertFalse(data.header.S.SR.isSet());
	}
}
