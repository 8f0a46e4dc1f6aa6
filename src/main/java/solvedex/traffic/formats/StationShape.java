package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * StationShape class supports the Geometry needed to provide either a Point, Line, or Polygon/Area.
 */
public class StationShape extends RawTrafficDataHeaderElement implements Iterable<LatLongCoordinate>
{
	/**
	 * Different types of StationShape
	 */
	public static enum ShapeTypeEnum implements IdDesc {
		/**
		 * A location point for the station
		 */
		point(1),
		/**
		 * A line in between two locations, which will usually be parallel to an approach roadway
		 */
		line(2),
		/**
		 * An area describes a polygon of the station location and where it's boundaries are.
		 */
		area(3);
		/**
		 * Each type of StationShape ShapeTypeEnum has a minimum number of vertices that describe it.
		 */
		public final int minValue;
		/**
		 * The constructor argument is the minimum vertex count isSet() compares against: 1 for
		 * point, 2 for line, 3 for area.
		 */
		private ShapeTypeEnum(int min_value) { minValue = min_value; }
		
		/**
		 * The id is the 1-based position, matching the type code that read() and write() use, so
		 * reordering the constants changes the encoded type codes.
		 */
		@Override
		public String getId() { return Integer.toString(1+ordinal()); }
		@Override
		public String getDescription() { return name(); }
	}
	
	/**
	 * Creates a StationShape that is initialized to the ShapeTypeEnum.line type.
	 */
	public StationShape() { this(ShapeTypeEnum.line); }
	/**
	 * Leaves the vertex list empty, which is why the public constructor yields an unset line.
	 */
	private StationShape(ShapeTypeEnum t) { type = t; }
	
	/**
	 * The type of StationShape.
	 */
	public ShapeTypeEnum type = ShapeTypeEnum.line;
	/**
	 * Holds the coordinate objects themselves, so moveTo() shifts any coordinate the caller still
	 * holds a reference to.
	 */
	private final List<LatLongCoordinate> points = new ArrayList<>();
	
	/**
	 * Event trigger for when line's start and end points change.
	 * Called with the start and end points when a line StationShape with enough vertices is modified.
	 */
	public BiConsumer<LatLongCoordinate, LatLongCoordinate> onChangeLineCoordinates = null;
	/**
	 * Fires only for a line that already has at least two vertices, so getStartPoint() and
	 * getEndPoint() always have something to return.
	 */
	private void _triggerChangeLineCoordinates()
	{
		if (onChangeLineCoordinates == null) return;
		if (type != ShapeTypeEnum.line) return;
		if (!isSet()) return;
		onChangeLineCoordinates.accept(getStartPoint(), getEndPoint());
	}
	
	/**
	 * Make a new Line StationShape, using a number of coordinates given.
	 * @param coordinates The coordinates to use as vertices for the line shape.
	 * @return The new StationShape for the line.
	 */
	public static StationShape newLine(Iterable<LatLongCoordinate> coordinates)
	{
		StationShape result = new StationShape(ShapeTypeEnum.line);
		// No change event is fired here, because no listener can be attached before the shape is
		// returned.
		for (LatLongCoordinate c : coordinates) result.points.add(c);
		return result;
	}
	
	/**
	 * Retrieve a Vertex point of the shape by index.
	 * @param index The vertice to get
	 * @return The LatLongCoordinate for the given index.
	 */
	public LatLongCoordinate getPoint(int index) { return points.get(index); }
	
	/**
	 * @return The number of vertices for this shape.
	 */
	public int size() { return points.size(); }
	
	/**
	 * Provides the way to iterate or foreach over all of the vertices for this StationShape.
	 * Together with size(), one can getPoint() by index, or iterate.
	 */
	@Override
	public Iterator<LatLongCoordinate> iterator() { return points.iterator(); }
	
	/**
	 * Get the start point of this line StationShape
	 * @return The LatLongCoordinate of the start of this StationShape.
	 */
	public LatLongCoordinate getStartPoint() { return points.get(0); }
	
