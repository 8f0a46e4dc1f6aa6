/*
 * Finds the segment closest to a coordinate, optionally skipping segments the predicate rejects.
 * Each segment is projected into a pixel frame anchored at its origin, which makes the segment run
 * from (0,0) to endXY. A segment is a candidate only if the coordinate lies inside the circle that
 * has the segment as its diameter. Among candidates, the one with the smallest distance to its
 * nearest point on the line wins, and null is returned if none qualifies.
 */
package solvedex.traffic.network.math;

import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.math.LatLngToPixel;
import com.vaultagemedia.math.curves.Line;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.GCNetworkSegmentList;

import java.util.function.DoubleBinaryOperator;
import java.util.function.Predicate;

/**
 * Purpose: compute the closest [GCNetwork]Segment to a given point
 */
public class ComputeNearest
{
    public ComputeNearest()
    {
    }

    public static GCNetworkSegment getNearestSegment( GCNetworkSegmentList list, LatLongCoordinate coordinate, Predicate<GCNetworkSegment> testDirection )
    {
        double bestM = Double.MAX_VALUE;
        GCNetworkSegment result = null;
        
        for( GCNetworkSegment segment : list )
        {
            boolean dirIsOk = true;
            if( testDirection != null )
                dirIsOk = testDirection.test( segment );
            
            if( dirIsOk )
            {
                LatLngToPixel start = new LatLngToPixel( segment.getOrigin().getCoordinate().getLatitude(), segment.getOrigin().getCoordinate().getLongitude());
                int[] endXY = start.getPixelXY( segment.getDestination().getCoordinate().getLatitude(), segment.getDestination().getCoordinate().getLongitude() );

                // Integer division truncates toward zero, so endXY (5, -3) gives a midpoint of (2,
                // -1).
                int[] midXY = new int[]{endXY[0]/2, endXY[1]/2};
                int[] coord = start.getPixelXY( coordinate.getLatitude(), coordinate.getLongitude() );

                Line line = Line.from( 0.0, 0.0, endXY[0], endXY[1] );

                // This is half the segment length, so the test circle is centred on the midpoint.
                // A point lying just beyond either end can be rejected even when it is close to
                // the segment.
                double maxRadiusM = hypotenuse.applyAsDouble( endXY[0], endXY[1] )/2.0;
                double coordRadiusM = hypotenuse.applyAsDouble( (coord[0]-midXY[0]), (coord[1]-midXY[1]) );

                if( coordRadiusM < maxRadiusM )
                {
                    PointXY nearest = line.getNearestPoint( coord[0], coord[1] );
                    double distX = (nearest.getX()-coord[0]);
                    double distY = (nearest.getY()-coord[1]);
                    // The distance is in the same projected units as endXY, not in metres.
                    double distM = hypotenuse.applyAsDouble( distX, distY );
                    // A strict comparison keeps the first segment found among equal distances.
                    if( distM < bestM )
                    {
                        bestM = distM;
                        result = segment;
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * Plain Euclidean length, used for both the circle radii and the distances, for example (3, 4)
     * gives 5.
     */
    public static DoubleBinaryOperator hypotenuse = new Hypotenuse();
    
    static class Hypotenuse implements DoubleBinaryOperator
    {
        @Override
        public double applyAsDouble( double distX, double distY)
        {
            return Math.sqrt( (distX*distX) + (distY*distY) );
        }
    }

    
}
