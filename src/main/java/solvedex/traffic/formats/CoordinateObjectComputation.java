/*
 * Geographic helper routines on latitude/longitude coordinates: spherical distances, flat meter
 * offsets around an origin, moving a point by bearing and distance, nearest and furthest searches,
 * centroids, bounds, sorting comparators and polygon containment. Containment projects each vertex
 * and each tested point into meters around the polygon's centroid with LatLongToXY, then counts
 * windings in that plane. computeStraightLine orders points by chaining nearest neighbours from an
 * extreme point, using LatLongCoordinateInStraightLine holders whose assigned index drives the
 * final sort. Bearing moves use a fixed 9e-6 degrees per meter of latitude, widened for longitude
 * by degreesLongitude.
 */
package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class CoordinateObjectComputation {

	public static CoordinateAngle getAngle(LatLongCoordinate point1, LatLongCoordinate point2) {
		return CoordinateAngle.create(point1,point2);
	}

	public static double getGreatCircleDistance(final CoordinateObject point1, final CoordinateObject point2) {
		return getGreatCircleDistance(point1.getCoordinate(),point2.getCoordinate());
	}
	
	public static double getGreatCircleDistance(final LatLongCoordinate point1, final LatLongCoordinate point2) {
		return getGreatCircleDistance(point1.getLatitude(), point1.getLongitude(), point2.getLatitude(), point2.getLongitude());
	}
	
	/**
	 * Great-circle distance in meters using the spherical law of cosines.
	 */
	public static double getGreatCircleDistance(
			double lat1,double lng1,
			double lat2, double lng2
			) {
		// Identical coordinates return exactly zero before any trigonometry runs.
		if (lat1 == lat2 && lng1 == lng2) return 0;
		
		double lat1_radians = Math.toRadians(lat1);
		double lat2_radians = Math.toRadians(lat2);
		double lon1_radians = Math.toRadians(lng1);
		double lon2_radians = Math.toRadians(lng2);
		// Spherical law of cosines; the argument is kept within [-1, 1] because rounding could
		// push it just past 1 for close points and give NaN.
		double Distanceradians = Math.acos(Math.max(-1D, Math.min(1D, Math.sin(lat1_radians)*Math.sin(lat2_radians) + Math.cos(lat1_radians)*Math.cos(lat2_radians)*Math.cos(lon2_radians - lon1_radians))));
		// Each degree of arc counts as 111.12 km, so two points one degree apart on the equator
		// give acos(cos 1°) = 1° and 111,120 m.
		return 111.12D * 1000 * Math.toDegrees(Distanceradians); // degrees of arc to meters
	}
	
	/**
	 * Treats each degree of latitude as 110.574 km; a change of 0.01 degrees gives 1105.74 m, and
	 * the sign of the input carries through, so southward changes come out negative.
	 */
	public static double getYDistanceLatitude(double change_in_lat) {
		return 110.574D * 1000 * change_in_lat;
	}

	/**
	 * Meters per degree of longitude shrink with the cosine of latitude from a 40,075 km equator;
	 * at latitude 60 that is 40075 × 0.5 / 360 ≈ 55.66 km, so 0.01 degrees gives about 556.6 m.
	 */
	public static double getXDistanceLongitude(double current_latitude, double change_in_lng) {
		//simplify distance on the latitude lines
		double KM= 40075d *  Math.cos(Math.toRadians(current_latitude)) / 360d;
		return (change_in_lng * KM) * 1000;
	}
	
	/**
	 * Projects destLatLng onto a flat plane centred on origin, with y in meters north and x in
	 * meters east; the longitude scale comes from the origin's latitude for every point projected.
	 */
	public static XYPoint LatLongToXY(LatLongCoordinate origin, LatLongCoordinate destLatLng) {
		XYPoint result = new XYPoint();

		result.y=getYDistanceLatitude(
				destLatLng.getLatitude() - origin.getLatitude()
				);

		result.x=getXDistanceLongitude(
				origin.getLatitude(), 
				destLatLng.getLongitude() - origin.getLongitude()
				);
		return result;
	}
	
	/**
	 * The polygon is projected once here, and the returned predicate reuses those vertices on
	 * every test.
	 */
	public static Predicate<LatLongCoordinate> createInsidePolygonTest(final List<? extends LatLongCoordinate> polygon) {
		return new IsCoordinateInside(polygon);
	}
	
	/**
	 * The instance is itself the vertex list in meters and is passed whole to the winding-number
	 * test, so vertices must be added in boundary order.
	 */
	public static class IsXYPointInside extends XYPointList {
		private static final long serialVersionUID = 1L;
		final PointInPolygon pip = new PointInPolygon();
		public boolean test(final XYPoint xy) {
			return pip.isInside(xy, this);
		}
	}
	
	/**
	 * Stores the polygon as meters around its centroid; each tested coordinate is projected around
	 * the same centroid so both share one plane, and that centroid is also this shape's
	 * coordinate.
	 */
	public static class IsCoordinateInside extends IsXYPointInside
	implements Predicate<LatLongCoordinate>, CoordinateObject {
		private static final long serialVersionUID = 1L;
		private final LatLongCoordinate centroid;
		
		IsCoordinateInside(final List<? extends LatLongCoordinate> polygon) {
			// The centroid must exist before any vertex is projected, because every projection is
			// relative to it.
			this.centroid = getCentroid(polygon);
			for (LatLongCoordinate ll : polygon) {
				XYPoint xy = LatLongToXY(centroid, ll);
				add(xy);
			}
		}
		
		@Override
		public boolean test(final LatLongCoordinate ll) {
			XYPoint xy = LatLongToXY(centroid, ll);
			return super.test(xy);
		}

		@Override
		public LatLongCoordinate getCoordinate() {
			return centroid;
		}
		
	}
	
	/**
	 * Overwrites pointToMove in place by passing it as both start and result.
	 */
	public static void moveCoordinateByBearing(final LatLongCoordinate pointToMove, final double bearingDegrees, final double distanceM) {		
		computeCoordinateByBearing(pointToMove, pointToMove, bearingDegrees, distanceM);
	}
	
	public static LatLongCoordinate getCoordinate(final LatLongCoordinate startingPoint, final double bearingDegrees, final double distanceM) {
		LatLongCoordinate result = new LatLongCoordinate();
		computeCoordinateByBearing(startingPoint,result, bearingDegrees, distanceM);
		return result;
	}
	
	/**
	 * Bearing is clockwise from north in degrees: 0 moves only north, 90 only east. At latitude 60
	 * a 1000 m move at bearing 90 adds 1000 × 9e-6 / 0.5 = 0.018 degrees of longitude and no
	 * latitude.
	 */
	private static void computeCoordinateByBearing(final LatLongCoordinate startingPoint, final LatLongCoordinate result, final double bearingDegrees, final double distanceM) {
		double distanceEastWest = distanceM * Math.sin(Math.toRadians(bearingDegrees));
		double distanceNorthSouth =distanceM * Math.cos(Math.toRadians(bearingDegrees)); 

		// A fixed 9e-6 degrees of latitude per meter, so 1000 m north adds 0.009 degrees.
		final double latInc = 9e-6 * distanceNorthSouth;
		final double longInc = degreesLongitude(startingPoint.getLatitude()) * distanceEastWest;
		
		// Both increments are computed before either setter runs, so when result and startingPoint
		// are the same object the longitude scale still comes from the original latitude and the
		// longitude read here is still unchanged.
		result.setLatitude(startingPoint.getLatitude() + latInc);
		result.setLongitude(startingPoint.getLongitude() + longInc);		
	}
	
	/**
	 * Places a point offsetDistanceM from turnPoint along the angle getMidpoint derives from the
	 * incoming and outgoing headings; the boolean is handed to getMidpoint to choose between its
	 * possible results.
	 */
	public static LatLongCoordinate computeOrthogonalOffset(
			final LatLongCoordinate startPoint,
			final LatLongCoordinate turnPoint,
			final LatLongCoordinate endPoint,
			final double offsetDistanceM,
			final boolean positiveOrNegativeTurn) {
		CoordinateAngle a1 = CoordinateAngle.create(startPoint, turnPoint);
		CoordinateAngle a2 = CoordinateAngle.create(turnPoint, endPoint);
		CoordinateAngle midAngle = a1.getMidpoint(a2,positiveOrNegativeTurn);
		return getCoordinate(turnPoint, midAngle.toDegrees(), offsetDistanceM);
	}
	
	/**
	 * Moves north by distanceLatitudeM first and then east from that new position, so the
	 * longitude scale uses the shifted latitude; negative distances move south or west, and the
	 * result is copied back into point.
	 */
	public static void moveCoordinate(final LatLongCoordinate point, final double distanceLongitudeM, final double distanceLatitudeM) {
		LatLongCoordinate result = getCoordinate(point, 0, distanceLatitudeM);
		result = getCoordinate(result, 90,distanceLongitudeM);
		point.setLatLng(result.getLatitude(), result.getLongitude());
	}

	/**
	 * Degrees of longitude per meter at a latitude: 9e-6 divided by cos(latitude), e.g. 1.8e-5 at
	 * latitude 60; the absolute value keeps it positive.
	 */
	public static double degreesLongitude(final double degreesLatitude) {
		double degrees_per_meter_at_equator=.000009;
		double factor= 1d/Math.cos(Math.toRadians(degreesLatitude));
		return Math.abs(degrees_per_meter_at_equator * factor);			
	}
	

	/**
	 * For instances of LatLongCoordinate, sort by nearest to given point.
	 */
	public static Comparator<LatLongCoordinate> newProximityComparator(final LatLongCoordinate from) {
		return new SortByProximityLatLongCoordinate(from);
	} 

	/**
	 * For instances of CoordinateObject, sort by nearest to given point.
	 */
	public static Comparator<CoordinateObject> newProximityComparatorCoordinateObject(final LatLongCoordinate from) {
		return new SortByProximityCoordinateObject(from);
	}
	
	/**
	 * Finds the pair of points between two lines that are spatially closest
	 */
	public static CoordinateObjectPair getClosestPoint(final Iterable<? extends CoordinateObject> line1, final Iterable<? extends CoordinateObject> line2) {
		// Starting at Double.MAX_VALUE lets the first measured pair win, and the strict comparison
		// keeps the earliest pair on ties. Every pairing of the two inputs is measured, so cost
		// grows with the product of their sizes.
		CoordinateObjectPair result = new CoordinateObjectPair(Double.MAX_VALUE);
		
		for (CoordinateObject p1 : line1) {
			for (CoordinateObject p2 : line2) {
				double lengthM = p1.getCoordinate().getDistanceTo(p2.getCoordinate());
				if (lengthM < result.lengthM) {
					result.lengthM = lengthM;
					result.p1=p1;
					result.p2=p2;					
				}
			}
		}
		// No pair is recorded only when either input yields no elements, and callers then get
		// null.
		if (result.p1 == null) return null;
		return result;
	}

	/**
	 * Linear search for closest point
	 */
	public static LatLongCoordinateInStraightLine getClosestPoint(final Iterable<LatLongCoordinate> items, final LatLongCoordinate targetCoordinate) {
		// Always returns a holder; for empty items its coordinate stays null and its distance
		// stays Double.MAX_VALUE from the private constructor.
		LatLongCoordinateInStraightLine nearest = new LatLongCoordinateInStraightLine();
		
		for (LatLongCoordinate c : items) {
			double m = getGreatCircleDistance(targetCoordinate, c);
			if (m < nearest.currentDistanceTo) {
				nearest.coordinate = c;
				nearest.currentDistanceTo = m;
			}
		}
		return nearest;
	}
	
	/**
	 * Finds the pair of points within the list that are spatially furthest apart
	 */
	public static CoordinateObjectPair getFurthestPoint(final List<? extends CoordinateObject> coordinates) {
		// Starting below any real distance means even coincident points form a result; the inner
		// loop begins at i + 1 so each unordered pair is measured once and no point meets itself.
		// Fewer than two elements leave p1 null and yield null.
		CoordinateObjectPair result = new CoordinateObjectPair(-Double.MAX_VALUE);
		
		for (int i = 0; i < coordinates.size(); i++) {
			CoordinateObject p1 = coordinates.get(i);
			for (int j = i + 1; j < coordinates.size(); j++) {
				CoordinateObject p2 = coordinates.get(j);
				double lengthM = p1.getCoordinate().getDistanceTo(p2.getCoordinate());
				if (lengthM > result.lengthM) {
					result.lengthM = lengthM;
					result.p1=p1;
					result.p2=p2;
				}
			}
		}
		if (result.p1 == null) return null;
		return result;
	}
	
	/**
	 * Holds the two matched objects and their distance; the private constructor lets only this
	 * class's searches create one, and getCoordinate is the midpoint of p1 and p2, so both must be
	 * set first.
	 */
	public static class CoordinateObjectPair implements CoordinateObject {
		private double lengthM;

		public CoordinateObject p1, p2;

		private CoordinateObjectPair(final double l) {lengthM = l;}

		public double getLengthM() {return lengthM;}

		@Override
		public LatLongCoordinate getCoordinate() {
			return p1.getCoordinate().getMidPoint(p2.getCoordinate());
		}
	}
	

	/**
	 * Returns whichever of A or B is further from the reference
	 */
	private static LatLongCoordinate getFurthestFrom(final LatLongCoordinate reference, final LatLongCoordinate A, final LatLongCoordinate B) {
		double ADist = getGreatCircleDistance(A.getLatitude(), A.getLongitude(), reference.getLatitude(), reference.getLongitude());
		double BDist = getGreatCircleDistance(B.getLatitude(), B.getLongitude(), reference.getLatitude(), reference.getLongitude());
		// On equal distances B is returned.
		return ADist > BDist ? A : B; 
	}
	
	/**
	 * Examines all of the coordinateObjects in coords and reorders the content of coords
	 * in a straight line
	 */
	public static void computeStraightLine(final List<CoordinateObject> coords) {
		//First identify the north most or south most and east most or west most to assume the
		//direction and horizontal plane of the line
		//using the furthest of the between N and S and the furthest of E and W from the centre point should derive this
		
		CoordinateObjectBoundingBox box = new CoordinateObjectBoundingBox();
		for (CoordinateObject o : coords) {
			// Any object whose coordinate the box rejects aborts the ordering before coords is
			// touched.
			if (!box.expand(o.getCoordinate())) throw new RuntimeException("Not a valid coordinate: '" + o + "'");
		}
		double latLen = box.getLatitudinalDistance();
		double lngLen = box.getLongitudinalDistance();
		LatLongCoordinate cent = box.center();
		LatLongCoordinate start = null;
					
		// The longer extent of the box picks the axis: a north-south spread starts from the Bottom
		// or Top extreme, otherwise from Left or Right, whichever lies further from the box
		// centre.
		if (latLen > lngLen) {
			start = getFurthestFrom(cent, box.Bottom.getStationLatLng(), box.Top.getStationLatLng());
		} else {
			start = getFurthestFrom(cent, box.Left.getStationLatLng(), box.Right.getStationLatLng());
		}

		// Each object is wrapped so it carries a working distance and an order index; the entry
		// nearest start gets index 0, ties going to the earliest in coords.
		LatLongCoordinateInStraightLine currentMin = new LatLongCoordinateInStraightLine();
		List<LatLongCoordinateInStraightLine> line = new ArrayList<LatLongCoordinateInStraightLine>();
		for (CoordinateObject o : coords) {
			LatLongCoordinateInStraightLine l = new LatLongCoordinateInStraightLine(o);
			l.setDistanceTo(start);
			line.add(l);
			if (l.currentDistanceTo < currentMin.currentDistanceTo) {
				currentMin = l;
			}
		}

		int CURRENT_INDEX = 0;		
		currentMin.currentIndex = CURRENT_INDEX;
		// Greedy nearest-neighbour chain: each pass measures every unplaced entry against the last
		// placed one and gives the nearest the next index, overwriting earlier distances. Once all
		// are placed, the last pass finds none and the index lands on the fresh placeholder, which
		// is not in line.
		while(CURRENT_INDEX < line.size()) {
			CURRENT_INDEX++;
			
			LatLongCoordinateInStraightLine nextMin = new LatLongCoordinateInStraightLine();
			for (LatLongCoordinateInStraightLine llc : line) {
				if (!llc.used()) {
					llc.setDistanceTo(currentMin.getCoordinate());
					if (llc.currentDistanceTo < nextMin.currentDistanceTo) {
						nextMin = llc;
					}
				}
			}
			nextMin.currentIndex = CURRENT_INDEX;
			currentMin = nextMin;
		}
		// Sorting by assigned index yields the chain order, and coords is refilled with the
		// original objects in that order.
		Collections.sort(line);
		coords.clear();
		for (LatLongCoordinateInStraightLine l : line) {
			coords.add(l.coordinate);
		}
	}
	

	
	/**
	 * Recomputes both great-circle distances on every comparison; points nearer to from sort
	 * first.
	 */
	static class SortByProximityLatLongCoordinate implements Comparator<LatLongCoordinate> {
		private LatLongCoordinate from;
		private SortByProximityLatLongCoordinate(final LatLongCoordinate f) {from=f;}
		@Override
		public int compare(LatLongCoordinate arg0, LatLongCoordinate arg1) {
			double d1 = getGreatCircleDistance(arg0.getLatitude(), arg0.getLongitude(), from.getLatitude(), from.getLongitude());
			double d2 = getGreatCircleDistance(arg1.getLatitude(), arg1.getLongitude(), from.getLatitude(), from.getLongitude());
			return Double.compare(d1, d2);
		}
	}
	
	/**
	 * Compares objects by handing their coordinates to the coordinate comparator.
	 */
	static class SortByProximityCoordinateObject implements Comparator<CoordinateObject> {
		private SortByProximityLatLongCoordinate delegate;
		private SortByProximityCoordinateObject(final LatLongCoordinate f) {delegate = new SortByProximityLatLongCoordinate(f);}
		@Override
		public int compare(CoordinateObject arg0, CoordinateObject arg1) {
			return delegate.compare(arg0.getCoordinate(),arg1.getCoordinate());
		}
	}
	
	/**
	 * Working record for computeStraightLine and the nearest-point search: the wrapped object, the
	 * last distance measured, and the chain index that orders the final sort.
	 */
	public static class LatLongCoordinateInStraightLine
	implements CoordinateObject, Comparable<LatLongCoordinateInStraightLine> {

		private CoordinateObject coordinate;
		/**
		 * Stays -1 until the entry is placed in the chain; used() reports any assigned index.
		 */
		public int currentIndex = -1;
		public boolean used() {return currentIndex > -1;}
		private double currentDistanceTo = 0;

		/**
		 * An empty placeholder whose Double.MAX_VALUE distance loses to any measured one.
		 */
		private LatLongCoordinateInStraightLine() {
			currentDistanceTo = Double.MAX_VALUE;		
		}
		
		private LatLongCoordinateInStraightLine(final CoordinateObject llc) {
			this.coordinate = llc;
		}
		
		private void setDistanceTo(final LatLongCoordinate other) {
			this.currentDistanceTo = getGreatCircleDistance(this.coordinate.getCoordinate(), other);
		}

		@Override
		public int compareTo(LatLongCoordinateInStraightLine o) {
			// Subtraction suffices because indices are small counts or -1.
			return currentIndex - o.currentIndex;
		}

		@Override
		public LatLongCoordinate getCoordinate() {
			return coordinate.getCoordinate();
		}
		
		public double getDistance() {
			return currentDistanceTo;
		}
		
	}
	
	/**
	 * Averages latitude, longitude and altitude of set coordinates; (10, 20) and (20, 40) give
	 * (15, 30). An empty list gives a default coordinate, and a single element returns its own
	 * getCoordinate result without the isSet check.
	 */
	public static LatLongCoordinate getCentroid(final List<? extends CoordinateObject> points) {
		if (points.size() == 0) return new LatLongCoordinate();
		if (points.size() == 1) return points.get(0).getCoordinate();

		int count = 0;

		double latitudeTotal = 0D;
		double longitudeTotal = 0D;
		double altitudeTotal = 0D;
		
		for (CoordinateObject coord : points) {
			LatLongCoordinate llc = coord.getCoordinate();
			if (llc.isSet()) {
				latitudeTotal+=llc.getLatitude();
				longitudeTotal+=llc.getLongitude();
				altitudeTotal+=llc.altitude;
				count++;
			}
		}

		// With one set coordinate the totals already equal it; with none the result is (0, 0) at
		// altitude 0.
		if (count > 1) {
			latitudeTotal/=count;
			longitudeTotal/=count;
			altitudeTotal/=count;
		}

		LatLongCoordinate result = new LatLongCoordinate(latitudeTotal,longitudeTotal);
		result.altitude = altitudeTotal;
		return result;
	}
	
	/**
	 * Return a bounding box for a set of geographic coordinates
	 */
	public static CoordinateBoundingBox getBounds(final Iterable<? extends CoordinateObject> points) {
		// Each object widens the box in turn; an empty input returns the box untouched.
		CoordinateBoundingBoxImpl result = new CoordinateBoundingBoxImpl();
		for (CoordinateObject llc : points) {
			result.accept(llc);
		}		
		return result;
	}
	
	/**
	 * Sort the coordinates by proximity to the anchor
	 */
	public static void sortByProximity(final List<? extends CoordinateObject> coordinates, final CoordinateObject anchor) {
		// The anchor's coordinate is read once, then the list is sorted in place, nearest first.
		Collections.sort(coordinates, new SortByProximityCoordinateObject(anchor.getCoordinate()));
	}
	
	/**
	 * Sort the coordinates based on latitude
	 */
	public static void sortByLatitude(final List<? extends LatLongCoordinate> coordinates) {
		Collections.sort(coordinates, new SortByLatitude());
	}

	/**
	 * Sort the coordinates based on longitude
	 */
	public static void sortByLongitude(final List<? extends LatLongCoordinate> coordinates) {
		Collections.sort(coordinates, new SortByLongitude());
	}

	/**
	 * Ascending latitude, so southern points sort first.
	 */
	public static class SortByLatitude implements Comparator<LatLongCoordinate> {

		@Override
		public int compare(LatLongCoordinate o1, LatLongCoordinate o2) {
			if (o1.getLatitude() > o2.getLatitude()) return 1;
			if (o1.getLatitude() < o2.getLatitude()) return -1;
			return 0;
		}
		
	}
	
	/**
	 * Ascending longitude, westernmost first.
	 */
	public static class SortByLongitude implements Comparator<LatLongCoordinate> {

		@Override
		public int compare(LatLongCoordinate o1, LatLongCoordinate o2) {
			if (o1.getLongitude() > o2.getLongitude()) return 1;
			if (o1.getLongitude() < o2.getLongitude()) return -1;
			return 0;
		}
		
	}
	
	
	/**
	 * Winding-number test in the flat XY plane; a nonzero count means inside, which also covers
	 * outlines that loop over themselves.
	 */
	public static class PointInPolygon {
		public boolean isInside(XYPoint point, List<XYPoint> polygon) {
			return getWindingNumber(point, polygon) != 0;
		}
		
		public int getWindingNumber(XYPoint point, List<XYPoint> polygon) {
			if (polygon.size() == 0) return Integer.MIN_VALUE;
			// A copy with the first vertex appended closes the ring, so edge i always runs from
			// vertex i to i + 1 without wrapping.
			List<XYPoint> newPoints = new ArrayList<XYPoint>();
			newPoints.addAll(polygon);
			newPoints.add(polygon.get(0));
			int result = 0;
			for (int i = 0; i < polygon.size(); i++) {
				// An edge counts only if it crosses the point's horizontal line: upward with the
				// point on its left adds one, downward with it on the right subtracts one; the
				// half-open test counts a vertex at the point's height once. For square
				// (-1,-1),(1,-1),(1,1),(-1,1) and point (0,0), only the right edge counts, giving
				// 1.
				if (newPoints.get(i).y <= point.y) {
					if(newPoints.get(i + 1).y > point.y) {
						if (isLeft(newPoints.get(i), newPoints.get(i+1), point) > 0) {
							result++;
						}
					}
				} else {
					if (newPoints.get(i + 1 ).y <= point.y) {
						if (isLeft(newPoints.get(i), newPoints.get(i+1), point) < 0) {
							result--;
						}
					}
				}
			}
			return result;
		}
		
		/**
		 * Cross product of edge and start-to-point vector: positive when point is left of the
		 * directed edge, negative right, zero on its line; edge (0,0) to (0,2) with point (-1,1)
		 * gives 2.
		 */
		private double isLeft(XYPoint start, XYPoint end, XYPoint point) {
			return ((end.x - start.x) * (point.y - start.y) - (point.x -  start.x) * (end.y - start.y));			
		}
	}

}
