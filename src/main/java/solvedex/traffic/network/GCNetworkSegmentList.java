/*
 * Holds road segments in path order, first origin to last destination, and derives path-level
 * facts from them: endpoints, total length as the sum of each segment's lengthM, the segment
 * covering a given distance from the start, and subsets by source ID. As a GCNetworkObject, its
 * coordinate is the centroid of the segments, while its identity getters return fixed zero or null
 * values.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * list of segments. segments should be in a logical sequence, from first =
 * origin to last = destination ...
 */
public class GCNetworkSegmentList extends ArrayList<GCNetworkSegment> implements GCNetworkObject {
	private static final long serialVersionUID = 1L;
	
	public void reverse() {
		Collections.reverse(this);
	}

	/**
	 * Returns -1 for an empty list, or when every sequenceID is below -1.
	 */
	public int getMaxSequenceID() {
		int res = -1;
		for (GCNetworkSegment s : this)
			if (s.sequenceID > res) res = s.sequenceID;
		return res;
	}

	public GCNetworkPoint getFirstPointOrigin() {
		if (size() == 0) return null;
		return get(0).getOrigin();
	}

	public GCNetworkPoint getLastPointDestination() {
		if (size() < 1) return null;
		return get(size()-1).getDestination();
	}

	/**
	 * Segments without a source ID are skipped, and repeated IDs are kept.
	 */
	public List<String> toSourceIDs() {
		List<String> res = new ArrayList<String>();
		for (GCNetworkSegment s : this) {
			if (s.sourceID == null) continue;
			res.add(s.sourceID);
		}
		return res;
	}

	@Override
	public long lengthM() {
		long r = 0;
		for (GCNetworkSegment s : this) r += s.lengthM();
		return r;
	}

	public void moveTo(ChannelDirEnum dir, int meters) {
		for (GCNetworkSegment s : this)
			s.moveTo(dir, meters);
	}

	@Override
	public LatLongCoordinate getCoordinate() {
		return CoordinateObjectComputation.getCentroid(this);
	}

	@Override
	public long getAsLong() {
		return 0;
	}

	@Override
	public long getOwner() {
		return 0;
	}

	@Override
	public String getSourceID() {
		return null;
	}

	@Override
	public int getLevel()  {
		return 0;
	}

	@Override
	public long getCreated() {
		return 0;
	}

	@Override
	public Map<String, Map<String, Object>> getAdditionalInfo() {
		return null;
	}

	/**
	 * Matching ignores case, and a segment with a null source ID never matches.
	 */
	public GCNetworkSegmentList getFromSourceID(String sourceID) {
		GCNetworkSegmentList res = new GCNetworkSegmentList();
		for (GCNetworkSegment s : this) {
			if (!sourceID.equalsIgnoreCase(s.getSourceID())) continue;
			res.add(s);
		}
		return res;
	}

	/**
	 * Walks the running end of each segment and returns the first segment whose end exceeds
	 * meters, so a boundary belongs to the next segment. Example: lengths 100 and 50 with meters
	 * 100 give the second segment; 150 or more gives null.
	 */
	public GCNetworkSegment getAtMeasure(int meters) {
		if (size() == 0) return null;
		GCNetworkSegment current = get(0);
		long currentEnd = current.lengthM();
		for (int i=1; i<size(); i++) {
			if (currentEnd > meters) return current;
			current = get(i);
			currentEnd += current.lengthM();
		}
		if (currentEnd > meters) return current;
		return null;
	}
}
