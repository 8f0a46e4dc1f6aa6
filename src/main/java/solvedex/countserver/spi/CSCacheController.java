/*
 * Cache control contract to clear everything, one fragment of a geo type, or in-progress entries,
 * each returning an int.
 */
package solvedex.countserver.spi;

import solvedex.traffic.formats.GeoType;

/**
 * <p>
 *     CountServer Cache control
 * </p>
 */
public interface CSCacheController {

    public int clear() throws Exception;

    public int clear(GeoType geoType, String fragmentID) throws Exception;
    public int clearInProgress() throws Exception;

}
