/*
 * Hourly variant of the daily speed report: it builds an hourly axis and trims each vehicle time
 * to its hour, so vehicle times line up with the axis keys.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TimedObject;

public class dirto_speedpct85_hour extends dirto_speedpct85_date {
    @Override
    protected AxisTimeData createAxis(RawTrafficData data) {
        return TimeStampedAxisInformation.createHourlyAxis(data);
    }

    @Override
    protected long trimTime(TimedObject t) {
        // Must match the hourly axis above, otherwise vehicles would not find their bucket and
        // would be dropped.
        return RawFmtUtils.trimHour(t.getTime()).getTimeInMillis();
    }
}
