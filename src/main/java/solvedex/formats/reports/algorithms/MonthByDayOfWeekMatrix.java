/*
 * Accumulates values into a 12 by 7 grid of months and weekdays. Cells that were never set stay
 * null, and total skips them.
 */
package solvedex.formats.reports.algorithms;

import java.util.Calendar;
import java.util.GregorianCalendar;

// Values indexed by month and day of week (Sunday = 0).
public class MonthByDayOfWeekMatrix {
    public final Number[][] data = new Number[12][7];

    public MonthByDayOfWeekMatrix(){
    }

    public void add(int month, int dowSunEq0, double value) {
        Number current = data[month][dowSunEq0];
        // The first value is stored as it is, and later values are summed as doubles.
        if (current == null)
            data[month][dowSunEq0] = value;
        else data[month][dowSunEq0] = current.doubleValue() + value;
    }

    public double total(){
        double result=0;
        for(int month=0; month<12;++month){
            for(int dowSunEq0=0; dowSunEq0<7; ++dowSunEq0){
                if( data[month][dowSunEq0] != null )
                    result+=data[month][dowSunEq0].doubleValue();
            }
        }
        return result;
    }

    public Number get(int month, int dowSunEq0){
        return data[month][dowSunEq0];
    }

    public Number get(GregorianCalendar gc){
        // Calendar months run from 0 to 11 and DAY_OF_WEEK from 1 for Sunday to 7, so subtracting
        // 1 gives the Sunday-zero column. The result may be null.
        return get(gc.get(Calendar.MONTH),gc.get(Calendar.DAY_OF_WEEK)-1);
    }
}
