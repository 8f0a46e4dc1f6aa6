/*
 * Measures how far a fixed coordinate is from a network line using the line's closest point. It
 * also filters segment or point lists down to the entries strictly inside a radius. Segments are
 * measured by closest-point distance, while points use the great-circle distance to the origin.
 * Results keep the input order.
 */
package solvedex.traffic.network.math;

import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.network.GCNetworkLine;
import solvedex.traffic.network.GCNetworkPoint;
import solvedex.traffic.network.GCNetworkPointList;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.GCNetworkSegmentList;

import java.util.function.ToDoubleFunction;

public class ComputeNearestDistanceTo implements ToDoubleFunction<GCNetworkLine>
{
    private LatLongCoordinate coordinate;
    
    public ComputeNearestDistanceTo(LatLongCoordinate coordinate)
    {
        this.coordinate = coordinate;
    }

    @Override
    public double applyAsDouble(GCNetworkLine value)
    {
        // An empty line gets Double.MAX_VALUE, so filterWithin never keeps it.
        if( value.getNumberOfPoints() == 0 )
            return Double.MAX_VALUE;
        
        return CoordinateObjectComputation.getClosestPoint(value, coordinate).getDistance();
    }
    
    public static GCNetworkSegmentList filterWithin(GCNetworkSegmentList list, LatLongCoordinate origin, double radiusM)
    {
        ComputeNearestDistanceTo computer = new ComputeNearestDistanceTo( origin );
        GCNetworkSegmentList result = new GCNetworkSegmentList();
        
        for(GCNetworkSegment segment : list )
        {
            // A segment is accepted here as a GCNetworkLine, so it is measured to its nearest
            // point rather than to its end points.
            double testM = computer.applyAsDouble( segment );
            // The comparison is strict, so a segment exactly at radiusM is left out.
            if( testM < radiusM )
                result.add( segment );
        }
        
        return result;
    }

    public static GCNetworkPointList filterWithin(GCNetworkPointList list, LatLongCoordinate origin, double radiusM)
    {
        GCNetworkPointList result = new GCNetworkPointList();
        
        for(GCNetworkPoint point : list )
        {
            double testM = CoordinateObjectComputation.getGreatCircleDistance( origin, point);
            // As with segments, a point exactly at radiusM is left out.
            if( testM < radiusM )
                result.add( point );
        }
        
        return result;
    }

}
