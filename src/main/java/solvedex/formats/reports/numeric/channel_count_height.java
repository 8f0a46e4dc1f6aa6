/*
 * Per-channel histogram of the vehicle height field built by channel_count_xxx with 0.1 passed to
 * the base constructor; it reports only when height is recorded and observations exist, and labels
 * the axis as a length.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;

public class channel_count_height extends channel_count_xxx {
	public channel_count_height() {
		super(.1D);
	}
	@Override protected boolean canReport(RawTrafficData data) {
		return data.header.VV.contains(VehicleFieldsEnum.height)  &&  data.numberOfObservations()>0;
	}
	@Override protected VehicleFieldsEnum getField() {
		return VehicleFieldsEnum.height;
	}
	@Override protected WKAxisFieldEnum getAxisType() {
			return WKAxisFieldEnum.length;
	}
}
