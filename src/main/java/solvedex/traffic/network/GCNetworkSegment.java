/*
 * Represents one directed link of the traffic network: an origin and a destination point, each
 * wrapped with a leg value, plus a polyline geometry, descriptive attributes and traffic data. The
 * geometry owns the vertices. A callback registered in the constructor copies the first and last
 * vertex into the endpoint points' coordinates whenever the geometry reports a change, so endpoint
 * coordinates follow the line. Endpoint points are held by reference and can be shared with other
 * segments through setFrom. Copying and reversing reuse or swap these references, and legs change
 * only when set or explicitly swapped.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.CoordinateAngle;
import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.StationShape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.LongSupplier;

public class GCNetworkSegment extends GCNetworkLine implements OSM_IDSupplier
{

    @Override
    public long getOSM()
    {
        // Segments built with the no-argument constructor have no attributes, so they report -1
        // here.
        return (attributes != null) ? attributes.OSM : -1;
    }

    private final StationShape geometry;

    public GCNetworkSegment()
    {
        this.geometry = new StationShape();
        // Registered before any vertices are set, so every later geometry change can update the
        // endpoints.
        geometry.onChangeLineCoordinates = new CallbackChangedLineCoordinates(this);
    }

    public GCNetworkSegment(long id)
    {
        this();
        this.ID = id;
        // Only the id constructors create attributes; setFrom and the attribute-backed field
        // mappers need a segment made this way.
        attributes = new GCNetworkSegmentAttributes();
    }

    public GCNetworkSegment(long id, GCNetworkPoint origin, GCNetworkPoint destination)
    {
        this(id);
        // The points are assigned before the geometry is built from their coordinates, so any
        // coordinate callback from the geometry writes into these points rather than into the
        // placeholder ones.
        this.origin.point = origin;
        this.destination.point = destination;
        this.setPoints(origin, destination);
    }

    /**
     * create from wrappers
     *
     * @param id the segment id
     * @param origin the origin wrapper
     * @param destination the destination wrapper
     */
    protected GCNetworkSegment(long id, SegmentEndPointWrapper origin, SegmentEndPointWrapper destination)
    {
        this(id, origin.point, destination.point);
    }

    public GCNetworkSegmentAttributes attributes;

    @Override
    public GCNetworkPoint getOrigin()
    {
        return origin.point;
    }

    public SegmentEndPointWrapper getOriginPoint()
    {
        return origin;
    }

    @Override
    public ChannelDirEnum getDirection()
    {
        // The segment's direction is the leg at its origin; the destination leg does not affect
        // it.
        return origin.getLeg();
    }

    public int getOriginLeg()
    {
        return origin.getLeg().getCode();
    }

    public void setOriginLeg(ChannelDirEnum value)
    {
        origin.leg = value;
    }

    public void setOriginLeg(int value)
    {
        // The integer code is converted through ChannelDirEnum.fromCode, while getOriginLeg
        // reports it back through getCode.
        setOriginLeg(ChannelDirEnum.fromCode(value));
    }

    public SegmentEndPointWrapper getDestinationPoint()
    {
        return destination;
    }

    public int getDestinationLeg()
    {
        return destination.getLeg().getCode();
    }

    public void setDestinationLeg(ChannelDirEnum value)
    {
        destination.leg = value;
    }

    public void setDestinationLeg(int value)
    {
        setDestinationLeg(ChannelDirEnum.fromCode(value));
    }

    /**
     * get the mid point
     *
     * @return the mid point
     */
    public LatLongCoordinate getMidPoint()
    {
        return this.geometry.getMidPoint();
    }

    @Override
    public GCNetworkPoint getDestination()
    {
        return destination.point;
    }

    public boolean isTurningMovement()
    {
        // An intersection ID of 0 means the origin lies at no intersection, so the segment is
        // never a turn then. Otherwise it is a turn when both ends share the intersection, e.g. 12
        // and 12, and midblock for 12 and 15.
        if (this.origin.point.getIntersectionID() == 0)
        {
            return false;
        }
        return (this.origin.point.getIntersectionID()
                == this.destination.point.getIntersectionID());
    }

    public boolean isMidblock()
    {
        return !isTurningMovement();
    }

    @Override
    public Iterator<LatLongCoordinate> iterator()
    {
        return this.geometry.iterator();
    }

    @Override
    public int getNumberOfPoints()
    {
        return this.geometry.size();
    }

    @Override
    public LatLongCoordinate getPointCoordinate(int vertex)
    {
        return geometry.getPoint(vertex);
    }

    /**
     * the segment portion buffer region at specified interval
     *
     * @param startVertex the starting index
     * @param bufferInMeters the distance in meters
     * @return quadrilateral
     */
    public GCNetworkArea getBufferRegion(int startVertex, double bufferInMeters)
    {
        // Requires startVertex + 1 to be a valid vertex index, so the last usable start is the
        // vertex count minus 2.
        LatLongCoordinate startPoint = getPointCoordinate(startVertex);
        LatLongCoordinate endPoint = getPointCoordinate(startVertex + 1);
        //corners on both sides of the extended end point
        CoordinateAngle angle1 = CoordinateAngle.create(startPoint, endPoint);
        // The edge is extended past its end by the buffer, then quarter turns of -1 and +2 point
        // to opposite sides, placing one corner a buffer away on each side; with a 5 m buffer a
        // 100 m edge yields a box about 110 m long and 10 m wide.
        LatLongCoordinate extendedEndPoint1 = angle1.getPoint(endPoint, bufferInMeters);
        angle1.addQuarterTurns(-1);
        LatLongCoordinate rightTop = angle1.getPoint(extendedEndPoint1, bufferInMeters);
        angle1.addQuarterTurns(2);
        LatLongCoordinate rightBottom = angle1.getPoint(extendedEndPoint1, bufferInMeters);

        //corners on both sides of the extended start point
        CoordinateAngle angle2 = CoordinateAngle.create(startPoint, endPoint);
        // A negative distance moves back along the same bearing, extending the edge before its
        // start by the buffer.
        LatLongCoordinate extendedEndPoint2 = angle2.getPoint(startPoint, -bufferInMeters);
        angle2.addQuarterTurns(-1);
        LatLongCoordinate leftTop = angle2.getPoint(extendedEndPoint2, bufferInMeters);
        angle2.addQuarterTurns(2);
        LatLongCoordinate leftBottom = angle2.getPoint(extendedEndPoint2, bufferInMeters);
        // The corners are given end side then start side, in an order that goes round the box
        // without crossing.
        GCNetworkArea result = GCNetworkArea.createFromPoints("buffer", rightTop, rightBottom, leftBottom, leftTop);
        return result;
    }

    public void setPoints(LatLongCoordinate[] points)
    {
        this.geometry.setFrom(true, points);
    }

    public void setPoints(Collection<double[]> latLngVertices)
    {
        this.geometry.setFromVertices(true, latLngVertices);
    }

    public void setPoints(CoordinateObject start, CoordinateObject end)
    {
        this.geometry.setFrom(true,
                start.getCoordinate(),
                end.getCoordinate());
    }

    public final static class SegmentEndPointWrapper
            implements
            CoordinateObject,
            LongSupplier
    {

        private GCNetworkSegment owner;
        private GCNetworkPoint point;
        /**
         * Legs start as undefined until set through the segment's setters or setFrom.
         */
        protected ChannelDirEnum leg = ChannelDirEnum.undefined;

        private SegmentEndPointWrapper(GCNetworkSegment s,
                GCNetworkPoint point)
        {
            this.owner = s;
            this.point = point;
        }

        public GCNetworkPoint getPoint()
        {
            return point;
        }

        public ChannelDirEnum getLeg()
        {
            return leg;
        }

        @Override
        public long getAsLong()
        {
            // Delegates to the wrapped point, so the wrapper is identified by the point's ID
            // rather than by the segment.
            return this.point.getAsLong();
        }

        @Override
        public String toString()
        {
            return this.leg + " " + this.point.getAsLong();
        }

        @Override
        public LatLongCoordinate getCoordinate()
        {
            return point.getCoordinate();
        }

        public final void setFrom(SegmentEndPointWrapper from)
        {
            // Takes the point by reference, so both wrappers then share one point object.
            this.owner = from.owner;
            this.leg = from.getLeg();
            this.point = from.point;
        }

    }
    /**
     * Placeholder points exist from construction, so endpoint access has points to work on before
     * real ones are assigned.
     */
    protected final SegmentEndPointWrapper origin = new SegmentEndPointWrapper(this, new GCNetworkPoint());
    protected final SegmentEndPointWrapper destination = new SegmentEndPointWrapper(this, new GCNetworkPoint());

    public GCNetworkSegmentTraffic traffic;

    public GCNetworkSegment copy()
    {
        // The id constructor is used so the copy has its own attributes object for setFrom to
        // fill.
        GCNetworkSegment result = new GCNetworkSegment(this.ID);
        result.setFrom(this);
        return result;
    }

    @Override
    public void setFrom(GCNetworkObject other)
    {
        super.setFrom(other);
        if (other instanceof GCNetworkSegment)
        {
            GCNetworkSegment otherSegment = (GCNetworkSegment) other;
            // Attributes and geometry are copied into this segment's own objects, while the
            // endpoint points are shared by reference; legs and traffic are not copied.
            attributes.setFrom(otherSegment.attributes);
            this.geometry.copyFrom(otherSegment.geometry);
            this.origin.point = otherSegment.origin.point;
            this.destination.point = otherSegment.destination.point;
        }

    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        if (sourceID != null)
        {
            result.append(sourceID).append(": ");
        }
        result.append(this.origin.toString());
        result.append(" -> ")
                .append(this.destination.toString());
        return result.toString();
    }

    @Override
    public void moveTo(ChannelDirEnum dir, int meters)
    {
        geometry.moveTo(dir, meters);
    }

    public void reverseGeometry(boolean swapLegs)
    {
        List<LatLongCoordinate> allPoints = new ArrayList<>();
        // The vertices are saved first because clear then empties the geometry they come from.
        for (LatLongCoordinate p : this.geometry)
        {
            allPoints.add(p);
        }
        this.geometry.clear();
        List<LatLongCoordinate> pts = new ArrayList<>();
        for (int i = allPoints.size() - 1; i >= 0; i--)
        {
            pts.add(allPoints.get(i));
        }
        // The endpoint points are swapped before the reversed vertices are set, so any coordinate
        // callback writes the new first vertex into the new origin.
        GCNetworkPoint originPoint = this.origin.point;
        this.origin.point = this.destination.point;
        this.destination.point = originPoint;
        this.geometry.setFrom(true, pts);
        // Leg values are swapped only on request, while the origin and destination points
        // are exchanged so that they follow the reversed geometry.
        if (swapLegs)
        {
            ChannelDirEnum originLeg = this.getOriginPoint().leg;
            ChannelDirEnum destinationLeg = this.getDestinationPoint().leg;
            this.getOriginPoint().leg = destinationLeg;
            this.getDestinationPoint().leg = originLeg;
        }
    }

    /**
     * when the coordinates change, endpoints must be fixed
     */
    static class CallbackChangedLineCoordinates implements BiConsumer<LatLongCoordinate, LatLongCoordinate>
    {

        private final GCNetworkSegment owner;

        public CallbackChangedLineCoordinates(GCNetworkSegment s)
        {
            this.owner = s;
        }

        @Override
        public void accept(LatLongCoordinate firstPoint, LatLongCoordinate lastPoint)
        {
            // setFrom changes the existing coordinate objects in place, so every segment holding
            // the same point sees the new position.
            owner.origin.point.getCoordinate().setFrom(firstPoint);
            owner.destination.point.getCoordinate().setFrom(lastPoint);
        }
    }

}
