package solvedex.formats.reports.numeric;

import solvedex.formats.reports.YAxisData;

/**
 * Collects values and sets a Y axis to run from the lowest to the highest of them.
 */
public class YAxisRangeFinder {

    /**
     * Starting at the extremes makes the first value both min and max.
     */
    private double min = Double.MAX_VALUE;
    private double max = -Double.MAX_VALUE;
    private boolean hasValue = false;

    public void addValue(double value) {
        min = Math.min(min, value);
        max = Math.max(max, value);
        hasValue = true;
    }

    /** leaves the axis unchanged when no value was added */
    public void setupRange(YAxisData Y) {
        // Without any value, min would be left above max.
        if (!hasValue) return;
        Y.setMinimum(min);
        Y.setMaximum(max);
    }
}
