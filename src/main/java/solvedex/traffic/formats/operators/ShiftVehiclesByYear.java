/*
 * Shifts observations and events by whole calendar years, so each record gets its own millisecond
 * shift instead of one fixed amount.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ShiftVehiclesByYear extends ShiftVehicleTimes {
    public final long adjustYears;
    
    public ShiftVehiclesByYear(long yearsToAdjust) {
        // The base class gets the year count only for its zero check, which still returns early
        // when yearsToAdjust is 0.
        super(yearsToAdjust);
        adjustYears = yearsToAdjust;
    }

    @Override
    protected long getShift(TimedObject o) {
        // The shift is the gap between the record's time and that time moved adjustYears years on
        // the calendar, so leap days are accounted for.
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(o.getTime());
        gc.add(Calendar.YEAR, (int)adjustYears);
        long timeShiftMili = gc.getTimeInMillis() - o.getTime();
        return timeShiftMili;
    }

}
