/*
 * Shifts the points of a line sideways by a distance and writes the results back into the line's
 * existing coordinate objects. The three-argument form keeps both end points fixed and offsets
 * each interior point using its two neighbours. The two-argument form moves every point
 * perpendicular to the gradient of the step leaving it. The single-point form turns an angle a
 * quarter turn clockwise and projects along it.
 */
package solvedex.traffic.network.math;

import com.vaultagemedia.apputils.LatLngPoint;
import com.vaultagemedia.math.Geodesy;

import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.network.GCNetworkLine;

public class OrthogonalNudge
{
    public void compute(GCNetworkLine target, double distanceM, boolean positiveOrNegative )
    {
        // Lines with fewer than three points have no interior point and are left unchanged.
        if( target.getNumberOfPoints() < 3 )
            return;
        
        // Every new position is computed before any write-back. Otherwise point i+1 would use an
        // already shifted point i as its neighbour.
        LatLongCoordinate[] newPoints = new LatLongCoordinate[ target.getNumberOfPoints() ];
        
        newPoints[0] = target.getPointCoordinate( 0 );
        for(int i=1; i<target.getNumberOfPoints()-1; i++ )
        {
            LatLongCoordinate p1 = target.getPointCoordinate( i-1 );
            LatLongCoordinate p2 = target.getPointCoordinate( i );
            LatLongCoordinate p3 = target.getPointCoordinate( i+1 );
            
            newPoints[ i ] = CoordinateObjectComputation.computeOrthogonalOffset(p1, p2, p3, distanceM, positiveOrNegative);
        }
        newPoints[ target.getNumberOfPoints()-1 ] = target.getPointCoordinate( target.getNumberOfPoints()-1 );
        
        for( int i=0; i<newPoints.length; i++ )
        {
            target.getPointCoordinate( i ).setFrom( newPoints[i] );
        }
    }
    
    public void compute(GCNetworkLine target, double distanceM )
    {
        // A single point has no gradient, so only lines with two or more points are moved.
        if( target.getNumberOfPoints() < 2 )
            return;
        double lastGradient = 0;
        LatLongCoordinate[] newPoints = new LatLongCoordinate[ target.getNumberOfPoints() ];
        for(int i=1; i<target.getNumberOfPoints(); i++ )
        {
            lastGradient = target.getGradient(i-1);
            LatLongCoordinate newPoint = compute( target.getPointCoordinate(i-1), lastGradient, distanceM );
            newPoints[ i-1 ] = newPoint;
        }
        // The last point reuses the final step's gradient. For three points, points 0 and 1 use
        // gradients 0 and 1, and point 2 uses gradient 1 again.
        LatLongCoordinate lastPoint = compute( target.getDestination().getCoordinate(), lastGradient, distanceM );
        newPoints[ newPoints.length-1 ] = lastPoint;
        for( int i=0; i<newPoints.length; i++ )
        {
            target.getPointCoordinate( i ).setFrom( newPoints[i] );
        }
    }
    
    public LatLongCoordinate compute(LatLongCoordinate from, double angleRadians, double distanceM )
    {
        Geodesy.GeodesyAngle angle = new Geodesy.GeodesyAngle( angleRadians );
        // The quarter turn makes the move perpendicular to the given heading.
        angle.addClockwiseQuarterTurn();
        LatLngPoint p = angle.getPoint( new LatLngPoint( from.getLatitude(), from.getLongitude()), distanceM );
        return new LatLongCoordinate( p.getLatitude(), p.getLongitude());
    }
}
