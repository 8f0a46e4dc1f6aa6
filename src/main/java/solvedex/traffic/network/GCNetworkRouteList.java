/*
 * Holds routes in insertion order and offers lookup, total length and a centroid over them. Both
 * lookups scan from the start and return the first match or null, so duplicate names or IDs
 * resolve to the earliest added route. Moving the whole list does nothing.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GCNetworkRouteList extends GCNetworkObjectImpl
        implements Iterable<GCNetworkRoute>
{

    private final List<GCNetworkRoute> routes = new ArrayList<>();
    public int classification;

    @Override
    public Iterator<GCNetworkRoute> iterator()
    {
        return this.routes.iterator();
    }

    @Override
    public LatLongCoordinate getCoordinate()
    {
        // The centroid is computed over the routes themselves as coordinate objects, not over
        // their individual points.
        return CoordinateObjectComputation.getCentroid(routes);
    }

    public void add(GCNetworkRoute rt)
    {
        routes.add(rt);
    }

    public int size()
    {
        return routes.size();
    }

    /**
     * get a route by name
     *
     * @param n name
     * @return the route
     */
    public GCNetworkRoute getFromName(String n)
    {
        for (GCNetworkRoute rt : this)
        {
            // Matching ignores case, so "Route1" and "ROUTE1" find the same route.
            if (rt.sourceID.equalsIgnoreCase(n))
            {
                return rt;
            }
        }
        return null;
    }

    /**
     * get a route by ID
     *
     * @param id the id
     * @return the route
     */
    public GCNetworkRoute getFromID(long id)
    {
        for (GCNetworkRoute rt : this)
        {
            if (rt.getAsLong() == id)
            {
                return rt;
            }
        }
        return null;
    }

    /**
     * the line length in meters
     *
     * @return the line length in meters
     */
    @Override
    public long lengthM()
    {
        long result = 0;
        for (GCNetworkRoute rt : this)
        {
            // Uses each route's own length, including its fallback to the inherited length when
            // its segments sum to zero.
            result += rt.lengthM();
        }
        return result;
    }

    @Override
    public void moveTo(ChannelDirEnum dir, int meters)
    {
    }

}
