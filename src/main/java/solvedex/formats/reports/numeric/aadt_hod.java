/*
 * Declares an hour-of-day report of the aadt tallied field with integer values. Init always
 * succeeds, and doCreate returns a report holding only the key, station, hour-of-day axis and
 * field, with no values set.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

//=================================================================================================
public class aadt_hod extends CountTallyReport
{
	@Override
	public TallyCountField getTalliedProperty() { return TrafficMonitoringTallyFieldNamespace.aadt; }
	
	@Override
	public boolean isInteger() { return true; }
	
	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) { return true; }

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
	{
		// No values are filled in here, so the report comes back with an empty series on the
		// 24-hour axis.
		NumericReportData result = new NumericReportData(
				getKey(),
				fileName.getStationID(),
				AxisFactory.createHODAxis(), getTalliedProperty());

		return result;
	}

}
