/*
 * Removes tallies belonging to incomplete hours when tallies are shorter than an hour. It counts,
 * for each channel, how many tallies carry each getTime value, and compares each count with the
 * number of tallies one hour should hold. Every tally, on any channel, whose time matches a short
 * count is gathered and removed in one call.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.HashMap;

public class RemovePartialHours implements RawTrafficDataOperator {

	@Override public void operate(RawTrafficData data) throws Exception {

		// Hourly tallies cannot be partial by this measure.
		if (data.header.T.TD==TallyDurationEnum.hr) return; // everything is hourly!

		@SuppressWarnings("unchecked")
		HashMap<Long,Integer>[] numTalliesPerHour=new HashMap[data.header.getNumberOfChannels()];

		for (int idx=0; idx<numTalliesPerHour.length; idx++) {
			numTalliesPerHour[idx]=new HashMap<>();
		}

		for (VehicleTallyRec tally : data.tallies()) {
			int channelIDX=data.header.getChannelIndex().get(tally.channelID);
			if (numTalliesPerHour[channelIDX].get(tally.getTime())==null) {
				numTalliesPerHour[channelIDX].put(tally.getTime(),0);
			}
			numTalliesPerHour[channelIDX].put(
				tally.getTime(),
				numTalliesPerHour[channelIDX].get(tally.getTime())+1
			);
		}

		ArrayList<VehicleTallyRec> partialTallies=new ArrayList<VehicleTallyRec>();
		// With 15-minute tallies this is 60 / 15 = 4; a time counted only 3 times on a channel is
		// treated as partial.
		int talliesPerHour=60/data.header.T.TD.minutes;

		for (HashMap<Long,Integer> channel : numTalliesPerHour) {
			for (long time : channel.keySet()) {
				if (channel.get(time)<talliesPerHour) {
					// Matches on time alone, so tallies at that time on every channel are
					// collected, not just the short channel's.
					for (VehicleTallyRec tally : data.tallies()) {
						if (tally.getTime()==time) {
							partialTallies.add(tally);
						}
					}
				}
			}
		}

		data.removeTallies(partialTallies);
	}
}
