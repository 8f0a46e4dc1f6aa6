/*
 * Removes every vehicle observation whose TC value equals any of the given class numbers.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;

public class RemoveVehicleClasses implements RawTrafficDataOperator {

	private final int[] vclasses;

	public RemoveVehicleClasses(int... vclasses) {
		this.vclasses=vclasses;
	}

	@Override public void operate(RawTrafficData data) throws Exception {
		ArrayList<VehicleRec> newList=new ArrayList<VehicleRec>();
		for (VehicleRec veh : data.observations()) {
			boolean remove=false;
			// With no classes given, nothing matches and the data is left unchanged.
			for (int vc : vclasses)
				if (veh.getTCValue()==vc) remove=true;
			if (!remove) newList.add(veh);
		}
		// The observation list is rebuilt only when at least one vehicle was filtered out.
		if (newList.size()!=data.numberOfObservations()) {
			data.clearObservations();
			data.addObservations(newList);
		}
	}
}
