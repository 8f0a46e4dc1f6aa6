/*
 * Reuses the time-series report and tally rebuild of channel_motorized_time to chart pedestrian
 * counts, with series only for channels whose lane usage type is in
 * ChannelLaneUsageType.withPeds().
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

public class channel_peds_time extends channel_motorized_time {
	
	@Override
	public TallyCountField getTalliedProperty() { return TrafficMonitoringTallyFieldNamespace.peds; }

	@Override
	protected NumericReportHelper.SeriesComputerFromChannel createSeriesComputerFromChannel() {
		return new NumericReportHelper.SeriesComputerByLaneUsageTypeChannel(ChannelLaneUsageType.withPeds());		
	}	
	
	public channel_peds_time() {
	}

	public WKAxisFieldEnum getYAxis() {	 return WKAxisFieldEnum.peds; }	
}
