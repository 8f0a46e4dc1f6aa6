/*
 * Traffic classes; motorized, bicycle and pedestrian override the tally count field lookup, and
 * every other constant inherits the base method returning null.
 */
package solvedex.traffic.formats;

public enum WKTypeClass {
	motorcycle,
	motorized {
		@Override
		public TallyCountField getTallyCountField() {
			return TrafficMonitoringTallyFieldNamespace.motorized;
		}
	},
	truck,truckartic,truckmulti,
	bicycle {
		@Override
		public TallyCountField getTallyCountField() {
			return TrafficMonitoringTallyFieldNamespace.bike;
		}
	},
	pedestrian {
		@Override
		public TallyCountField getTallyCountField() {
			return TrafficMonitoringTallyFieldNamespace.peds;
		}
	},
	bus,
	wimcalibration,
	error;
	
	/**
	 * Callers must handle null.
	 */
	public TallyCountField getTallyCountField() { return null; }
}
