/*
 * Holds an inclusive range that can be tested against, widened by values or by other ranges, or
 * overwritten.
 */
package solvedex.formats.reports.algorithms;

import java.util.function.DoublePredicate;

public class MinMaxDouble implements DoublePredicate {
    public double min;
    public double max;

    public MinMaxDouble(double mn, double mx) {
        set(mn, mx);
    }

    @Override
    public boolean test(double kph) {
        // Bounds are inclusive, so a value equal to min or max passes.
        if (kph < min)
            return false;
        if (kph > max)
            return false;
        return true;
    }

    /**
     * Only ever widens the range. Starting from an inverted range such as MAX_VALUE to -MAX_VALUE,
     * the first value sets both ends.
     */
    public void expand(double value) {
        if (value < min)
            min = value;
        if (value > max)
            max = value;
    }

    public void setFrom(MinMaxDouble other) {
        set(other.min, other.max);
    }

    public void expand(MinMaxDouble other) {
        if (other.min < min)
            min = other.min;
        if (other.max > max)
            max = other.max;
    }

    public void set(double mn, double mx) {
        this.min = mn;
        this.max = mx;
    }

    public double getSpread() {
        return max - min;
    }
}
