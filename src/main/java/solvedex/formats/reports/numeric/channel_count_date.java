/*
 * Per-channel daily counts: reuses the hourly count's doInit and doCreate, but uses a daily axis
 * and truncates each tally start to its day, so every tally of a day sums into one interval.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleTallyRec;

public class channel_count_date extends channel_count_time {
	@Override
	protected AxisTimeData createAxisTimeData(RawTrafficData data) {
		return TimeStampedAxisInformation.createDailyAxis(data);//24 hrs
	}
	@Override
	protected long getTime(VehicleTallyRec vt) {
		return RawFmtUtils.trimDay(vt.getTimeActualStart()).getTimeInMillis();
	}
	

}
