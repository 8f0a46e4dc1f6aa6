/*
 * Collects timestamped values and returns them sorted from highest to lowest, each tagged with its
 * 0-based rank. Sorting and ranking happen lazily in get and are redone only after push or clear
 * mark the list unsorted.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class RankedDatedValues {
    
    private final ArrayList<RankedDatedValue> values = new ArrayList<>();
    private boolean sorted = false;

    public void push(long time, double value) {
        values.add(new RankedDatedValue(time, value));
        sorted = false;
    }

    public void clear() {
        sorted = false;
        values.clear();
    }

    public Collection<RankedDatedValue> get() {
        if ( !sorted) {
            Collections.sort(values);
            for ( int r = 0; r < values.size(); r++) {
                // Rank 0 is the largest value, and equal values keep their push order because
                // Collections.sort is stable.
                values.get(r).rank = r;
            }
            sorted = true;
        }
        // Returns the live list, so later pushes reorder it on the next get.
        return values;
    }

    static class RankedDatedValue implements Comparable<RankedDatedValue> {
        public final double value;
        public final long time;
        private int rank;

        private RankedDatedValue(long time, double value) {
            this.value = value;
            this.time = time;
        }

        public int getRank() {
            return rank;
        }
        public long getDate() {
            // Midnight of the value's day, in milliseconds.
            return RawFmtUtils.trimDay(time).getTimeInMillis();
        }

        public int getHour() {
            return RawFmtUtils.getHour(time);
        }

        @Override
        public int compareTo(RankedDatedValue other) {
            // The arguments are reversed to give descending order.
            return Double.compare(other.value, value);
        }
    }
}
