/*
 * Supplies the closure days for ComputeTMG2016AADT from closure-day monitoring events, grouped by
 * month. loadClosures builds the month sets, and getClosedDays and isClosed read them, so
 * loadClosures must run first.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.MonitoringEventType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

/**
 * Computes AODT. Closure days are taken from the closure day monitoring events.
 *
 */
public class ComputeAODT extends ComputeTMG2016AADT {

	//start times of the closure days, by month
	private HashSet<Long> [] closures_by_month;

	@Override
	protected void loadClosures(RawTrafficData data)
	{
		// Calendar.MONTH is 0-based, matching the array. Because each month is a set, several
		// events on the same day count as one closed day.
		closures_by_month = new HashSet[12];
		for (int month=0; month < 12; month++) {
			closures_by_month[month] = new HashSet<>();
		}

		List<MonitoringEventRec> events = data.getMonitoringEventsByType(MonitoringEventType.closureday);
		for (MonitoringEventRec closure : events){
			GregorianCalendar day = RawFmtUtils.trimDay(closure.getTime());
			closures_by_month[day.get(Calendar.MONTH)].add(day.getTimeInMillis());
		}
	}

	@Override
	protected int getClosedDays(int month) {
		return closures_by_month[month].size();
	}

	@Override
	protected boolean isClosed(GregorianCalendar cal) {
		GregorianCalendar day = RawFmtUtils.trimDay(cal.getTimeInMillis());
		// The month comes from cal itself, and the day start from trimming cal's time.
		return closures_by_month[cal.get(Calendar.MONTH)].contains(day.getTimeInMillis());
	}

}
