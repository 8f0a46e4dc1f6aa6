/*
 * Runs the inherited vehicle-to-tally rebuild with 15-minute periods and its boolean flag set to
 * true.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;

public class Rebuild15mTalliesFromVehicles extends RebuildHourlyTalliesFromVehicles {
	
	@Override
	public void operate(RawTrafficData data) throws Exception {
		super.operate(data, TallyDurationEnum.m15, true);
	}
	
}
