/*
 * Comparators and helpers for ordering network data: address and place comparisons built on a
 * string compare that ignores case and treats null as empty, plus a linear ordering of segments.
 * Address comparison falls through state, post code, street name, street number and building info,
 * and returns at the first difference.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.CoordinateObjectComputation;

import java.util.ArrayList;
import java.util.Comparator;

public class GCNetworkObjectSort {
	public static class CompareByPlaceInfoName
		implements Comparator<GCPropertyAddress.PlaceInfo> {
		public int compare(GCPropertyAddress.PlaceInfo o1, GCPropertyAddress.PlaceInfo o2) {
			return compareStrings(o1.name, o2.name);
		}
	}
	/**
	 * order segments along a straight line, using
	 * CoordinateObjectComputation.computeStraightLine
	 */
	public static GCNetworkSegmentList sortLinearOrder(Iterable<GCNetworkSegment> segments) {
		ArrayList<CoordinateObject> segs = new ArrayList<>();
		// Segments are copied into a CoordinateObject list for computeStraightLine, and the order
		// left in that list becomes the order of the result.
		for (GCNetworkSegment s : segments) { segs.add(s); }
		CoordinateObjectComputation.computeStraightLine(segs);
		GCNetworkSegmentList result = new GCNetworkSegmentList();
		for (CoordinateObject s : segs) { result.add((GCNetworkSegment) s); }
		return result;
	}
	public static class GCPropertyAddressListComparator implements Comparator<GCPropertyAddress> {
		public int compare(GCPropertyAddress o1, GCPropertyAddress o2) {
			// State, street number and building info use their own compareTo rather than
			// compareStrings, so they must not be null.
			int result = o1.state.compareTo(o2.state);
			if (result != 0) return result;
			result = compareStrings(o1.getPostCode(), o2.getPostCode());

			if (result != 0)
				return result;
			result=compareStrings(o1.getStreetName(),o2.getStreetName());
			if (result!=0)
				return result;
			result=o1.streetNumber.compareTo(o2.streetNumber);
			if (result != 0)
				return result;
			return o1.buildingInfo.compareTo(o2.buildingInfo);
		}
	}
	/**
	 * Comparator for addresses by state, post code, street name,
	 * street number and building info.
	 *
	 * @return address comparator
	 */
	public static Comparator<GCPropertyAddress> newCompareAddress() {
		return new GCPropertyAddressListComparator();
	}
	/**
	 * Comparator for place info by name
	 *
	 * @return place info comparator
	 */
	public static Comparator<GCPropertyAddress.PlaceInfo> newComparePlaceInfo() {
		return new CompareByPlaceInfoName();
	}
	public static int compareInsideBuildingInfo(GCPropertyAddress.InsideBuildingInfo o1, GCPropertyAddress.InsideBuildingInfo o2) {
		int result = compareStrings(o1.type, o2.type);
		if (result != 0) return result;
		// Type ignores case and treats null as empty, while name is compared exactly.
		return o1.name.compareTo(o2.name);
	}
	public static int compareRoadName(GCPropertyAddress.RoadName o1,GCPropertyAddress.RoadName o2){
		// Road names compare by their string form, ignoring case.
		return compareStrings(o1.toString(), o2.toString());
	}
	private static int compareStrings(String o1, String o2) {
		// Null counts as the empty string, so it sorts before any non-empty text; both sides are
		// upper-cased, so "main" equals "MAIN".
		if (o1 == null) o1 = "";
		else o1 = o1.toUpperCase();
		if (o2 == null) o2 = "";
		else o2 = o2.toUpperCase();
		return o1.compareTo(o2);
	}
}
