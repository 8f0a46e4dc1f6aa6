package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

/**
 * create a report with numeric data parsed from the FHWA tolerant format.
 *
 */
public class hod_axles_date extends hod_motorized_date
{
	/**
	 * Same hourly report as the parent, but sums axles instead of motorized vehicles.
	 */
	@Override
	public TallyCountField getTalliedProperty() {return TrafficMonitoringTallyFieldNamespace.axles;}    
    @Override
    public WKAxisFieldEnum getYAxis() {return WKAxisFieldEnum.axles;}
}
