/*
 * Merges the channel layouts of many raw traffic files into one numbering. add filters each file
 * by station, time range and direction, and registers the channels of each accepted file. A
 * channel gets a new ID when its ID is already taken by a channel whose description hashes
 * differently. Afterwards, applyAllChannelsToHeader writes the merged channels into an output
 * header, and operateOnChannelsIfNeeded renames channels in each loaded file. Both read the shared
 * AllHeaderChannels, so every add call must come first.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Aggregator {
	
	public final FilterParameters inputparams = new FilterParameters();
	private final AllHeaderChannels allHeaderChannels = new AllHeaderChannels();
	
	public final List<SelectedData> selections = new ArrayList<SelectedData>();
	
	public boolean add(File rawFile, RawTrafficDataHeader header) throws Exception {
		RawTrafficDataFilename fileName = new RawTrafficDataFilename(rawFile.getName());
		if (inputparams.accept(fileName, header)) {
			SelectedData result = new SelectedData(rawFile, fileName, header, allHeaderChannels);
			selections.add(result);
			return true;
		}
		return false;
	}
	
	public void applyAllChannelsToHeader(RawTrafficDataHeader header) {
		// Walks IDs up to the highest registered one. For each merged channel it copies the from
		// description and the three destination descriptions into a new header channel.
		for (int ch = 0; ch <= allHeaderChannels.maxChannelIDUsed; ch++) {
			if (allHeaderChannels.containsChannel(ch)) {
				ChannelData newCh = header.S.addChannel(ch);
				newCh.from.copyFrom(allHeaderChannels.combinedChannelData[ch].from);
				newCh.to1.copyFrom(allHeaderChannels.combinedChannelData[ch].to1);
				newCh.to2.copyFrom(allHeaderChannels.combinedChannelData[ch].to2);
				newCh.to3.copyFrom(allHeaderChannels.combinedChannelData[ch].to3);
			}
		}	
	}

	/**
	 * The file must have been accepted by add, or getNewChannelID unboxes a null and throws
	 * NullPointerException.
	 */
	public void operateOnChannelsIfNeeded(SelectedData d, RawTrafficData data) throws Exception {
		for (ChannelData cd: data.header.S.getAllChannels()) {
			int newChannelID = allHeaderChannels.getNewChannelID(d.rawFile.getName(), cd);
			if (newChannelID != cd.getChannelID()) {
				// update channel remapping
				data.changeChannel(cd.getChannelID(), newChannelID);
			}
		}
	}
	
	public static class SelectedData {
		public final File rawFile;
		public final RawTrafficDataFilename fileName;
		public final RawTrafficDataHeader header;
		
		private SelectedData(File rawFile, RawTrafficDataFilename f, RawTrafficDataHeader h, AllHeaderChannels combinedChannelData) {
			this.rawFile = rawFile;
			this.fileName = f;
			this.header = h;
			// Example: an earlier file used channels 1 to 3 and this file's channel 1 hashes
			// differently, so it moves to 4, or higher if this header also holds 4.
			for (ChannelData cd: h.S.getAllChannels()) {
				int nextChannelID = cd.getChannelID();
				if (combinedChannelData.containsChannel(cd.getChannelID())) {
					if (!combinedChannelData.directionAndLaneInfoMatchesExistingChannel(cd)) {
						nextChannelID = combinedChannelData.getNextAvailableChannel(h);
					}
				}
				combinedChannelData.pushChannel(rawFile.getName(), cd, nextChannelID);
			}
		}
	}
	
	public static class FilterParameters {
		// whitelist of station ids, if empty, accepts all stations
		public final HashSet<String> stationIDsLowerCase = new HashSet<String>();
		public void addStationID(String stationID) {stationIDsLowerCase.add(stationID.toLowerCase());}
		public void addStationIDs(String[] ids) {for (String stationID: ids) addStationID(stationID);}
		// if zero, ignore
		public long timeFrom;
		public long timeTo;
		// if set, reject files with a channel heading in this direction code
		public int hasToDirection = -1;
		
		public boolean accept(RawTrafficDataFilename fileName, RawTrafficDataHeader header) {
			if (stationIDsLowerCase.size() > 0) {
				if (fileName == null) return false;
				if (!stationIDsLowerCase.contains(fileName.getStationID().toLowerCase())) return false;
			}
			// Each bound is skipped when it is zero or when the header lacks that time, so a file
			// without a start time passes any timeFrom.
			if (timeFrom!=0) if (header.S.SR.hasStartTime()) if (header.S.SR.getStartTime() < timeFrom) return false;
			if (timeTo!=0) if (header.S.SR.hasEndTime()) if (header.S.SR.getEndTime() > timeTo) return false;
			if (hasToDirection > -1) if (hasToDirection(header, hasToDirection)) return false;
			return true;
		}
		
		private boolean hasToDirection(RawTrafficDataHeader header, int dirCode) {
			// Only the first destination, to1, is checked.
			for (ChannelData sc: header.S.getAllChannels()) if (sc.to1.getDir().getCode() == dirCode) return true;
			return false;
		}
	}
	
	static class AllHeaderChannels {
		private int maxChannelIDUsed=0;
		/**
		 * Channel IDs must lie between 0 and 99.
		 */
		final ChannelData[] combinedChannelData = new ChannelData[100]; // indexed by channel ID
		final HashMap<String,Integer> channelsByNewID = new HashMap<String,Integer>();
		
		public void pushChannel(String fileName, ChannelData cd, int nextChannelID) {
			combinedChannelData[nextChannelID] = cd;
			// Keyed by file name plus original ID, such as "a.txt_1", so the same original ID in
			// different files can map to different new IDs.
			channelsByNewID.put(fileName.toString() + "_" + cd.getChannelID(), nextChannelID);
			if (nextChannelID > maxChannelIDUsed) maxChannelIDUsed = nextChannelID;
		}
		public boolean containsChannel(int ch) {return combinedChannelData[ch] != null;}
		
		public boolean directionAndLaneInfoMatchesExistingChannel(ChannelData cd) {
			// Two channels count as matching when the hash codes of their descriptions are equal.
			return this.combinedChannelData[cd.getChannelID()].hashCode() == cd.hashCode();
		}

		public int getNextAvailableChannel(RawTrafficDataHeader h) {
			// Starts above every ID registered so far and skips IDs this header itself uses, so
			// its own later channels keep their IDs.
			int result = maxChannelIDUsed + 1;
			while (h.S.hasChannel(result)) result++;
			return result;
		}

		public int getNewChannelID(String fileName, ChannelData cd) {
			return channelsByNewID.get(fileName.toString() + "_" + cd.getChannelID());
		}
	}
}
