/*
 * Turns a pair of coordinates into an angle through CoordinateAngle, returned either as radians or
 * as a ChannelDirEnum bucket. The line overload reduces a line to its origin and destination.
 */
package solvedex.traffic.network.math;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.CoordinateAngle;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.network.GCNetworkLine;

public class ComputeGradient
{
    public static double computeRadians(LatLongCoordinate origin, LatLongCoordinate destination)
    {
        CoordinateAngle angle = CoordinateAngle.create(origin, destination);
        return angle.getRadians();
    }
    
    public static ChannelDirEnum computeDir( LatLongCoordinate origin, LatLongCoordinate destination )
    {
        CoordinateAngle angle = CoordinateAngle.create(origin, destination);
        return ChannelDirEnum.fromAngle(angle);
    }
    
    public static ChannelDirEnum computeDir( GCNetworkLine line )
    {
        // Only the two end points are used, so any bends in between have no effect on the
        // direction.
        return computeDir(line.getOrigin().getCoordinate(), line.getDestination().getCoordinate());
    }
}
