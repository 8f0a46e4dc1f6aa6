/*
 * Groups hourly traffic volumes by the start of their hour, and each hour's bucket can hold an NE
 * count and an SW count. get finds or creates the bucket for a timestamp, and addHourly adds
 * volume into one direction's HourlyCount. NE and SW list each direction's counts sorted by hour,
 * and each HourlyCount scales its raw volume by factor.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectionalCounts
{
    /**
     * Keyed by the millisecond time of the hour start from RawFmtUtils.trimHour. Entries are added
     * here and never removed.
     */
    private final Map<Long,BiDirectionalHourlyCount> counts_byhour = new HashMap<Long,BiDirectionalHourlyCount>();

    public static class BiDirectionalHourlyCount
    {
        final GregorianCalendar hour;
        final long day;
        public HourlyCount NE;
        public HourlyCount SW;

        public boolean hasNE()
        {
            return NE != null;
        }
        public boolean hasSW()
        {
            return SW != null;
        }
        public boolean hasBothDirections()
        {
            return hasNE() && hasSW();
        }
        public BiDirectionalHourlyCount(long time)
        {
            hour = RawFmtUtils.trimHour(time);
            GregorianCalendar dy = RawFmtUtils.trimDay(time);
            day = dy.getTimeInMillis();
        }

        /**
         * True selects NE and false selects SW. That direction's count is created on first use,
         * and the value is added to rawHourVolume only.
         */
        public void addHourly(boolean NE_or_SW,double value)
        {
            if (NE_or_SW)
            {
                if (NE == null)
                    NE = new HourlyCount(true,day,hour);
                NE.rawHourVolume += value;
            }
            else
            {
                if (SW == null)
                    SW = new HourlyCount(false,day,hour);
                SW.rawHourVolume += value;
            }
        }
        /**
         * Creates both directions even when a value is 0, so hasBothDirections is true afterwards.
         */
        public void addHourly(double NEvalue, double SWvalue)
        {
            addHourly(true,NEvalue);
            addHourly(false,SWvalue);
        }
        public String toString()
        {
            StringBuilder result = new StringBuilder();
            // The SW text starts with a space, so a bucket with only SW prints a leading space and
            // an empty bucket prints nothing.
            if (hasNE())
                result.append("N/E = " + NE.toString());
            if (hasSW())
                result.append(" S/W = " + SW.toString());
            return result.toString();
        }
    }

    public static class HourlyCount implements Comparable<HourlyCount>
    {
        final boolean NE_or_SW;
        final int month;
        final int dayOfWeek;
        final int hour;
        final long day;
        private GregorianCalendar gcHour;
        public double rawHourVolume;
        public double rawHourTrucks;
        public double sdfactor;
        public double acfactor;

        /**
         * Private, so counts are created only by addHourly. month is Calendar.MONTH (January = 0)
         * and dayOfWeek is the Calendar constant (Sunday = 1).
         */
        private HourlyCount(boolean NE_or_SW,long day, GregorianCalendar hr)
        {
            this.NE_or_SW = NE_or_SW;
            this.day = day;
            this.month = hr.get(Calendar.MONTH);
            this.dayOfWeek = hr.get(Calendar.DAY_OF_WEEK);
            this.hour = hr.get(Calendar.HOUR_OF_DAY);
            this.gcHour = hr;
        }

        /**
         * An acfactor of 0 is treated as absent. sdfactor 1.2 with acfactor 0 gives 1.2, and with
         * acfactor 0.9 gives 1.08. Both start at 0, so factor is 0 until sdfactor is set.
         */
        public double factor()
        {
            return (acfactor != 0) ? acfactor * sdfactor : sdfactor;
        }
        /**
         * For example, a raw volume of 100 with factor 1.08 gives 108.
         */
        public double factoredHourVolume()
        {
            return factor() * rawHourVolume;
        }

        @Override
        public int compareTo(HourlyCount o)
        {
            return gcHour.compareTo(o.gcHour);
        }

        public String toString()
        {
            return month + "/" + dayOfWeek + "/" + hour + " " + rawHourVolume + " (" + factor() + ")";
        }
    }

    /**
     * Times in the same hour share one bucket: 10:05 and 10:55 both use the 10:00 key.
     */
    public BiDirectionalHourlyCount get(long time)
    {
        GregorianCalendar hr = RawFmtUtils.trimHour(time);
        BiDirectionalHourlyCount result = counts_byhour.get(hr.getTimeInMillis());
        if (result == null)
        {
            result = new BiDirectionalHourlyCount(time);
            counts_byhour.put(hr.getTimeInMillis(),result);
        }
        return result;
    }

    public List<HourlyCount> NE()
    {
        ArrayList<HourlyCount> result = new ArrayList<HourlyCount>();
        for (BiDirectionalHourlyCount c : counts_byhour.values())
        {
            if (c.hasNE())
                result.add(c.NE);
        }
        // HashMap values come in no set order, so sorting by hour gives chronological output. SW
        // does the same.
        Collections.sort(result);
        return result;
    }
    public final List<HourlyCount> SW()
    {
        ArrayList<HourlyCount> result = new ArrayList<HourlyCount>();
        for (BiDirectionalHourlyCount c : counts_byhour.values())
        {
            if (c.hasSW())
                result.add(c.SW);
        }
        Collections.sort(result);
        return result;
    }


}
