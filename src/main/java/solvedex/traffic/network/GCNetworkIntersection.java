/*
 * Intersection point with segments attached by leg direction, using one approach slot and one
 * depart slot per direction ordinal. Attaching records the leg on the segment and stores the
 * segment in its slot, replacing any earlier one there. The count and list methods skip empty
 * slots.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.Intersection;

public class GCNetworkIntersection extends GCAbstractPoint {
	private Intersection internal;

	public GCNetworkIntersection() { super(0); }
	public GCNetworkIntersection(long id, double lat, double lng) { super(id, lat, lng); }
	/**
	 * Nine slots indexed by ChannelDirEnum ordinal, so only ordinals 0 to 8 fit.
	 */
	public final GCNetworkSegment[] approaches = new GCNetworkSegment[9];
	public final GCNetworkSegment[] departs = new GCNetworkSegment[9];
	public GCNetworkSegment[][] turns;
	/**
	 * attach a segment arriving at this intersection
	 * on the given leg
	 */
	public void attachApproach(GCNetworkSegment segment, ChannelDirEnum approachLegDir) {
		segment.setDestinationLeg(approachLegDir);
		approaches[approachLegDir.ordinal()] = segment;
	}
	public void attachDepart(GCNetworkSegment segment, ChannelDirEnum legDir) {
		segment.setOriginLeg(legDir);
		departs[legDir.ordinal()] = segment;
	}
	public int numberOfSegments() {
		int result = 0;
		// A segment attached as both an approach and a depart is counted twice.
		for (int a = 0; a < approaches.length; a++) {
			if (approaches[a] != null) result++;
		}
		for (int a = 0; a < departs.length; a++) {
			if (departs[a] != null) result++;
		}
		return result;
	}
	public GCNetworkSegmentList toApproaches() {
		GCNetworkSegmentList result = new GCNetworkSegmentList();
		// Lists follow direction ordinal order, not the order of attachment.
		for (int i = 0; i < approaches.length; i++) {
			if (approaches[i] != null)
				result.add(approaches[i]);
		}
		return result;
	}
	public GCNetworkSegmentList toDeparts() {
		GCNetworkSegmentList result = new GCNetworkSegmentList();
		for (int i = 0; i < departs.length; i++) {
			if (departs[i] != null)
				result.add(departs[i]);
		}
		return result;
	}
}
