/*
 * Axis interval that holds a point in time as epoch milliseconds. Its accessors split that instant
 * into calendar fields, each using a fresh calendar that RawFmtUtils creates for the instant.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AxisTimeInterval extends AxisInterval {

	protected AxisTimeInterval(Number value, int intervalID){
		super(value, intervalID);
	}

	/**
	 * Access to single time components; the month is zero-based
	 */
	public int[] getYMD_HM(){
		final int[] result = new int[5];
		final GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(super.getValue().longValue());
		result[0] = gc.get(Calendar.YEAR);
		result[1] = gc.get(Calendar.MONTH);
		result[2] = gc.get(Calendar.DAY_OF_MONTH);
		result[3] = gc.get(Calendar.HOUR_OF_DAY);
		result[4] = gc.get(Calendar.MINUTE);
		return result;
	}

	/**
	 * Returns the year, the zero-based month and the day of month. For example, 5 May gives a
	 * month of 4, and formatDate adds the one back.
	 */
	public int[] getYMD(){
		final int[] result = new int[3];
		final GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(super.getValue().longValue());
		result[0] = gc.get(Calendar.YEAR);
		result[1] = gc.get(Calendar.MONTH);
		result[2] = gc.get(Calendar.DAY_OF_MONTH);
		return result;
	}

	/**
	 * Access to hour of day and minute
	 */
	public int[] getHM(){
		final int[] result = new int[2];
		final GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(super.getValue().longValue());
		result[0] = gc.get(Calendar.HOUR_OF_DAY);
		result[1] = gc.get(Calendar.MINUTE);
		return result;
	}

	public Date getDate(){
		return new Date(super.getValue().longValue());
	}
}
