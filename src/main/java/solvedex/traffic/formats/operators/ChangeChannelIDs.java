package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;

import java.util.Arrays;

public class ChangeChannelIDs implements RawTrafficDataOperator {

	public void operate(RawTrafficData data) throws Exception {
		int[] channelIds = new int[data.header.getNumberOfChannels()];
		for (int idx=0; idx < channelIds.length; idx++) channelIds[idx] = data.header.S.getChannelFromIndex(idx).getChannelID();
		// Sorting puts the highest ID last so the loop below can move it first.
		Arrays.sort(channelIds);
		// shift every channel ID up by one, highest first so IDs never collide
		for (int channel=channelIds.length-1; channel >=0; channel--) data.changeChannel(channelIds[channel], channelIds[channel]+1);
	}

}
