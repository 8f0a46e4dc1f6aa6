/*
 * Scales each vehicle's mass, and every axle mass, by the factor stored for the vehicle's channel
 * ID (0 to 99). A channel left at the default 0 gets zero weights.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

public class AdjustWeightsInVehicles implements RawTrafficDataOperator {
	
	public final double[] factorsByChannelID = new double[100];

	public void operate(RawTrafficData data) throws Exception {
		for (VehicleRec veh: data.observations()) {
			veh.massKg *= factorsByChannelID[veh.channelID];
			for (AxleRec a: veh.axles) {
				a.amassKg *= factorsByChannelID[veh.channelID];
			}
		}
	}

}
