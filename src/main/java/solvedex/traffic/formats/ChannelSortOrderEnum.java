/*
 * Gives four ways to order a station's channels: by channel ID, by the channels' natural ordering,
 * or grouped by compass leg. The two leg orders differ only in where the clockwise run of legs
 * starts, at n or at s. Each builds fresh leg records per call and passes them to sortByLegOrder,
 * so no state is shared between calls.
 */
package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum ChannelSortOrderEnum {
	channelid {
		
		@Override
		public List<ChannelData> sort(RawTrafficDataStation S) {
			ArrayList<ChannelData> result = new ArrayList<ChannelData>();
			for (ChannelData cd : S.getAllChannels()) {
				result.add(cd);
			}
			Collections.sort(result, new SortByChannelID());
			return result;
		}
	},
	dirlane {
		@Override
		public List<ChannelData> sort(RawTrafficDataStation S) {
			ArrayList<ChannelData> result = new ArrayList<ChannelData>();
			for (ChannelData cd : S.getAllChannels()) {
				result.add(cd);
			}
			Collections.sort(result);
			return result;
		}		
	},
	segment_driveleft {
		@Override
		public List<ChannelData> sort(RawTrafficDataStation S) {
			ChannelSortOrderLegRec[] legs = new ChannelSortOrderLegRec[8];
			legs[0] = new ChannelSortOrderLegRec(ChannelDirEnum.n);
			legs[1] = new ChannelSortOrderLegRec(ChannelDirEnum.ne);
			legs[2] = new ChannelSortOrderLegRec(ChannelDirEnum.e);
			legs[3] = new ChannelSortOrderLegRec(ChannelDirEnum.se);
			legs[4] = new ChannelSortOrderLegRec(ChannelDirEnum.s);
			legs[5] = new ChannelSortOrderLegRec(ChannelDirEnum.sw);
			legs[6] = new ChannelSortOrderLegRec(ChannelDirEnum.w);
			legs[7] = new ChannelSortOrderLegRec(ChannelDirEnum.nw);
			return sortByLegOrder(legs,S);
		}
	},
	segment_driveright {
		@Override
		public List<ChannelData> sort(RawTrafficDataStation S) {
			ChannelSortOrderLegRec[] legs = new ChannelSortOrderLegRec[8];
			legs[0] = new ChannelSortOrderLegRec(ChannelDirEnum.s);
			legs[1] = new ChannelSortOrderLegRec(ChannelDirEnum.sw);
			legs[2] = new ChannelSortOrderLegRec(ChannelDirEnum.w);
			legs[3] = new ChannelSortOrderLegRec(ChannelDirEnum.nw);
			legs[4] = new ChannelSortOrderLegRec(ChannelDirEnum.n);
			legs[5] = new ChannelSortOrderLegRec(ChannelDirEnum.ne);
			legs[6] = new ChannelSortOrderLegRec(ChannelDirEnum.e);
			legs[7] = new ChannelSortOrderLegRec(ChannelDirEnum.se);
			return sortByLegOrder(legs,S);
		}
	};

	public abstract List<ChannelData> sort(RawTrafficDataStation S);
	
	/**
	 * Leg order decides placement: a channel goes to the first leg whose direction matches its to1
	 * (channels list) or its from (opposite list). With n checked first, a channel from n to s
	 * lands in n's opposite list. Channels matching no leg are left out of the result.
	 */
	protected List<ChannelData> sortByLegOrder(ChannelSortOrderLegRec[] legs, RawTrafficDataStation S) {
		// put channels in appropriate leg
		for (ChannelData cd: S.getAllChannels()) {
			for (ChannelSortOrderLegRec t : legs) {
				if (cd.to1.getDir() == t.legDir) {
					t.channels.add(cd);
					break;
				} else if (cd.from.getDir() == t.legDir) {
					t.opposite.add(cd);
					break;
				}
			}
		}
		
		List<ChannelData> result = new ArrayList<ChannelData>();		
		// Each non-empty leg contributes its channels, then its opposite channels.
		for (ChannelSortOrderLegRec t : legs) {
			if (t.numberOfChannels() > 0) {
				t.sort();
				result.addAll(t.channels);
				result.addAll(t.opposite);
			}
		}		
		return result;
	}
	
	/**
	 * Per-call bucket for one compass leg; its comparator orders channels by ascending to1 lane
	 * code only, treating equal lanes as equal.
	 */
	static class ChannelSortOrderLegRec implements Comparator<ChannelData> {
		
		public final ChannelDirEnum legDir;
		
		private ChannelSortOrderLegRec(ChannelDirEnum legDir) {
			super();
			this.legDir = legDir;
		}
		
		public int numberOfChannels() {
			return this.channels.size() + this.opposite.size();
		}

		public List<ChannelData> channels = new ArrayList<ChannelData>();
		public List<ChannelData> opposite = new ArrayList<ChannelData>();
		
		/**
		 * List.sort is stable, so equal lanes keep station order before the reversal, which leaves
		 * opposite in descending lane order, e.g. lanes 1,2,3 become 3,2,1.
		 */
		public void sort() {
			channels.sort(this);
			opposite.sort(this);
			
			// get it in the order we want
			Collections.reverse(opposite);
		}
		
		@Override
		public int compare(ChannelData o1, ChannelData o2) {
			int result = o1.to1.lane.getCode() - o2.to1.lane.getCode();
			if (result != 0) return result;
			
			return 0;
		}

		@Override
		/**
		 * @returns direction and number of channels, separated by a space
		 */
		public String toString() {
		    return legDir.toString() + " " + numberOfChannels();
		}
	}
	
	
	/**
	 * Orders channels by ascending channel ID.
	 */
	static class SortByChannelID implements Comparator<ChannelData> {

		@Override
		public int compare(ChannelData o1, ChannelData o2) {
			return o1.getChannelID() - o2.getChannelID();
		}
		
	}
}
