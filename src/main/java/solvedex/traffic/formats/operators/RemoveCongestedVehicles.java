/*
 * Removes vehicles that follow the previous vehicle on their channel too closely. A stateful
 * predicate remembers the last vehicle seen on each channel, seeded with a record at time 0, and
 * accepts a vehicle only when its gap to that last one is strictly greater than the minimum.
 * operate runs every observation through one fresh filter and replaces the observation list only
 * when at least one vehicle was rejected.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Predicate;

public class RemoveCongestedVehicles implements RawTrafficDataOperator {

	/**
	 * Gap threshold in milliseconds; a gap equal to it counts as congested.
	 */
	private final long minGapMSec;

	public RemoveCongestedVehicles(long minGapMilliseconds) {
		minGapMSec=minGapMilliseconds;
	}

	@Override public void operate(RawTrafficData data) throws Exception {
		Predicate<VehicleRec> filter=createFilter(data.header);
		ArrayList<VehicleRec> freeFlowing=new ArrayList<VehicleRec>();
		ArrayList<VehicleRec> congested=new ArrayList<VehicleRec>();
		for (VehicleRec vr : data.observations()) {
			boolean isFreeFlowing=filter.test(vr);
			if (isFreeFlowing) {
				freeFlowing.add(vr);
				continue;
			}
			congested.add(vr);
		}
		// Leaves the observation list untouched when every vehicle passed.
		if (congested.size()==0) return; // all vehicles are free flowing
		// got congested vehicles - therefore replace vehicle array list
		data.clearObservations();
		data.addObservations(freeFlowing);
	}

	public Predicate<VehicleRec> createFilter(RawTrafficDataHeader header) {
		// Each call returns a new filter with empty history, so separate passes do not share
		// state.
		return new RemoveCongestedVehiclesFilter(minGapMSec,header);
	}

	public static class RemoveCongestedVehiclesFilter implements Predicate<VehicleRec> {

		/**
		 * Per channel, the most recently tested vehicle, whether it was kept or not.
		 */
		final HashMap<Integer,VehicleRec> lastVehicles=new HashMap<Integer,VehicleRec>();
		private final long minGapMSec;

		public RemoveCongestedVehiclesFilter(long minGapMilliseconds,RawTrafficDataHeader header) {
			minGapMSec=minGapMilliseconds;
			for (ChannelData cd : header.S.getAllChannels()) {
				// A time-0 seed makes the first vehicle's gap equal its own time, so it passes
				// unless that time is at or below the threshold.
				VehicleRec initial=header.VV.create(cd.getChannelID(),0L);
				lastVehicles.put(cd.getChannelID(),initial);
			}
		}

		@Override public boolean test(VehicleRec vr) {
			// A channel missing from the header gives null here and getTime throws a
			// NullPointerException.
			VehicleRec previous=lastVehicles.get(vr.channelID);
			long gapMSec=vr.getTime()-previous.getTime();
			// Vehicles are expected in time order per channel; an earlier time gives a negative
			// gap and is rejected.
			boolean result=gapMSec>minGapMSec;
			// Updated even for rejected vehicles: with a 1000 ms threshold and vehicles at 5000,
			// 5800 and 7000, the gaps are 5000, 800 and 1200, so the middle one is dropped.
			lastVehicles.put(vr.channelID,vr);
			return result;
		}

	}
}
