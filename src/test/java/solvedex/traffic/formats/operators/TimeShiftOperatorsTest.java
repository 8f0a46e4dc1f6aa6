/*
 * Tests for the operators that move times: a change of station time zone, fixed shifts of tallies
 * or vehicles, and a shift of vehicles by whole years. station() builds one hourly tally at 10:00
 * and one vehicle at 10:20, with a range of one hour. Each test checks which records moved and
 * whether the range followed.
 */
package solvedex.traffic.formats.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

class TimeShiftOperatorsTest {

	private static final long H = RawFmtUtils.MSEC_IN_HOUR;
	private static final long H10 = RawFmtUtils.newGregorianCalendar(2021, 5, 7, 10).getTimeInMillis();

	/** station at UTC+10 with one hourly tally and one vehicle at 10:20 */
	private static RawTrafficData station() {
		RawTrafficData data = new RawTrafficData();
		// Zone hour 10, minute 0.
		data.header.S.SZ.set(10, 0);
		data.header.S.addChannel(1);
		data.header.T.TD = TallyDurationEnum.hr;
		data.addTally(data.header.T.create(1, 0, H10));
		data.header.VV.addField(VehicleFieldsEnum.vclass);
		data.addObservation(data.header.VV.create(1, H10 + 20 * 60000L));
		data.header.S.SR.set(H10, H10 + H);
		return data;
	}

	@Test
	void moveTimeZonesShiftsTalliesAndVehiclesByTheZoneDifference() throws Exception {
		RawTrafficData data = station();
		// Going from zone +10 to +8 moves every time by 8 - 10 = -2 hours, and the header's zone
		// is updated to 8.
		new MoveTimeZones(8).operate(data);

		assertEquals(H10 - 2 * H, data.getTally(0).getTime());
		assertEquals(H10 - 2 * H + 20 * 60000L, data._getVehicleRec(0).getTime());
		assertEquals(8, data.header.S.SZ.getHour());
	}

	@Test
	void shiftTallyTimesMovesTalliesAndRange() throws Exception {
		RawTrafficData data = station();
		// The argument is in hours. Tallies and the range move by -3 h, but the vehicle keeps its
		// 10:20 time.
		new ShiftTallyTimes(-3).operate(data);
		assertEquals(H10 - 3 * H, data.getTally(0).getTime());
		assertEquals(H10 - 3 * H, data.header.S.SR.getStartTime());
		assertEquals(H10 - 2 * H, data.header.S.SR.getEndTime());
		assertEquals(H10 + 20 * 60000L, data._getVehicleRec(0).getTime());
	}

	@Test
	void shiftVehicleTimesCanRebuildTheTallies() throws Exception {
		RawTrafficData data = station();
		// This argument is in milliseconds, so H shifts the vehicle by one hour.
		ShiftVehicleTimes shift = new ShiftVehicleTimes(H);
		// With recomputation on, the tallies are rebuilt from the moved vehicle, giving one hourly
		// tally at 11:00.
		shift.reComputeTallies = true;
		shift.operate(data);

		VehicleRec v = data._getVehicleRec(0);
		assertEquals(H10 + H + 20 * 60000L, v.getTime());
		assertEquals(1, data.numberOfTallies());
		VehicleTallyRec t = data.getTally(0);
		assertEquals(H10 + H, t.getTime());
		// The range start follows the moved vehicle's time (11:20), not the start of the hour.
		assertEquals(v.getTime(), data.header.S.SR.getStartTime());
	}

	@Test
	void shiftByYearKeepsTheCalendarDate() throws Exception {
		RawTrafficData data = new RawTrafficData();
		long leapDay = RawFmtUtils.newGregorianCalendar(2020, 1, 29, 7).getTimeInMillis();
		long newYear = RawFmtUtils.newGregorianCalendar(2020, 0, 1, 7).getTimeInMillis();
		data.addObservation(data.header.VV.create(1, leapDay));
		data.addObservation(data.header.VV.create(1, newYear));
		new ShiftVehiclesByYear(1).operate(data);

		// The calendar date is kept, not the elapsed milliseconds. Day 29 of the month has no
		// match in 2021 and becomes day 28, while day 1 of month 0 stays day 1.
		assertEquals(RawFmtUtils.newGregorianCalendar(2021, 1, 28, 7).getTimeInMillis(), data._getVehicleRec(0).getTime());
		assertEquals(RawFmtUtils.newGregorianCalendar(2021, 0, 1, 7).getTimeInMillis(), data._getVehicleRec(1).getTime());
	}
}
