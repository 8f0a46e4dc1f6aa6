/*
 * The integer form of an inclusive range, usable as an IntPredicate, whose bounds can be widened
 * or replaced.
 */
package solvedex.formats.reports.algorithms;

import java.util.function.IntPredicate;

public class MinMaxInteger implements IntPredicate {
    public int min;
    public int max;

    public MinMaxInteger(int mn, int mx) {
        set(mn, mx);
    }

    @Override
    public boolean test(int kph) {
        if (kph < min)
            return false;
        if (kph > max)
            return false;
        return true;
    }

    public void expand(int value) {
        if (value < min)
            min = value;
        if (value > max)
            max = value;
    }

    public void setFrom(MinMaxInteger other) {
        set(other.min, other.max);
    }

    public void set(int mn, int mx) {
        this.min = mn;
        this.max = mx;
    }

    /**
     * Gives 0 for a single-value range and a negative result for an inverted one.
     */
    public int getSpread() {
        return max - min;
    }
}
