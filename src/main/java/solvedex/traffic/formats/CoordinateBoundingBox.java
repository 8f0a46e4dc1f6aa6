/*
 * Abstract latitude/longitude box: subclasses report four corners and grow through expand, which
 * returns whether the point was taken.
 */
package solvedex.traffic.formats;

public abstract class CoordinateBoundingBox
{
    public abstract LatLongCoordinate topLeft();
    public abstract LatLongCoordinate topRight();
    public abstract LatLongCoordinate bottomLeft();
    public abstract LatLongCoordinate bottomRight();
    
    public abstract boolean expand( LatLongCoordinate point );
}