	/**
	 * Get the end point of this line StationShape
	 * @return The LatLongCoordinate of the end of this StationShape.
	 */
	public LatLongCoordinate getEndPoint() { return points.get(points.size()-1); }
	
	/**
	 * Gets the center point of the location.
	 * @return The centroid of the vertices for this StationShape.
	 */
	public LatLongCoordinate getMidPoint() { return getCentroid(); }
	
	/**
	 * @return This is a convenience function that will return the statistical centroid of a list of points.
	 */
	public LatLongCoordinate getCentroid() { return CoordinateObjectComputation.getCentroid(points); }
	
	/**
	 * @param points
	 * @return This is a convenience function that will return the statistical centroid of a list of points.
	 */
	public static LatLongCoordinate getCentroid(List<? extends LatLongCoordinate> points) { return CoordinateObjectComputation.getCentroid(points); }
	
	/**
	 * @return The CoordinateBoundingBox of the most easterly, westerly, northerly, and southerly coordinates of all of the StationShape vertices.
	 */
	public CoordinateBoundingBox getBounds()
	{
		// The same bounds are returned whatever the type, and it is up to the helper how an empty
		// shape is handled.
		return CoordinateObjectComputation.getBounds(points);
	}
	
	/**
	 * Defines the selector text that is used to reference this object.
	 */
	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.SP; }
	
	/**
	 * We need to know if the StationShape has been defined with the correct number of vertices, for the ShapeTypeEnum applied.
	 */
	public boolean isSet() {
		// An empty shape is never set, because every type needs at least one vertex.
		return points.size() >= type.minValue;
	}
	
	/**
	 * Carries out the logic for traffic data decoding for parsing out this object.
	 * Creates (or tears apart) the object, from (or to) the decodable text String.
	 * Defines what to transfer to or from the decoder object.
	 */
	@Override
	public void read(String[] data)
	{
		if (data == null) return;
		// The type code is 1-based, so "2" selects line; a code of 0 or above 3 throws
		// ArrayIndexOutOfBoundsException.
		ShapeTypeEnum st = ShapeTypeEnum.values()[Integer.parseInt(data[0])-1];
		int numPoints = Integer.parseInt(data[1]);
		// Too few vertices for the type leave this shape unchanged rather than partly reset.
		if (numPoints < st.minValue) return;
		// The reset happens only after the count check passes, so a rejected record cannot wipe
		// existing points.
		_reset(st);
		int index = 2;
		// Each vertex takes three fields, latitude, longitude and altitude, so data must hold
		// 2+3*numPoints entries; two vertices need 8.
		for (int i=0; i < numPoints;i++)
		{
			LatLongCoordinate vertice = new LatLongCoordinate();
			// Java evaluates arguments left to right, so latitude comes before longitude here.
			vertice.setLatLng(Double.parseDouble(data[index++]), Double.parseDouble(data[index++]));
			vertice.altitude = Double.parseDouble(data[index++]);
			points.add(vertice);
		}
	}
	/**
	 * Carries out the logic for traffic data decoding for parsing out this object.
	 * Creates (or tears apart) the object, from (or to) the decodable text String.
	 * Defines what to transfer to or from the decoder object.
	 * @return the fields that encode this StationShape object into the raw format, or null if not set.
	 */
	@Override
	protected String[] write()
	{
		// An unset shape writes nothing rather than a record that read() would reject.
		if (!isSet()) return null;
		// Two header fields plus three per vertex; a two-point line gives 8 entries, matching what
		// read() expects.
		String[] result = new String[2+3*points.size()];
		result[0] = Integer.toString(1+type.ordinal());
		result[1] = Integer.toString(points.size());
		int index = 2;
		for (LatLongCoordinate pt : points) {
			result[index++] = Double.toString(pt.getLatitude());
			result[index++] = Double.toString(pt.getLongitude());
			result[index++] = Double.toString(pt.altitude);
		}
		return result; 
	}
	
	/**
	 * Clears this StationShape and resets it to an empty line.
	 */
	@Override
	public void clear()
	{
		// Nothing is triggered here, because an empty line does not meet the event's vertex
		// minimum.
		_reset(ShapeTypeEnum.line);
	}
	private void _reset(ShapeTypeEnum t)
	{
		points.clear();
		type = t;
	}
	
	/**
	 * Makes a copy of another station shape to this station shape.
	 * @param other The StationShape to copy.
	 */
	public void setFrom(StationShape other)
	{
		_reset(other.type);
		// Copies the references, so the two shapes share their coordinate objects.
		points.addAll(other.points);
	}	
	/**
	 * Makes the StationShape validate as ShapeTypeEnum.point
	 * @param p The point to be the element in points.
	 */
	public void setFrom( LatLongCoordinate p)
	{
		// A point needs one vertex, so this shape is always set afterward; no line event fires
		// because the type is point.
		_reset(ShapeTypeEnum.point);
		points.add(p);
	}	
	
	/**
	 * Incremental add to vertice list.
	 * Adds the point to the end of the vertices.
	 * @param latitude The latitude of the vertex added.
	 * @param longitude The longitude of the vertex added.
	 */
	public void addVertex(double latitude, double longitude)
	{
		points.add(new LatLongCoordinate(latitude, longitude));
		// Adding a vertex changes the end point, so any line that is now set reports the change.
		_triggerChangeLineCoordinates();
	}

	
	/**
	 * Convert the 2D coordinates into position descriptors.
	 * @param lineOrArea true if the StationShape will be a line, or false for area/polygon.
	 * @param pts The points to add as the vertices for this StationShape.
	 */
	public void setFrom(boolean lineOrArea, LatLongCoordinate... pts)
	{
		// The event fires after all vertices are added, so listeners see one final start and end
		// rather than intermediate states.
		_reset(lineOrArea ? ShapeTypeEnum.line : ShapeTypeEnum.area);
		for (LatLongCoordinate llc : pts) points.add(llc);
		_triggerChangeLineCoordinates();
	}


	/**
	 * Convert the 2D coordinates into position descriptors.
	 * @param lineOrArea true if the StationShape will be a line, or false for area/polygon.
	 * @param pts The points to add as the vertices for this StationShape.
	 */
	public void setFrom(boolean lineOrArea, Collection<LatLongCoordinate> pts)
	{
		_reset(lineOrArea ? ShapeTypeEnum.line : ShapeTypeEnum.area);
		for (LatLongCoordinate llc : pts) points.add(llc);
		_triggerChangeLineCoordinates();
	}
	
	/**
	 * Convert the 2D coordinates into position descriptors.
	 * @param lineOrArea true if the StationShape will be a line, or false for area/polygon.
	 * @param latLngVertices The points to add as the vertices for this StationShape.
	 */
	public void setFromVertices(boolean lineOrArea, Collection<double []> latLngVertices)
	{
		_reset(lineOrArea ? ShapeTypeEnum.line : ShapeTypeEnum.area);
		for (double[] latLng : latLngVertices)
		{
			points.add(new LatLongCoordinate(latLng));
		}
		_triggerChangeLineCoordinates();
	}

	
	/**
	 * May need to move the shape, for drawing purposes or physical offsets of locations.
	 * @param dir The direction to displace the locations
	 * @param meters The meters that the station geometry will be moved in the specified direction.
	 */
	public void moveTo(ChannelDirEnum dir, int meters)
	{
		// Moves each vertex in place, so the centroid and bounds shift by the same distance.
		for (LatLongCoordinate c : this) {
			c.moveTo(dir, meters);
		}
		_triggerChangeLineCoordinates();
	}
	
	@Override
	public String toString() { return type+ " " + points.size(); }
	
	/**
	 * @return A double[] vertices array, similar to an array of coordinate pairs, but in 
	 *           a triple array, to include the altitude elevation value.
	 */
	public double[][] toLatLngHgt()
	{
		// One row per vertex: latitude, longitude, altitude.
		double[][] result = new double[points.size()][3];
		int i=0;
		for (LatLongCoordinate coord : points)
		{
			result[i][0] = coord.getLatitude();
			result[i][1] = coord.getLongitude();
			result[i][2] = coord.altitude;
			++i;
		}
		return result;
	}
	
}
