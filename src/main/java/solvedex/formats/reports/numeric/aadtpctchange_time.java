/*
 * Reports the aadtpctchange field over a single timeframe using the parent's build. It then fixes
 * the vertical range and the number format.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

//=================================================================================================
public class aadtpctchange_time extends SingleTFReport //TODO: make background red for decreases
{
	@Override
	public TallyCountField getTalliedProperty() { return TrafficMonitoringTallyFieldNamespace.aadtpctchange; }
	
	
	@Override
	protected boolean matchesTD(TallyDurationEnum TD)
	{
		// Accepts every duration declared at or after day in TallyDurationEnum.
		return TD.ordinal() >= TallyDurationEnum.day.ordinal();
	}
	
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
	{
		NumericReportData result = super.doCreate(fileName, data);

        // The vertical range is fixed at -10 to 20 whatever the data holds, and values show two
        // decimals.
        result.Y.setMinimum(-10);
        result.Y.setMaximum(20.0d);
		result.valueformat = "0.00";

		return result;
	}

}
