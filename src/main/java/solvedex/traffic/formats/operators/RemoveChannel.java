/*
 * Deletes one channel from a traffic dataset: its tallies, its vehicle observations and its header
 * entry. Records are first collected into lists and then removed in one call per kind, so nothing
 * is removed while the collections are being iterated.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.List;

public class RemoveChannel implements RawTrafficDataOperator {

	public static class RemoveChannelOptions extends RawTrafficDataOperatorOptions {
		/**
		 * Channel to remove, set by the constructor; if no record or header entry has this ID,
		 * nothing changes.
		 */
		public int channelID;
	}

	public final RemoveChannelOptions options=
			new RemoveChannelOptions();

	public RemoveChannel(int ch) {
		options.channelID=ch;
	}

	@Override public void operate(RawTrafficData data) throws Exception {

		// remove tallies on channel
		List<VehicleTallyRec> talliesToRemove=new ArrayList<VehicleTallyRec>();
		for (VehicleTallyRec tally : data.tallies()) {
			if (tally.channelID==options.channelID)
				talliesToRemove.add(tally);
		}
		// Removal runs after the loop ends, so the tally collection is not changed while it is
		// being iterated.
		data.removeTallies(talliesToRemove);

		// remove vehicles on channel
		List<VehicleRec> vehToRemove=new ArrayList<VehicleRec>();
		for (VehicleRec veh : data.observations()) {
			if (veh.channelID==options.channelID)
				vehToRemove.add(veh);
		}
		// The header entry is dropped only after the tallies and vehicles that refer to it are
		// gone.
		data.removeObservations(vehToRemove);

		// remove channel from header
		data.header.S.removeChannel(options.channelID);

	}

}
