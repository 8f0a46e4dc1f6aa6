/*
 * Merges lane channels into one channel per travel direction. Each to-direction is mapped to its
 * first channel, and vehicle records are moved onto that channel. Tallies of one direction that
 * share an actual start time are summed into a single tally. Channels left without data are then
 * removed, and a mergedirections change is recorded in the header.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDataSet;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelDirEnumSet;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.HashMap;
import java.util.Map;

public class ConvertByLaneToByDir implements RawTrafficDataOperator {

	private final Map<Integer, Integer> dirToMergedChannel;
	public boolean tallyOrVeh = true;

	public ConvertByLaneToByDir() {
		this.dirToMergedChannel = new HashMap<>();
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		if (Intersection.isIntersection(data.header.S)) {
			RawFmtUtils.throwException(this, "Operator does not work on turning movement counts", "");
		}

		ChannelDirEnumSet toDirs = data.header.S.getToDirections();
		boolean hasDataToMerge = false;
		// At least one direction must have two or more channels, or there is nothing to merge and
		// the operator throws.
		for (ChannelDirEnum dir : toDirs) {
			ChannelDataSet channels = data.header.S.getChannelsInToDirection(dir);
			ChannelData cd = channels.getFirstChannel();
			// The map is keyed by direction ID; a direction with a single channel maps to it.
			dirToMergedChannel.put(cd.getToDirID(), cd.getChannelID());
			if (channels.getNumberOfChannels() >= 2) {
				hasDataToMerge = true;
			}
		}

		if (!hasDataToMerge) {
			RawFmtUtils.throwException(this, "Operator could not find any data to merge", "");
		}

		// Vehicles
		for (VehicleRec rec : data.observations()) {
			int currentChannelId = rec.channelID;
			int toDir = data.header.getChannel(currentChannelId).getToDirID();

			int newChannelId = getMergedChannelId(toDir);
			rec.channelID = newChannelId;
		}

		// Tallies do not always have channels for all variables
		// Since they are tallys, make all channels have data -- one per to-direction -- in a scratch area
		// Then move them back
		HashMap<Integer, Map<Long, VehicleTallyRec>> mergedTalliesMap = new HashMap<>();
		for (ChannelDirEnum toDir : toDirs) {
			mergedTalliesMap.put(toDir.getCode(), new HashMap<Long, VehicleTallyRec>());
		}
		
		data.sortTallies();
		
		data.sortTallies();
		// The first tally seen for a direction and start time becomes the target and later ones
		// are added to its totals; e.g. two lanes' 08:00 tallies become one tally carrying both
		// lanes' counts.
		for (VehicleTallyRec tally : data.tallies()) {
			int currentChannelId = tally.channelID;
			int toDir = data.header.S.getChannel(currentChannelId).getToDirID();
			VehicleTallyRec t = mergedTalliesMap.get(toDir).get(tally.getTimeActualStart());
			if(t == null) {
				mergedTalliesMap.get(toDir).put(tally.getTimeActualStart(), tally);
			} else {
				mergedTalliesMap.get(toDir).get(tally.getTimeActualStart()).addToTotals(tally);
			}		
		}

		data.clearTallies();

		for (Map<Long,VehicleTallyRec>  channelTallies : mergedTalliesMap.values()) {
			data.addTallies(channelTallies.values());
		}

		// tallyOrVeh is passed on as checkTalliesOrVehicles to the channel remover.
		RemoveChannelsWithNoVehicles channelRemover = new RemoveChannelsWithNoVehicles();
		channelRemover.checkTalliesOrVehicles = this.tallyOrVeh;
		channelRemover.operate(data);
		data.header.F.FX.addChange(System.currentTimeMillis(), "mergedirections", "", "");

	}

	private int getMergedChannelId(int toDir) {
		// A direction missing from the map makes this unboxing of null throw NullPointerException.
		return dirToMergedChannel.get(toDir);
	}

}
