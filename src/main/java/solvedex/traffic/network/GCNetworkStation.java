/*
 * Models a counting station as a point whose numeric site ID is the point ID and whose station ID
 * is kept as the source ID, with an attribute record and counts of approaches and destinations per
 * direction.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;

/**
 * station along road/segment
 */
public class GCNetworkStation extends GCAbstractPoint {

	/**
	 * The text must parse as a long or NumberFormatException is thrown; the same text also becomes
	 * the station ID.
	 */
	public GCNetworkStation(String siteID) {
		this(Long.parseLong(siteID), siteID);
	}

	public GCNetworkStation(long siteID, String stationID) {
		super(siteID);
		this.sourceID = stationID.toString();
	}

	public String getStationID() {
		return sourceID;
	}

	public void setStationID(String value) {
		sourceID = value;
	}

	public final GCNetworkStationInfoRecord attributes = new GCNetworkStationInfoRecord();

	public final DirectionConnectionData approaches = new DirectionConnectionData();
	public final DirectionConnectionData destinations = new DirectionConnectionData();

	public int destinations(ChannelDirEnum dir) {
		return destinations.get(dir);
	}

	public static class DirectionConnectionData {
		public final int[] dirs = new int[9];

		/**
		 * Reads one digit per character into the slot with the same index. A non-digit leaves its
		 * slot unchanged, and characters past the ninth are dropped because the index error is
		 * caught too.
		 */
		public void set(String value) {
			if (value == null) return;
			for (int i = 0; i < value.length(); i++) {
				try {
					dirs[i] = Integer.parseInt(value.substring(i, i+1));
				} catch (Exception ex) {
				}
			}
		}

		public int get(ChannelDirEnum dir) {
			return dirs[dir.ordinal()];
		}

		public void inc(ChannelDirEnum dir) {
			inc(dir.ordinal(), 1);
		}
		public void inc(int dirID, int count) {
			dirs[dirID] += count;
		}

		@Override
		public String toString() {
			// Counts are written back to back, so a count above 9 cannot be read back by set.
			StringBuilder res = new StringBuilder();
			for (int i=0; i<dirs.length; i++)
				res.append(dirs[i]);
			return res.toString();
		}
	}
}
