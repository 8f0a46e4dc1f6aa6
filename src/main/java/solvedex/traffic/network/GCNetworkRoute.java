/*
 * Models a route as an ordered chain of network segments and answers point, length and position
 * queries from that chain. The points are the origin of each segment followed by the destination
 * of the last one, so n segments give n+1 points. This assumes each segment starts where the
 * previous one ends. The segment list is owned here and changed in place by add, setSegments,
 * sortSegments and reverseSegmentOrder. The travel direction is stored separately and is not
 * derived from the segments.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GCNetworkRoute extends GCNetworkLine
{
    public GCNetworkRoute ()
    {
    }
    @Override
    public Iterator<LatLongCoordinate> iterator()
    {
        return getPoints().iterator();
    }
    public List<LatLongCoordinate> getPoints()
    {
        // An empty route yields an empty list rather than a single point; with segments A→B and
        // B→C the result is A, B, C.
        List<LatLongCoordinate> result = new ArrayList<>();
        if (segments.size() == 0)
        {
            return result;
        }
        for (GCNetworkSegment s: segments)
        {
            result.add(s.getOrigin().getCoordinate());
        }
        result.add(segments.getLastPointDestination().getCoordinate());
        return result;
    }
    public GCNetworkRoute sortSegments()
    {
        // setSegments then clears the owned list and refills it from the sorted result, so the
        // route keeps its own list instance.
        GCNetworkSegmentList sorted=
                GCNetworkObjectSort.sortLinearOrder(this.segments());
        setSegments(sorted);
        return this;
    }

    public GCNetworkSegmentList reverseSegmentOrder()
    {
        // Returns the same live list that was just reversed, so callers see any later changes made
        // to the route.
        segments.reverse();
        return segments();
    }
    
    private final GCNetworkSegmentList segments = new GCNetworkSegmentList();
    /**
     * Travel direction set by setDirection and returned by getDirection; nothing in this class
     * ties it to the legs of the segments.
     */
    private ChannelDirEnum dir;

    @Override
    public GCNetworkPoint getOrigin()
    {
        return segments.getFirstPointOrigin();
    }

    @Override
    public GCNetworkPoint getDestination()
    {
        return segments.getLastPointDestination();
    }

    public void add (Iterable<GCNetworkSegment> segments)
    {
        for (GCNetworkSegment s : segments)
        {
            add(s);
        }
    }

    public void setSegments(Iterable<GCNetworkSegment> s)
    {
        // Existing segments are dropped first, so this replaces the chain rather than appending to
        // it.
        segments.clear();
        add (s);
    }

    public int getMaxSequenceID()
    {
        return segments.getMaxSequenceID();
    }

    public List<String> toSegmentSourceIDs()
    {
        return segments.toSourceIDs();
    }

    public void add (GCNetworkSegment o)
    {
        segments.add(o);
    }

    public int getNumberOfSegments()
    {
        return segments.size();
    }

    @Override
    public int getNumberOfPoints()
    {
        // Counts one more point than there are segments, even for an empty route, where it reports
        // 1 while getPointCoordinate returns null.
        return segments.size() + 1;
    }

    @Override
    public LatLongCoordinate getPointCoordinate(int index)
    {
        if (segments.size() == 0)
        {
            return null;
        }
        // With three segments, indexes 0 to 2 give each segment's origin and index 3 gives the
        // destination of segment 2.
        if (index < segments.size())
        {
            return segments.get(index).getOrigin().getCoordinate();
        } else
        {
            // the last point is the destination of the last segment
            return segments.get(index - 1).getDestination().getCoordinate();
        }
    }

    @Override
    public ChannelDirEnum getDirection()
    {
        return dir;
    }

    public void setDirection(ChannelDirEnum value)
    {
        dir = value;
    }

    /**
     * gets the centroid
     *
     * @return the coordinate
     */
    @Override
    public LatLongCoordinate getCoordinate()
    {
        // The centroid is taken over the same list getPoints builds, so an empty route passes an
        // empty list.
        return CoordinateObjectComputation.getCentroid(getPoints());
    }

    @Override
    public void moveTo(ChannelDirEnum dir, int meters)
    {
        segments.moveTo(dir, meters);
    }

    /**
     * @return the segments
     */
    public GCNetworkSegmentList segments()
    {
        return segments;
    }

    @Override
    public long lengthM()
    {
        long l = 0l;
        if (segments.size() > 0)
        {
            l = segments.lengthM();
        }
        // A route with no segments, or whose segments report a total of zero, falls back to the
        // inherited length instead.
        if (l == 0)
        {
            l = super.lengthM();
        }
        return l;
    }

    @Override
    public String toString()
    {
        return super.toString() + " " + getDirection();
    }
}
