/*
 * Contract for a keyed report fragment: it lists its field and series statistics, creates its
 * computation options, decides in doInit whether it can use the given traffic data, and builds a
 * NumericReportData from that data.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

public interface NumericReportFragment {
	public String getKey();
	public NumericDataStatistics[] getAvailableFieldStats();
	public NumericDataStatistics[] getAvailableSeriesStats();
	FragmentComputationOptions createComputationOptions();
	boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions);
	NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception;
}
