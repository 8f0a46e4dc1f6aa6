/*
 * Statistic computed from a whole report at a single x interval.
 */
package solvedex.formats.reports;

public interface XAxisDataStatistics extends AbstractDataStatistics {
	public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID);
}
