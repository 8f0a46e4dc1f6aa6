package solvedex.countserver.spi;

import solvedex.traffic.formats.GeoType;

/**
 * Receives the geo points of an index request.
 */
public interface IndexGeoReceiver {

    public int size();


    /**
     * Returns the added point so the caller can set relationships, attributes and counts on it.
     */
    public GeoPoint addPoint(String indexID,
                             double latitude,
                             double longitude,
                             GeoType geotype
                             );

}
