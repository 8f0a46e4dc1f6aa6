/*
 * Checks the text helpers used to read and write raw traffic files: field splitting, the body
 * delimiter record, and tally and event date-times written in the body. It also checks calendar
 * helpers: trimming to the start of a period, day and month arithmetic, and minute-of-week
 * conversions.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class RawFmtUtilsTest {

	@Test
	void splitKeepsEmptyFields() {
		// Unlike String.split, the trailing separator still yields an empty last field, so the
		// field count stays the same however many trailing fields are blank.
		assertArrayEquals(new String[] {"a", "", "b", ""}, RawFmtUtils.split("a,,b,", ','));
		// Leading zeros are accepted, so "07" becomes 7.
		assertArrayEquals(new int[] {2020, 3, 7}, RawFmtUtils.splitInt("2020-3-07", '-'));
		// a header line goes to its record through split
		TxtFileBodyDelimiters fl = new TxtFileBodyDelimiters();
		// Each number is a character code. In order they set the date, field and part delimiters
		// checked below.
		fl.fromLine("45,59,124");
		assertEquals('-', fl.BODY_DATE);
		assertEquals(';', fl.BODY_FIELD);
		assertEquals('|', fl.BODY_PART);
	}

	@Test
	void bodyTimesWriteAndReadBack() {
		TxtFileBodyDelimiters fl = new TxtFileBodyDelimiters();
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(2007, 0, 2, 13);
		gc.set(Calendar.MINUTE, 5);
		gc.set(Calendar.SECOND, 9);
		gc.set(Calendar.MILLISECOND, 250);
		long t = gc.getTimeInMillis();
		assertEquals("2007/01/02,13", fl.formatBodyTallyDateTime(t));
		// Tally times keep only the hour, so reading back gives the hour start, not t with its 5
		// minutes 9.250 seconds.
		assertEquals(RawFmtUtils.trimHour(t).getTimeInMillis(), fl.parseBodyTallyDateTime("2007/01/02", "13"));
		String text = fl.formatBodyEventDateTime(t);
		assertEquals("2007/01/02,13:05:09.250", text);
		String[] dateTime = RawFmtUtils.split(text, ',');
		// Event times keep milliseconds, so formatting and parsing again returns exactly t.
		assertEquals(t, fl.parseBodyEventDateTime(dateTime[0], dateTime[1]));
	}

	@Test
	void calendarFieldsAndTrims() {
		long t = RawFmtUtils.parseUniversalDateTime23("2020-02-29 23:59:30.5");
		// The ".5" second fraction is dropped by this format.
		assertEquals("2020-02-29T23:59:30", RawFmtUtils.ISO8601_format(t));
		assertEquals(1, RawFmtUtils.getMonth(t)); // counted from 0
		// The test expects Calendar.SATURDAY for 29 February 2020.
		assertEquals(Calendar.SATURDAY, RawFmtUtils.getDOW(t));
		assertEquals(29, RawFmtUtils.daysInMonth(2020, 1));
		assertEquals("2020-02-01", RawFmtUtils.ISO8601_DATEONLY_format(RawFmtUtils.trimMonth(t).getTimeInMillis()));
		assertEquals("2020-01-01", RawFmtUtils.ISO8601_DATEONLY_format(RawFmtUtils.trimYear(t).getTimeInMillis()));
		// trimDay gives midnight at the start of 29 February. t + 60000 is 00:00:30 on 1 March,
		// one day later.
		assertEquals(1, RawFmtUtils.daysDifference(RawFmtUtils.trimDay(t).getTimeInMillis(), t + 60000));
	}

	@Test
	void timesOfDayAndWeek() {
		RawFmtUtils.HourMinPeriodOfDay p = RawFmtUtils.createHourMin(15);
		// The expected 23:55 is the end 00:10 less the 15 minutes, wrapping back past midnight.
		p.setEnd(0, 10);
		assertEquals("23:55", p.toHHmm());
		RawFmtUtils.DOWHourMin w = new RawFmtUtils.DOWHourMin();
		w.setFromMSecs(RawFmtUtils.newGregorianCalendar(2020, 2, 2, 7).getTimeInMillis()); // a Monday
		assertEquals(1, w.DOW);
		// Monday is day 1 and minutes count from Sunday 00:00, so 7:00 Monday is 1440 + 420 =
		// 1860.
		assertEquals(1440 + 7 * 60, w.toMinutes());
		RawFmtUtils.DOWHourMin back = new RawFmtUtils.DOWHourMin();
		// 1860 + 59 = 1919 minutes maps back to Monday, hour 7, minute 59.
		back.setFromMinutes(w.toMinutes() + 59);
		assertEquals(7, back.hour);
		assertEquals(59, back.minute);
	}

	@Test
	void faultsAreThrown() {
		TxtFileBodyDelimiters fl = new TxtFileBodyDelimiters();
		// Version 2 is refused with a message naming the FL version, and the delimiters stay at
		// their defaults afterwards.
		RuntimeException e = assertThrows(RuntimeException.class, () -> fl.setAsVersion(2));
		assertTrue(e.getMessage().contains("Invalid FL version"));
		assertTrue(fl.isDefault());
	}
}
