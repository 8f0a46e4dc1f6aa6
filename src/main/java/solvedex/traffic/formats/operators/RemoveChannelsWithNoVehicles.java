/*
 * Drops header channels that have no data, judged either by vehicle observations or by tallies.
 * Both helpers start from every channel ID in the header and cross off each ID seen in the
 * records, and the IDs left over are removed from the header. The tally and vehicle records
 * themselves are not changed.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.HashSet;

public class RemoveChannelsWithNoVehicles implements RawTrafficDataOperator {

	/**
	 * False checks vehicle observations, true checks tallies instead.
	 */
	public boolean checkTalliesOrVehicles=false;

	@Override public void operate(RawTrafficData data) throws Exception {
		HashSet<Integer> channelsWithNoData=checkTalliesOrVehicles?
				getChannelsWithNoTallies(data):
					getChannelsWithNoVehicles(data);
		// Only the header's channel list changes here.
		for (Integer cd : channelsWithNoData) {
			data.header.S.removeChannel(cd);
		}
	}

	private HashSet<Integer> getChannelsWithNoVehicles(RawTrafficData data) {
		HashSet<Integer> result=new HashSet<Integer>();
		// If the header has channels 1, 2 and 3 and vehicles appear only on 1 and 3, the result is
		// {2}.
		for (ChannelData cd : data.header.S.getAllChannels())
			result.add(cd.getChannelID());
		for (VehicleRec vr : data.observations()) {
			if (result.contains(vr.channelID)) result.remove(vr.channelID);
		}
		return result;
	}

	private HashSet<Integer> getChannelsWithNoTallies(RawTrafficData data) {
		HashSet<Integer> result=new HashSet<Integer>();
		// Same crossing-off as for vehicles, driven by the channel IDs on tallies.
		for (ChannelData cd : data.header.S.getAllChannels())
			result.add(cd.getChannelID());
		for (VehicleTallyRec vr : data.tallies()) {
			if (result.contains(vr.channelID)) result.remove(vr.channelID);
		}
		return result;
	}

}
