/*
 * Collects directional counts per day of week and hour, and derives hour totals and morning or
 * afternoon peaks from them. include is the only writer: it files each count under its day (1 =
 * Sunday) and time key, creating a BiDirVol the first time a key is seen and adding to it
 * afterwards. The hour-counting methods report how many distinct time keys each day holds, not
 * vehicle counts. The peak methods scan those entries for the largest total within one half of the
 * day.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.operators.BiDirVol;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntPredicate;

public class CountedHours {

    public CountedHours() {
        for (int d = 0; d < 7; d++) {
            eachdayHours[d] = new HashMap<>();
        }
    }

    /**
     * One map per day of week, with slot 0 for Sunday, and each entry holding the volumes summed
     * for one time key; the constructor fills every slot, so none is null.
     */
    final Map<Long, BiDirVol>[] eachdayHours = new Map[7];

    public void include(dow_motorized_hod.KeyTimeValues times, boolean isN_E, long count) {
        // dowSunEq1 must be 1..7, with 1 (Sunday) landing in slot 0; any other value throws
        // ArrayIndexOutOfBoundsException.
        Map<Long, BiDirVol> dayHours = eachdayHours[times.dowSunEq1 - 1];
        BiDirVol counts = dayHours.get(times.getTime());
        if ( counts == null) {
            counts = new BiDirVol(times.getTime());
            dayHours.put(counts.getTime(),counts);
        }
        counts.add(isN_E, count);
    }

    /** Counts the recorded hours on workdays */
    public int workdayHours(IntPredicate isWorkday) {
        int result = 0;
        for (int d = 0; d < 7; d++) {
            // The predicate receives 1-based days (1 = Sunday), which is the slot index plus one.
            if (isWorkday.test(d+1))
                result += eachdayHours[d].size();
        }
        return result;
    }

    /**
     * For a deterministic predicate this is the exact complement of workdayHours, so the two add
     * up to getTotalHours.
     */
    public int weekendHours(IntPredicate isWorkday) {
        int result = 0;
        for (int d = 0; d < 7; d++) {
            if (!isWorkday.test(d+1))
                result += eachdayHours[d].size();
        }
        return result;
    }

    public int anydayHours(int dowSunEq1) {
        return eachdayHours[dowSunEq1-1].size();
    }

    public int getTotalHours() {
        int result = 0;
        for (int d = 0; d < 7; d++) {
            result += eachdayHours[d].size();
        }
        return result;
    }

    public boolean isAM_or_PM(long time) {
        int hour = RawFmtUtils.getHour(time);
        // Hours 0 through 11 return true (AM), and 12 through 23 return false (PM).
        return hour <= 11;
    }


    public BiDirVol getPeakHour(boolean am_or_pm) {

        // Scans every day; on a tie the first entry met is kept, and within a day that order
        // follows HashMap iteration. Returns null when no hour falls in the requested half.
        BiDirVol result = null;
        for (int d = 0; d < 7; d++) {
            for (Map.Entry<Long, BiDirVol> e : eachdayHours[d].entrySet()) {
                boolean canUse = am_or_pm == isAM_or_PM(e.getKey());
                if ( canUse) {
                    if ( result == null) {
                        result = e.getValue();
                    } else {
                        double count = e.getValue().getTotal();
                        if (count > result.getTotal()) {
                            result = e.getValue();
                        }
                    }
                }
            }
        }
        return result;

    }

    /**
     * Same scan as above, restricted to a single day (1 = Sunday).
     */
    public BiDirVol getPeakHour(int dowSunEq1, boolean am_or_pm) {
        Map.Entry<Long, BiDirVol> result = null;
        for ( Map.Entry<Long, BiDirVol> e : eachdayHours[dowSunEq1-1].entrySet())
        {
            boolean canUse = am_or_pm == isAM_or_PM(e.getKey());
            if ( canUse) {
                if ( result == null) {
                    result = e;
                } else {
                    double count = e.getValue().getTotal();
                    if (count > result.getValue().getTotal()) {
                        result = e;
                    }
                }
            }
        }

        return result != null ? result.getValue() : null;
    }

    public double PEAK_Absolute(boolean am_or_pm) {
        BiDirVol e = getPeakHour(am_or_pm);
        // If no hour falls in the half, the result is 0 rather than null.
        if ( e == null) return 0;
        return e.getTotal();
    }

    public double PEAK_AvgDay(boolean am_or_pm) {
        // Averages each day's own peak over only the days that have an hour in the half, so empty
        // days don't lower the result. For example, a peak of 300 on Monday and 500 on Tuesday,
        // with no other data, gives 800 / 2 = 400.
        int numValidDays = 0;
        Double[] values = new Double[7];
        double sumDailyPeakValues = 0.0;
        for ( int d =0; d < 7; d++)
        {
            BiDirVol e = getPeakHour(d+1, am_or_pm);
            if ( e != null) {
                values[d] = e.getTotal();
                ++numValidDays;
                sumDailyPeakValues = sumDailyPeakValues + values[d];
            }
        }

        return (numValidDays > 0) ?  sumDailyPeakValues / numValidDays : 0.0;
    }



}
