/*
 * Turns each tally's per-class counts into individual vehicle records, spread evenly across the
 * tally period. It then removes all tallies and clears the tally layout, leaving a vehicle-only
 * data set.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;

public class ConvertBinsToVehicles implements RawTrafficDataOperator {

	@Override
	public void operate(RawTrafficData data) throws Exception {
		data.header.VV.addField(VehicleFieldsEnum.vclass);

		for (VehicleTallyRec vtr : data.tallies()) {
			ArrayList<VehicleRec> vehs = new ArrayList<>();
			long timeUTCNotAccountedFor = vtr.getTimeActualStart();
			// Vehicles are created class by class, so after spreading, lower class indexes get the
			// earlier times.
			for (int vClass = 0; vClass < vtr.countsVehType.length; vClass++) {
				int numClass = vtr.countsVehType.getInt(vClass);
				for (int idx = 0; idx < numClass; idx++) {
					VehicleRec veh = data.header.VV.create(vtr.channelID, timeUTCNotAccountedFor);
					veh.setTCValue(vClass);
					vehs.add(veh);
				}
			}

			// Spread the vehicles evenly over the tally duration
			if (vehs.size() > 0) {
				// Integer division truncates the spacing; e.g. a 900000 ms period with 3 vehicles
				// places them at +0, +300000 and +600000 ms from the tally start.
				long timeInc = data.header.T.TD.getMSecs() / vehs.size();
				long adjustMilliseconds = 0;
				for (VehicleRec veh : vehs) {
					veh.addTime(adjustMilliseconds);
					data.addObservation(veh);
					adjustMilliseconds += timeInc;
				}
			}
		}

		data.clearTallies();

		data.header.T.TF.clear();
		data.header.T.TL.clear();
		data.header.T.TS.clear();
		data.header.T.TO.clear();
		data.header.T.TC.clear();
		data.header.T.TD = TallyDurationEnum.off;
	}

}
