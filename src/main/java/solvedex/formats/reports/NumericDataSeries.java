/*
 * Holds one series of numeric Y values with one slot per X-axis interval, where null means no
 * value yet. setValue, addValue and incValue fill the slots, and addValue accumulates onto what is
 * already there. sum and max summarize the slots, and ComputedStats stores statistic results keyed
 * by statistic ID.
 */
package solvedex.formats.reports;

import java.util.HashMap;
import java.util.Map;

public class NumericDataSeries
{
    /**
     * Keyed by the statistic's getID string, so a NumericDataStatistics object and its ID string
     * reach the same entry.
     */
    public static class ComputedStats 
    {
        private final Map<String,Number> computedStats = new HashMap<>();
        public void clear() { computedStats.clear(); }
        public void add(NumericDataStatistics stat, Number value)
        {
            _add(stat.getID(), value);
        }
        private void _add(String stat, Number value)
        {
            computedStats.put(stat, value);
        }
        public Number get(String stat)
        {
            return computedStats.get(stat);
        }

        public Number get(NumericDataStatistics stat)
        {
            return get(stat.getID());
        }
        
    }
    public final XAxisData X;
    public final Number[] yValues;
    public final ComputedStats computedStats = new ComputedStats();
    private final String key;
    private String title;
    public final int orderInData;
    
    public final int getSeriesID() { return orderInData; }
    public final UsageHints usage = new UsageHints();

    public final NumericReportData data;
    public NumericDataSeries(NumericReportData data, int orderInData, String key, String title, XAxisData xAxis)
    {
        this.data = data;
        this.orderInData = orderInData;
        this.key = key;
        this.title = title;
        this.X = xAxis;
        // The array length is fixed here from the X axis interval count and never changes.
        yValues = new Number[xAxis.numberOfIntervals()];
    }
    /**
     * NaN values and indexes past the end are silently ignored; a negative index is not checked
     * here and throws.
     */
    public void setValue(int xIntervalID, double yValue)
    {
        if (Double.isNaN(yValue))
            return;
        if (xIntervalID > yValues.length-1)
            return;
        yValues[xIntervalID] = yValue;
    }
    /**
     * Checks bounds before reading and returns false when out of range. An empty slot counts as 0,
     * so adding 2.0 to an empty slot and then 3.0 leaves 5.0.
     */
    public boolean addValue(int xIntervalID, double yValue)
    {
        double currentValue = 0.0;
        if (xIntervalID > yValues.length-1)
            return false;
        if (xIntervalID < 0)
            return false;
        if (yValues[xIntervalID] != null)
            currentValue = yValues[xIntervalID].doubleValue();
        setValue(xIntervalID, currentValue + yValue);
        return true;
    }
    public boolean incValue(int xIntervalID)
    {
        return addValue(xIntervalID, 1.0);
    }
    /**
     * Returns null for an empty slot; the index is not bounds-checked.
     */
    public Number getValue(int xIntervalID)
    {
        return yValues[xIntervalID];
    }
    public String getTitle()
    {
        return title;
    }
    protected void setTitle(String value)
    {
        this.title = value;
    }
    public final String getKey()
    {
        return this.key;
    }
    @Override
    public String toString()
    {
        return getKey() + " " + sum();
    }
    /**
     * Returns null rather than 0 when every slot is empty, so callers can tell missing data from a
     * zero total.
     */
    public Double sum()
    {
        int numValues = 0;
        double result = 0.0;
        for (int i = 0; i < this.yValues.length; i++)
            if (this.yValues[i] != null)
            {
                numValues++;
                result += this.yValues[i].doubleValue();
            }
        if (numValues == 0)
            return null;
        return result;
    }
    public Double max()
    {
        int numValues = 0;
        double result = 0.0;
        for (int i = 0; i < this.yValues.length; i++)
            if (this.yValues[i] != null)
            {
                numValues++;
                if (yValues[i].doubleValue() > result)
                    result = yValues[i].doubleValue();
            }
        if (numValues == 0)
            return null;
        return result;
    }
    public static class UsageHints
    {
        public boolean useInTable = true;
        public boolean useInChart = true;
        public void set(boolean intable, boolean inchart)
        {
            useInTable = intable;
            useInChart = inchart;
        }
    }
}
