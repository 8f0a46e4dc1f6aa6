/*
 * Holds one time span as two epoch-millisecond values, start and end, where a stored 0 means that
 * end is unset. update widens the span to take in a time, set assigns both ends, and
 * getWidestSpread folds many spans into one by feeding their set ends through the same widening
 * checks. The duration, month, year and matching queries first require both ends set with end not
 * before start, and otherwise return 0, -1 or false. The hour counters step a calendar one hour at
 * a time from the start up to the end. Instances sort by start, then by end.
 */
package solvedex.traffic.formats;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.LongPredicate;

public class Timeframe implements Comparable<Timeframe>, TimedObject {
    public long ID;
    /**
     * Slot 0 is the start and slot 1 is the end; because 0 counts as unset, a span that starts
     * exactly at the epoch reads as having no start.
     */
    private final long [] SR = new long[2];
    /** Keep a simple description of this Timeframe */
    public String label;

    /**
     * The predicate reads this timeframe on every test call, so later changes to start or end
     * change its answers.
     */
    public LongPredicate createIsBetweenLongPredicate() {
        return new IsBetween(this);
    }
    
    static class IsBetween implements LongPredicate {
        private final Timeframe tf;
        
        IsBetween(Timeframe tf) { this.tf = tf; }
        
        @Override
        public boolean test(long value) {
            return tf.isBetween(value);
        }
        
    }

    /**
     * Widens the span to include time. For example, with a span of 100..200, update(50) moves the
     * start to 50 and update(300) moves the end to 300; on an unset span the first call sets both
     * ends to the same time.
     */
    public void update(long time) {
        conditionallyUpdateStartTime(time);
        conditionallyUpdateEndTime(time);
    }

    private void conditionallyUpdateStartTime(long time) {
        // The unset check lets the first value in even when it is larger than the stored 0.
        if (time < this.SR[0] || !hasStartTime()) {
            setStartTime(time);
        }
    }

    private void conditionallyUpdateEndTime(long time) {
        // An unset end is stored as 0, so without the unset check a negative time would fail the
        // greater-than test and never be stored.
        if (time > this.SR[1] || !hasEndTime()) {
            setEndTime(time);
        }
    }

    public void set(long start, long end) {
        setStartTime(start);
        setEndTime(end);
    }

    public boolean isSet() {
        return hasStartTime() || hasEndTime();
    }

    /**
     * Equal ends count as complete, giving a zero duration.
     */
    public boolean isCompletelySet() {
        return hasStartTime() && hasEndTime()
                && this.SR[1] >= this.SR[0];
    }

    /**
     * Copies only start and end; ID and label keep their own values.
     */
    public final void copyFrom(Timeframe other) {
        for (int idx=0; idx<other.SR.length; idx++) {
            this.SR[idx] = other.SR[idx];
        }
    }

    /**
     * Both bounds are inclusive, and an unset end gives false even for a value above the start.
     */
    public boolean isBetween(long value) {
        if (!hasStartTime()) {
            return false;
        }
        if (value < this.SR[0]) {
            return false;
        }
        if (!hasEndTime()) {
            return false;
        }
        if (value > this.SR[1]) {
            return false;
        }
        return true;
    }

    /**
     * The two extreme long values are refused with false and leave the old start in place.
     */
    public boolean setStartTime(long value) {
        if (value == Long.MAX_VALUE
                || value == Long.MIN_VALUE) {
            return false;
        }
        this.SR[0] = value;
        return true;
    }

    /**
     * TimedObject callers see the start time as this object's time.
     */
    @Override
    public long getTime() { return getStartTime(); }

    public long getStartTime() { return this.SR[0]; }
    public boolean hasStartTime() { return this.SR[0] != 0; }

    public boolean setEndTime(long value) {
        if (value == Long.MAX_VALUE
                || value == Long.MIN_VALUE) {
            return false;
        }
        this.SR[1] = value;
        return true;
    }
    public long getEndTime() { return this.SR[1]; }
    public boolean hasEndTime() { return this.SR[1] != 0; }

    /**
     * Result is in milliseconds, and 0 when the span is incomplete or reversed.
     */
    public long getDuration() {
        if (isCompletelySet()) {
            return getEndTime() - getStartTime();
        } else {
            return 0;
        }
    }
    
    /**
     * Integer division truncates, so 90,000 ms gives 90 seconds but only 1 minute.
     */
    public long getDurationSeconds() { return getDuration() / 1000L; }
    public long getDurationMinutes() { return getDuration() / 60000L; }
    public long getDurationHours() { return getDuration() / RawFmtUtils.MSEC_IN_HOUR; }

    /**
     * Counts the hours of this timeframe that fall on the given day of week.
     *
     * @param DOWSunEq0 day of week, 0 being Sunday
     * @return number of hours on that day of week
     */
    public long getDurationHoursInWeekday(int DOWSunEq0) {
        if (!isCompletelySet())
            return 0;
        // Calendar.DAY_OF_WEEK numbers Sunday as 1, so Sunday given as 0 becomes 1.
        int DOWSunEq1 = DOWSunEq0+1;
        long result = 0;
        GregorianCalendar gc = RawFmtUtils.trimHour(getStartTime());
        // Each one-hour step that is still before the end counts once when its weekday matches;
        // the end itself is never counted.
        while (gc.getTimeInMillis() < getEndTime()) {
            if (gc.get(Calendar.DAY_OF_WEEK) == DOWSunEq1)
                result++;
            gc.add(Calendar.HOUR_OF_DAY, 1);
        }
        return result;
    }
    
