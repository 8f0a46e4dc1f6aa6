/*
 * Checks the arithmetic of TallyDurationEnum over calendar times: trimming a time to the start of
 * its period, numbering sub-periods within an hour, counting whole periods between two dates and
 * stepping forward one period. It also checks the declaration order of the constants and parsing
 * from text or from minutes.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class TallyDurationEnumTest {

	/**
	 * Builds a time from a year, a 0-based month, day, hour and minute, with seconds left at zero.
	 */
	private static long at(int year, int monthJanEq0, int day, int hour, int minute) {
		return RawFmtUtils.newGregorianCalendar(year, monthJanEq0, day, hour).getTimeInMillis() + minute * 60000L;
	}

	@Test
	void trimFindsTheStartOfThePeriod() {
		// 10:47:30 on 17 May 2021.
		long t = at(2021, 4, 17, 10, 47) + 30000;
		assertEquals(at(2021, 4, 17, 10, 45), TallyDurationEnum.m15.trim(t).getTimeInMillis());
		// Five-minute periods also trim to 10:45, since 45 is the largest multiple of 5 not after
		// minute 47.
		assertEquals(at(2021, 4, 17, 10, 45), TallyDurationEnum.m5.trim(t).getTimeInMillis());
		assertEquals(at(2021, 4, 17, 10, 0), TallyDurationEnum.hr.trim(t).getTimeInMillis());
		// A monthly period trims to midnight on the 1st.
		assertEquals(at(2021, 4, 1, 0, 0), TallyDurationEnum.month.trim(t).getTimeInMillis());
	}

	@Test
	void subPeriodsAndPeriodsPerHour() {
		// Sub-periods are numbered from 1. Minute 44 falls in 44 / 15 = 2, plus 1, so 3. For
		// five-minute periods, minute 59 gives 11 + 1 = 12. Hourly tallies give 0.
		assertEquals(1, TallyDurationEnum.m15.getHourlySubPeriod(0));
		assertEquals(3, TallyDurationEnum.m15.getHourlySubPeriod(44));
		assertEquals(12, TallyDurationEnum.m5.getHourlySubPeriod(59));
		assertEquals(0, TallyDurationEnum.hr.getHourlySubPeriod(30));
		assertEquals(4, TallyDurationEnum.m15.periodsPerHour());
		assertEquals(1, TallyDurationEnum.hr.periodsPerHour());
		// Durations of a day or longer, and off, have no periods per hour, so they give 0.
		assertEquals(0, TallyDurationEnum.day.periodsPerHour());
		assertEquals(0, TallyDurationEnum.off.periodsPerHour());
	}

	@Test
	void diffCountsWholeCalendarPeriods() {
		GregorianCalendar nov = RawFmtUtils.newGregorianCalendar(2020, 10, 1, 0);
		GregorianCalendar feb = RawFmtUtils.newGregorianCalendar(2021, 1, 1, 0);
		// 1 November 2020 to 1 February 2021 is 3 months, and 30 + 31 + 31 = 92 days.
		assertEquals(3, TallyDurationEnum.month.diff(nov, feb));
		assertEquals(92, TallyDurationEnum.day.diff(nov, feb));
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(2021, 0, 31, 0);
		// Stepping one month from 31 January lands on 28 February, the last day of that month,
		// rather than rolling into March.
		TallyDurationEnum.month.inc(gc);
		assertEquals(RawFmtUtils.newGregorianCalendar(2021, 1, 28, 0).getTimeInMillis(), gc.getTimeInMillis());
	}

	@Test
	void orderRunsFromOffToYear() {
		// The test fixes the declaration order of the constants, so reordering them fails it.
		assertTrue(TallyDurationEnum.off.ordinal() < TallyDurationEnum.m1.ordinal());
		assertTrue(TallyDurationEnum.m15.ordinal() < TallyDurationEnum.hr.ordinal());
		assertTrue(TallyDurationEnum.hr.ordinal() < TallyDurationEnum.day.ordinal());
		assertTrue(TallyDurationEnum.month.ordinal() < TallyDurationEnum.year.ordinal());
	}

	@Test
	void fromStringAndFromMinutes() {
		// Text is trimmed and case-insensitive. Both the word "hour" and a bare minute count such
		// as "5" are accepted.
		assertEquals(TallyDurationEnum.m15, TallyDurationEnum.fromString(" M15 "));
		assertEquals(TallyDurationEnum.hr, TallyDurationEnum.fromString("hour"));
		assertEquals(TallyDurationEnum.m5, TallyDurationEnum.fromString("5"));
		assertEquals(TallyDurationEnum.day, TallyDurationEnum.fromMinutes(1440));
		assertThrows(IllegalArgumentException.class, () -> TallyDurationEnum.fromString("fortnight"));
		// Seven minutes matches no defined duration, so it is refused.
		assertThrows(IllegalArgumentException.class, () -> TallyDurationEnum.fromMinutes(7));
	}
}
