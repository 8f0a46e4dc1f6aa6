/*
 * Holds one calendar entry: the day as a count of days since 1 January 1970, plus flag fields that
 * read as true only when equal to 1.
 */
package solvedex.gcfuri.drivers.duckwell;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DWCalendarEntry {
	Number date,bseq,dtype,flow,pvr,checked,unchecked,coverage;

	public GregorianCalendar toCal() {
		GregorianCalendar result = RawFmtUtils.newGregorianCalendar(1970, Calendar.JANUARY, 1,0);
		// The day count is added to the 1970 January 1 start, so a date of 1 gives 2 January 1970
		// and 0 gives the start day itself.
		result.add(Calendar.DATE, date.intValue());
		return result;
	}
	boolean isPVR() {
		return pvr.intValue()==1;
	}
	boolean hasChecked() {
		return checked.intValue()==1;
	}
	boolean hasUnchecked() {
		return unchecked.intValue()==1;
	}
}
