/*
 * Builds a new RawTrafficData in result from data's header, with header.S.SR set to the start and
 * end of one calendar day. It keeps each tally, monitoring event and observation whose time the
 * new header's compareTo gives 0 for. Records are shared by reference, and each call replaces
 * result.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ExtractDay implements RawTrafficDataOperator
{
    private int year;
    private int month;
    private int day;

    public RawTrafficData result;

    public ExtractDay(GregorianCalendar gc)
    {
        this(gc.get(Calendar.YEAR),gc.get(Calendar.MONTH),gc.get(Calendar.DATE));
    }

    /**
     * Values are stored as given. The calendar constructor passes Calendar.MONTH (January = 0) and
     * Calendar.DATE.
     */
    public ExtractDay(int y, int m, int d)
    {
        year = y;
        month = m;
        day = d;
    }

    /**
     * Extract all records for a specific day.  Note that it will copy references to the records, it does *not* do a deep copy!
     */
    @Override
    public void operate(RawTrafficData data) throws Exception
    {
        result = data.copyFromHeader();
        GregorianCalendar gcFrom = RawFmtUtils.newGregorianCalendar(year,month,day,0);
        // Cloning keeps gcFrom fixed while gcTo moves forward. Adding one DATE rolls over months
        // and years, so 31 December becomes 1 January of the next year.
        GregorianCalendar gcTo = (GregorianCalendar)gcFrom.clone();
        gcTo.add(Calendar.DATE,1);
        result.header.S.SR.set(gcFrom.getTimeInMillis(),gcTo.getTimeInMillis());
        for (VehicleTallyRec tally : data.tallies())
        {
            // The filter depends on the header set just above, so that set must come before these
            // loops.
            if (result.header.compareTo(tally.getTime()) == 0)
                result.addTally(tally);
        }
        for (MonitoringEventRec event : data.monitoringevents())
        {
            if (result.header.compareTo(event.getTime()) == 0)
                result.addMonitoringEvent(event);
        }
        for (VehicleRec veh : data.observations())
        {
            if (result.header.compareTo(veh.getTime()) == 0)
                result.addObservation(veh);
        }
    }
}
