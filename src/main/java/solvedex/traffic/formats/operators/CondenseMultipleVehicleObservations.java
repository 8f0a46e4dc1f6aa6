/*
 * Removes repeat sightings of the same device. Observations are grouped by mac, and each group's
 * time-ordered run is split wherever two consecutive sightings lie more than CONDENSE_TIME apart.
 * Only the first record of each run is kept. Records with mac zero or below are not re-added, so
 * they leave the data.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CondenseMultipleVehicleObservations implements RawTrafficDataOperator {

	public final long CONDENSE_TIME = 5 * 60 * 1000;

	@Override
	public void operate(RawTrafficData data) throws Exception {
		// Sorting first puts each mac's list in time order, which condense relies on.
		data.sortObservations();

		// Group all vehicles by MAC address per file
		HashMap<Long, UniqueVehicleList> groupedObs = new HashMap<>();
		for (VehicleRec rec : data.observations()) {
			if (rec.mac > 0) {
				UniqueVehicleList recsForMAC = groupedObs.get(rec.mac);
				if (recsForMAC == null) {
					recsForMAC = new UniqueVehicleList();
					groupedObs.put(rec.mac, recsForMAC);
				}
				recsForMAC.obs.add(rec);
			}
		}
		data.clearObservations();

		for (UniqueVehicleList uvl : groupedObs.values()) {
			if (uvl.obs.size() == 1) {
				data.addObservation(uvl.obs.get(0));
			} else {
				for (VehicleRec rec : uvl.condense(CONDENSE_TIME)) {
					data.addObservation(rec);
				}
			}
		}
		// HashMap order is arbitrary, so the merged result is sorted again.
		data.sortObservations();
	}

	static class UniqueVehicleList {
		final List<VehicleRec> obs = new ArrayList<>();

		public List<VehicleRec> condense(long maxTime) {
			ArrayList<VehicleRec> result = new ArrayList<>();

			long firstTime = this.obs.get(0).getTime();
			int currentVehIndex = 0;

			// Gaps are measured between consecutive sightings, not from the run's start; e.g.
			// times 0, 4, 8 and 14 minutes give runs {0,4,8} and {14}, keeping the 0- and
			// 14-minute records.
			for (int i = 1; i < this.obs.size(); i++) {
				long diff = this.obs.get(i).getTime() - firstTime;
				if (diff > maxTime) {
					// End of grouping needed
					result.add(this.obs.get(currentVehIndex));

					// Set to the first one
					currentVehIndex = i;
				}
				// Save the furthest observation
				firstTime = this.obs.get(i).getTime();
			}
			// Process last car
			result.add(this.obs.get(currentVehIndex));

			return result;
		}
	}

}
