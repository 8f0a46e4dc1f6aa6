/*
 * Driver that feeds index geo points into a receiver and reports a boolean.
 */
package solvedex.countserver.spi;

public interface GetIndexGeo {

    public boolean get(IndexGeoReceiver receiver) throws Exception;

}
