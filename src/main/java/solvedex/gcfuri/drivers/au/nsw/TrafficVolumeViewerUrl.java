/*
 * Builds a link to the traffic volume map viewer that centres on a coordinate and can select a
 * station. toString writes the zoom, latitude, longitude and the six flags as name=value pairs in
 * the page fragment. apply sets the station id and copies the coordinate into this instance before
 * building the link. The instance keeps whatever apply last set.
 */
package solvedex.gcfuri.drivers.au.nsw;

import solvedex.traffic.formats.LatLongCoordinate;

import java.util.function.BiFunction;

public class TrafficVolumeViewerUrl implements BiFunction<String, LatLongCoordinate, String> {
    
    /**
     * Written as the "z" parameter.
     */
    public int     zoom = 17;
    /**
     * The coordinate is final and is filled in place by apply, so callers that hold this object
     * see the last coordinate copied in.
     */
    public final   LatLongCoordinate coordinate = new LatLongCoordinate();
    // map viewer query flags, written as 1/0
    public boolean pco = true;
    public boolean pcl = true;
    public boolean sco = true;
    public boolean scl = true;
    public boolean nd  = false;
    public boolean v   = false;
    /**
     * When id is null, the id parameter is left out of the link.
     */
    public String  id  = null;

    private int toInt(boolean value) {
        return (value ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("https://roads-waterways.transport.nsw.gov.au/about/corporate-publications/statistics/traffic-volumes/aadt-map/index.html");
        result.append("#/?");
        append(result, "z", zoom);          result.append('&');
        append(result, "lat", coordinate.getLatitude());  result.append('&');
        append(result, "lon", coordinate.getLongitude());  result.append('&');
        append(result, "pco", toInt(pco));  result.append('&');
        append(result, "pcl", toInt(pcl));  result.append('&');
        append(result, "sco", toInt(sco));  result.append('&');
        append(result, "scl", toInt(scl));  result.append('&');
        append(result, "nd",  toInt(nd));   result.append('&');
        append(result, "v",   toInt(v));
        // The separator is added here, before the id, so a link without an id never ends in '&'.
        if (id != null) {
            result.append('&');
            append(result, "id",  id);
        }
        return result.toString();
    }

    /**
     * Writes one name=value pair using the value's toString, and writes nothing when the value is
     * null.
     */
    private void append(StringBuilder result, String n, Object value) {
        if (value == null) return;
        result.append(n);
        result.append('=');
        result.append(value.toString());
    }

    @Override
    public String apply(String stationID, LatLongCoordinate c) {
        this.id = stationID;
        this.coordinate.setFrom(c);
        return this.toString();
    }
}
