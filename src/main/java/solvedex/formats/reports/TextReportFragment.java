/*
 * Contract for a text report fragment: TextReportID.create calls doInit with the file name, raw
 * data and options, and calls doCreate only if doInit returns true.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

public interface TextReportFragment {
	public String getKey();

	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions options);

	public TextReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception;
}
