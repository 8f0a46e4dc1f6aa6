package solvedex.traffic.network.math;

import com.vaultagemedia.math.Geodesy;

import solvedex.traffic.formats.LatLongCoordinate;

import java.util.function.ToDoubleFunction;

public class ComputeLength implements ToDoubleFunction<Iterable<LatLongCoordinate>>
{
    public static double getMeters( Iterable<? extends LatLongCoordinate> orderedLine )
    {
        double result = 0;
        // The first point only seeds previous. Zero or one point therefore gives 0, and points A,
        // B, C give d(A,B) + d(B,C).
        LatLongCoordinate previous = null;
        for( LatLongCoordinate point : orderedLine )
        {
            if( previous != null )
            {
                double distanceM = Geodesy.GreatCircleDistance(previous.getLatitude(), previous.getLongitude(), point.getLatitude(), point.getLongitude());
                result += distanceM;
            }
            previous = point;
        }
        return result;
    }
    
    @Override
    public double applyAsDouble(Iterable<LatLongCoordinate> value)
    {
        return getMeters(value);
    }

}