    /**
     * Counts the hours of this timeframe that fall on the given hour of day.
     *
     * @param HOD hour of day
     * @return number of matching hours
     */
    public long getDurationHoursInHOD(int HOD) {
        if (!isCompletelySet())
            return 0;
        long result = 0;
        GregorianCalendar gc = RawFmtUtils.trimHour(getStartTime());
        while (gc.getTimeInMillis() < getEndTime()) {
            if (gc.get(Calendar.HOUR_OF_DAY) == HOD)
                result++;
            gc.add(Calendar.HOUR_OF_DAY, 1);
        }
        return result;
    }

    public long getDurationDays() {
        if (!isCompletelySet())
            return 0;
        // Whole days come from a fixed millisecond constant, truncated.
        return getDuration() / RawFmtUtils.MSEC_IN_DAY;
    }

    public long getDurationWeeks() {
        if (!isCompletelySet())
            return 0;
        return getDuration() / (7*RawFmtUtils.MSEC_IN_DAY);
    }

    public long getDurationMonths() {
        if (!isCompletelySet())
            return 0;
        GregorianCalendar gc1 = RawFmtUtils.newGregorianCalendar(getStartTime());
        // Months become a single running count, year*12+month, so the difference counts month
        // boundaries crossed: Jan 31 to Feb 1 gives 1.
        int months1 = gc1.get(GregorianCalendar.YEAR) * 12 + gc1.get(GregorianCalendar.MONTH);
        GregorianCalendar gc2 = RawFmtUtils.newGregorianCalendar(getEndTime());
        int months2 = gc2.get(GregorianCalendar.YEAR) * 12 + gc2.get(GregorianCalendar.MONTH);
        return months2 - months1;
    }

    public long getDurationYears() {
        if (!isCompletelySet())
            return 0;
        GregorianCalendar gc1 = RawFmtUtils.newGregorianCalendar(getStartTime());
        int year1 = gc1.get(GregorianCalendar.YEAR);
        GregorianCalendar gc2 = RawFmtUtils.newGregorianCalendar(getEndTime());
        int year2 = gc2.get(GregorianCalendar.YEAR);
        // Counts year boundaries crossed, so Dec 31 to Jan 1 gives 1.
        return year2 - year1;
    }

    /**
     * 
     * @param time
     * @return 1 if this.startTime is greater than the specified time,
     * 0 if the specified time is between start (inclusive) and end (exclusive)
     * and -1 if this.endTime is less than or equal to the specified time.
     */
    public int compareTo(long time) {
        // Unlike isBetween, the end is exclusive here and the set checks are skipped; with an
        // unset end stored as 0, any time at or after the start and at or above 0 gives -1.
        if (time < SR[0])
            return 1;
        if (time >= SR[1])
            return -1;
        return 0;
    }

    public boolean matchesDuration(TallyDurationEnum TD, int numberOfDurations) {
        if (!isCompletelySet())
            return false;
        // The start must already sit on a boundary of TD, or the span cannot match.
        long trimmedStartTime = TD.trim(getStartTime()).getTimeInMillis();
        if (trimmedStartTime != getStartTime())
            return false;
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(getStartTime());
        // Adding numberOfDurations units of TD to the start must land exactly on the end.
        TD.add(gc, numberOfDurations);
        return getEndTime() == gc.getTimeInMillis();
    }
    
    /**
     * Determines if this timeframe represents an exact duration, e.g. is it
     * one DAY long. This helper calls to the TallyDurationEnum's diff method
     * to do its magic.
     *
     * @param TD
     * @return -1 if the timeframe is not an exact necessary duration.
     */
    public int getPreciseDurations(TallyDurationEnum TD) {
        if (!isCompletelySet())
            return -1;
        GregorianCalendar trimmedStartTime = TD.trim(getStartTime());
        if (trimmedStartTime.getTimeInMillis() != getStartTime())
            return -1;        
        GregorianCalendar trimmedEndTime = TD.trim(getEndTime());
        if (trimmedEndTime.getTimeInMillis() != getEndTime())
            return -1;
        // Both ends are checked for alignment first, so diff only ever sees exact TD boundaries;
        // its long result is narrowed to int.
        long result = TD.diff(trimmedStartTime, trimmedEndTime);
        return (int) result;
    }
    
    @Override
    public int compareTo(Timeframe o) {
        int result = Long.compare(this.getStartTime(), o.getStartTime());
        if (result != 0)
            return result;
        return Long.compare(this.getEndTime(), o.getEndTime());
    }
    
    public static Timeframe getWidestSpread(Iterable<Timeframe> inputs) {
        // The result starts unset, so the first set value from the inputs is always taken. Starts
        // and ends are tracked separately, so the earliest start and the latest end may come from
        // different inputs; an empty input gives an unset timeframe.
        Timeframe result = new Timeframe();
        for (Timeframe tf : inputs) {
            if (tf.hasStartTime())
                result.conditionallyUpdateStartTime(tf.getStartTime());
            if (tf.hasEndTime())
                result.conditionallyUpdateEndTime(tf.getEndTime());
        }
        return result;
    }
}
