/*
 * Reuses motorized_time's tally path for the pedestrian field; since the observation fallback is
 * turned off, initialisation succeeds only with tally data that carries peds.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

public class peds_time extends motorized_time {

	@Override
	public TallyCountField getTalliedProperty() {
		return TrafficMonitoringTallyFieldNamespace.peds;
	}
	
	@Override
	protected boolean doInitFromObservations(RawTrafficData data) {
		//peds are only taken from tally data
		return false;
	}
}
