/*
 * Holds a start year, month (January = 1), day, hour and minute in a five-slot array, and converts
 * between that array, a Calendar and a millisecond time. getTime is built from getStartDate, so
 * all five fields count when objects are ordered by time.
 */
package solvedex.traffic.formats;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimedFilename implements TimedObject {
	/**
	 * Slot order is year, month, day, hour, minute; every slot starts at zero.
	 */
	public final int[] startDateTime = new int[5];
	public GregorianCalendar getStartDate() {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar();
		gc.set(Calendar.YEAR,startDateTime[0]);
		// Calendar months count from 0, so a stored month of 1 becomes January.
		gc.set(Calendar.MONTH,startDateTime[1]-1);
		gc.set(Calendar.DAY_OF_MONTH,startDateTime[2]);
		gc.set(Calendar.HOUR_OF_DAY,startDateTime[3]);
		gc.set(Calendar.MINUTE,startDateTime[4]);
		// Seconds and milliseconds are cleared so the result depends only on the five stored
		// fields.
		gc.set(Calendar.SECOND,0);
		gc.set(Calendar.MILLISECOND,0);
		return gc;
}

	@Override
	public long getTime() { return getStartDate().getTimeInMillis(); }

	public GregorianCalendar getStartDateNoTime() {
		return RawFmtUtils.newGregorianCalendar(startDateTime[0],startDateTime[1]-1,startDateTime[2],0);
}

	public int getYear() { return startDateTime[0]; }
	public int getMonth() { return startDateTime[1]; }
	public int getDate() { return startDateTime[2]; }
	public int getHour() { return startDateTime[3]; }
	public int getMinute() { return startDateTime[4]; }

	/**
	 * True only while all five slots are zero, as they are before any setter runs.
	 */
	public boolean isTimeless() {
		return startDateTime[0] == 0 && startDateTime[1] == 0 && startDateTime[2] == 0 && startDateTime[3] == 0 && startDateTime[4] == 0;
	}

	public void setStartDate(Calendar gc) {
		startDateTime[0] = gc.get(Calendar.YEAR);
		// Adds one to turn Calendar's zero-based month back into the stored January = 1 form.
		startDateTime[1] = gc.get(Calendar.MONTH)+1;
		startDateTime[2] = gc.get(Calendar.DAY_OF_MONTH);
		startDateTime[3] = gc.get(Calendar.HOUR_OF_DAY);
		startDateTime[4] = gc.get(Calendar.MINUTE);
	}

	/**
	 * The hour and minute slots keep whatever values they held before.
	 */
	public void setYMD(int year, int monthJanEq1, int day) {
		startDateTime[0] = year;
		startDateTime[1] = monthJanEq1;
		startDateTime[2] = day;
	}

	/**
	 * This routine makes a correctly formatted ISO Date.
	 * @return Zero-Filled Year-Month-Date String from the provided TimedFilename object.
	 */
	public String toISODate() {
		StringBuilder result = new StringBuilder();
		result.append(getYear());
		result.append('-');
		// Month and day are padded to two digits but the year is not: year 5, month 3, day 7 gives
		// "5-03-07".
		if (getMonth() < 10) result.append('0');
		result.append(getMonth());
		result.append('-');
		if (getDate() < 10) result.append('0');
		result.append(getDate());
		return result.toString();
	}
}
