/*
 * Serves an already-built list of raw traffic data with filenames to multi-file operators. Each
 * constructor wraps its input in RawTrafficDataPlusFilename, appends it in order, and records its
 * station ID so the number of distinct stations can be reported.
 */
package solvedex.traffic.formats.operators;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class MultipleRawTrafficDataLoaderArray implements MultipleRawTrafficDataOperator.MultipleRawTrafficDataLoader {
    private final ArrayList<RawTrafficDataPlusFilename> files = new ArrayList<>();
    /**
     * A set, so several files from the same station count once; null IDs are never added.
     */
    private final HashSet<String> stationIDs = new HashSet<>();

    public MultipleRawTrafficDataLoaderArray(RawTrafficData[] rtds) {
        for (RawTrafficData rtd : rtds) {
            RawTrafficDataPlusFilename rtpfn = new RawTrafficDataPlusFilename(rtd);
            files.add(rtpfn);
            String stationID = rtpfn.getStationID();
            if (stationID != null) {
                stationIDs.add(stationID);
            }
        }
    }

    public MultipleRawTrafficDataLoaderArray(RawTrafficDataPlusFilename[] rtpfns) {
        for (RawTrafficDataPlusFilename rtpfn : rtpfns) {
            files.add(rtpfn);
            String stationID = rtpfn.getStationID();
            if (stationID != null) {
                stationIDs.add(stationID);
            }
        }
    }

    public MultipleRawTrafficDataLoaderArray(RawTrafficData rtd, RawTrafficDataFilename fn) {
        RawTrafficDataPlusFilename rtpfn = new RawTrafficDataPlusFilename(rtd, fn);
        files.add(rtpfn);
        String stationID = rtpfn.getStationID();
        if (stationID != null) {
            stationIDs.add(stationID);
        }
    }

    /**
     * Every file is decoded during construction, with addBody deciding whether bodies are read; a
     * failure on any file propagates and no loader is created.
     */
    public MultipleRawTrafficDataLoaderArray(boolean addBody, File... gcFiles) throws Exception {
        for (File rawFile:gcFiles){
            RawTrafficData r = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, addBody);
            RawTrafficDataPlusFilename rtpfn = new RawTrafficDataPlusFilename(r, rawFile);
            files.add(rtpfn);
            String stationID = rtpfn.getStationID();
            if (stationID != null) {
                stationIDs.add(stationID);
            }
        }
    }

    @Override
    public int numberOfFiles() {
        return files.size();
    }

    @Override
    public int numberOfStations() {
        return stationIDs.size();
    }

    @Override
    public Iterable<RawTrafficDataPlusFilename> getIterator(boolean loadBody) throws Exception {
        return files;
    }
    
}
