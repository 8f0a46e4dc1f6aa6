package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

/**
 * An operator that works on multiple RawTrafficData objects in order to create a single RawTrafficData object
 * 
 */
public interface MultipleRawTrafficDataOperator {
    
    /**
     * Bounds on how many data sets operate accepts.
     */
    public int getMinDataSets();
    public int getMaxDataSets();
    
    /**
     * May seek to load the RawTrafficData objects
     * @param receiver list of raw traffic data objects not previously loaded
     * @return new raw traffic data object
     * @throws Exception 
     */
    public RawTrafficData operate(MultipleRawTrafficDataLoader receiver) throws Exception;
    
    /**
     * Allows one to convert a file list or a list of RawTrafficDataPlusFilename into RawTrafficData objects
     */
    public static interface MultipleRawTrafficDataLoader {
        public int numberOfFiles();
        public int numberOfStations();
        /**
         * loadBody asks for the observation bodies as well as headers; implementations may ignore
         * it.
         */
        public Iterable<RawTrafficDataPlusFilename> getIterator(boolean loadBody) throws Exception;
    }
    
    
}
