/*
 * Reports the aadt field over a single timeframe as integers. It accepts only yearly tally
 * durations, and subclasses such as aadt_month override matchesTD to accept a different one.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

//=================================================================================================
public class aadt_time extends SingleTFReport
{
	@Override
	public TallyCountField getTalliedProperty() { return TrafficMonitoringTallyFieldNamespace.aadt; }
	
	@Override
	public boolean isInteger() { return true; }
	
	@Override
	protected boolean matchesTD(TallyDurationEnum TD)
	{
		return TD == TallyDurationEnum.year;
	}
}
