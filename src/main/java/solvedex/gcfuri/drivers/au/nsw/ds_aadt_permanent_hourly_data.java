/*
 * Holds one day of hourly traffic counts for a station. The record has a year, month and day, 24
 * hourly slots, a daily total, a direction, a classification and holiday flags. getTime turns the
 * stored date into a calendar at midnight, or into epoch milliseconds at a given hour.
 */
package solvedex.gcfuri.drivers.au.nsw;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.GregorianCalendar;

public class ds_aadt_permanent_hourly_data {
    public final int[] yyyyMMdd = new int[3];
    /**
     * The slots are boxed Integers, so an hour with no value can stay null.
     */
    public final Integer[] hour = new Integer[24];
    public int daily_total;
    public final CardinalDirectionSequence direction = new CardinalDirectionSequence();
    public final ClassificationSequence classification = new ClassificationSequence();
    public boolean public_holiday;
    public boolean school_holiday;

    public GregorianCalendar getTime() {
        // The stored month counts from one and is reduced by one before the call. For example,
        // 2020, 3, 15 is passed as 2020, 2, 15 at hour 0.
        return RawFmtUtils.newGregorianCalendar(yyyyMMdd[0], yyyyMMdd[1]-1, yyyyMMdd[2], 0);
    }
    public long getTime(int h) {
        // Same date as getTime(), at hour h, returned as milliseconds.
        return RawFmtUtils.newGregorianCalendar(yyyyMMdd[0], yyyyMMdd[1]-1, yyyyMMdd[2], h).getTimeInMillis();        
    }
}
