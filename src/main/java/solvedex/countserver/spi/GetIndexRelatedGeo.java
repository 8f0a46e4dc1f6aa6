package solvedex.countserver.spi;

/**
 * Delivers the geo points related to an index ID.
 */
public interface GetIndexRelatedGeo {

    /**
     * Points related to the index ID are added to the receiver.
     */
    public boolean get(String indexID, IndexGeoReceiver indexGeoReceiver) throws Exception;

}
