/*
 * Statistic computable over a whole series or over an inclusive interval range, given display
 * options.
 */
package solvedex.formats.reports;

public abstract interface NumericDataStatistics
         extends AbstractDataStatistics
{
    public abstract Number getValue(NumericDataSeries series, ReportDisplayOptions opts);
    public abstract Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts);
}
