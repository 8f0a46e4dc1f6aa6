/*
 * Computes factors for a single series by dividing its average by either one interval's value or
 * the series sum, using the statistics in NumericDataStatisticEnum.
 */
package solvedex.formats.reports;

public class NumericDataStatistic_SeriesFactor
{
    private final NumericDataSeries series;
    public NumericDataStatistic_SeriesFactor(NumericDataSeries series)
    {
        this.series = series;
    }
    /**
     * The numerator is always the whole-series average, whatever xIntervalID is: with values 2, 4,
     * 6, the average 4 over slot value 2 gives 2.0.
     */
    public Number getXIntervalValue(ReportDisplayOptions opts, int xIntervalID)
    {
        Number allTotal = NumericDataStatisticEnum.average.getValue(series, opts);
        if (allTotal == null) return null;
        Number value = series.getValue(xIntervalID);
        if (value == null) return null;
        return allTotal.doubleValue() / value.doubleValue();
    }
    /**
     * With values 2, 4, 6, the average 4 over the sum 12 gives about 0.333. A null or zero average
     * gives null.
     */
    public Number getSeriesValue(ReportDisplayOptions opts)
    {
        Number allTotal = NumericDataStatisticEnum.average.getValue(series, opts);
        if (allTotal == null || allTotal.doubleValue() == 0) return null;
        Number thisValue = NumericDataStatisticEnum.sum.getValue(series, opts);
        return (thisValue != null) ? (allTotal.doubleValue() / thisValue.doubleValue()) : null;
    }
    public Number getSeriesValue(int fromIntervalID, int toIntervalID, ReportDisplayOptions opts)
    {
        Number allTotal = NumericDataStatisticEnum.average.getValue(series, fromIntervalID, toIntervalID, opts);
        if (allTotal == null || allTotal.doubleValue() == 0) return null;
        Number thisValue = NumericDataStatisticEnum.sum.getValue(series, fromIntervalID, toIntervalID, opts);
        return (thisValue != null) ? (allTotal.doubleValue() / thisValue.doubleValue()) : null;
    }
}
