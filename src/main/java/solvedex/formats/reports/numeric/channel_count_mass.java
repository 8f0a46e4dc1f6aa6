package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;

public class channel_count_mass extends channel_count_xxx {

	public channel_count_mass() {
		// Mass values are binned in steps of 1000.
		super(1000D);
	}

	@Override protected boolean canReport(RawTrafficData data) {
		// Uses the same availability rule as the average-mass-by-date report.
		return vclass_avgmass_date.canReport(data);
	}
	@Override protected VehicleFieldsEnum getField() {
		return VehicleFieldsEnum.mass;
	}
	@Override protected WKAxisFieldEnum getAxisType() {
		return WKAxisFieldEnum.mass;
	}

}
