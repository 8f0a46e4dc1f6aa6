/*
 * Reuses the hour-of-day by date report with pedestrian counts in place of motorized ones;
 * strategy choice and binning are inherited unchanged.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

public class hod_peds_date extends hod_motorized_date {

	@Override
	public TallyCountField getTalliedProperty() {
		return TrafficMonitoringTallyFieldNamespace.peds;
	}
	@Override
	public WKAxisFieldEnum getYAxis(){
		return WKAxisFieldEnum.peds;
	}

}
