/*
 * Makes a per-channel width histogram on channel_count_xxx, runnable only when VV contains width
 * and observations exist; each width is divided by 0.1, so 2.47 lands in bin 24.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;

public class channel_count_width extends channel_count_xxx {

    public channel_count_width() {
        super(0.1);
    }

    @Override
	protected boolean canReport(RawTrafficData data){
		return data.header.VV.contains(VehicleFieldsEnum.width) && data.numberOfObservations() > 0;
	}
	
	@Override
	protected VehicleFieldsEnum getField(){
		return VehicleFieldsEnum.width;
	}
	
	@Override
	protected WKAxisFieldEnum getAxisType() { return WKAxisFieldEnum.length; };
}
