/*
 * A deprecated wrapper that passes segments straight to GCNetworkObjectSort.sortLinearOrder and
 * adds nothing of its own.
 */
package solvedex.traffic.network.math;

import solvedex.traffic.network.GCNetworkObjectSort;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.GCNetworkSegmentList;

/**
 * @deprecated
 * Purpose: sort segments into linear order.
 */
@Deprecated
public class SortLinearOrder
{
    public static GCNetworkSegmentList sort( Iterable<GCNetworkSegment> segments )
    {
        return GCNetworkObjectSort.sortLinearOrder( segments );
    }
}
