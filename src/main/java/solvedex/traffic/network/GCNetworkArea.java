/*
 * Network area placed at a point, carrying attributes such as type, radius and statistics, and an
 * ordered list of polygon vertices. Vertices are added one at a time or through createFromPoints.
 * The inside test and computeValues both work from that vertex list, not from the area's own point
 * coordinate. computeValues derives a bounding box and, from it, a centre and a radius.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.CoordinateBoundingBox;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class GCNetworkArea extends GCAbstractPoint
	implements Iterable<LatLongCoordinate>
		{
	public static class GCNetworkAreaAttributes {
		public long radiusM;
		public String typeID;
		public String label;
		public final GCNetworkStatistic areaSqM = new GCNetworkStatistic();
		public final GCNetworkStatistic population = new GCNetworkStatistic();
	}
	public static class GCNetworkAreaComputedValues {
		public final CoordinateBoundingBox outerBox;
		private final double radiusM;
		private GCNetworkAreaComputedValues(CoordinateBoundingBox outerBox) {
			this.outerBox = outerBox;
			// Radius is the great-circle distance from the box's top-left corner to its midpoint,
			// so it reaches the box corner rather than fitting the polygon.
			this.radiusM = CoordinateObjectComputation.getGreatCircleDistance(this.outerBox.topLeft(), mid());
		}
		public LatLongCoordinate mid() {
			// Midpoint lies halfway between the box edges; with latitudes 10 and 20 and longitudes
			// 30 and 50 it gives 15, 40.
			double lat = (this.outerBox.topLeft().getLatitude() - this.outerBox.bottomLeft().getLatitude()) / 2.0
				+ this.outerBox.bottomLeft().getLatitude();
			double lng = (this.outerBox.topRight().getLongitude() - this.outerBox.topLeft().getLongitude()) / 2.0
				+ this.outerBox.topLeft().getLongitude();
			return new LatLongCoordinate(lat, lng);
		}
		public double getRadiusM() {
			return this.radiusM;
		}
	}

	public final GCNetworkAreaAttributes attributes;
	private final List<LatLongCoordinate> points = new ArrayList<>();
	/**
	 * The point coordinate stays as the base created it, and typeID is the only attribute set
	 * here.
	 */
	public GCNetworkArea(long id,String typeID) {
		super(id);
		this.attributes = new GCNetworkAreaAttributes();
		this.attributes.typeID=typeID;
	}
	@Override
	public void moveTo(ChannelDirEnum dir, int meters) {
		super.moveTo(dir, meters);
	}
	@Override
	public Iterator<LatLongCoordinate> iterator() {
		return this.points.iterator();
	}
	/**
	 * polygon with vertices equal to number of points
	 */
	public int getNumberOfPoints() {
		return this.points.size();
	}
	public void add(LatLongCoordinate p) {
		this.points.add(p);
	}
	/**
	 * convenience constructor for ONLY polygons
	 *
	 * @return GCNetworkArea object or null
	 *         if less than 3 points
	 */
	public static GCNetworkArea createFromPoints(String typeID,LatLongCoordinate... points) {
		// Fewer than three vertices cannot form a polygon, so null is returned instead of an area.
		if (points.length < 3) return null;
		// Areas made this way always get ID 0.
		GCNetworkArea result = new GCNetworkArea(0,typeID);
		for (int i = 0;
			 i < points.length; i++) {
			result.add(points[i]);
		}
		return result;
	}
	/**
	 * Tests coordinates against the polygon formed by the vertices in list order.
	 */
	public Predicate<LatLongCoordinate> createIsInsideTest() { return CoordinateObjectComputation.createInsidePolygonTest(points); }
	/**
	 * create a set of commonly used values for this polygon
	 */
	public GCNetworkAreaComputedValues computeValues() {
		CoordinateBoundingBox ob=CoordinateObjectComputation.getBounds(this.points);
		return new GCNetworkAreaComputedValues(ob);
	}
}
