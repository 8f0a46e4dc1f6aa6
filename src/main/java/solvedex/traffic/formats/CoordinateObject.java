/*
 * Exposes one latitude/longitude position so bounding boxes can consume the object.
 */
package solvedex.traffic.formats;

public interface CoordinateObject
{
    public LatLongCoordinate getCoordinate();
}
