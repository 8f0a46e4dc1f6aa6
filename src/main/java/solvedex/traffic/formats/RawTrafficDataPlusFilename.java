/*
 * Bundles one traffic data record with its parsed filename and the size of its source file, so
 * both travel together. Every constructor ends in the (data, filename object) constructor, which
 * replaces a null argument with a new empty instance, so data and fileName are never null. The
 * station ID comes from the filename first and falls back to the header's SI record.
 */
package solvedex.traffic.formats;

import java.io.File;

/**
 * Contains one RawTrafficData instance, with utility methods to make it easier to integrate filename etc.
 */
public class RawTrafficDataPlusFilename {
    public final RawTrafficData data;
    public final RawTrafficDataFilename fileName;
    /**
     * Only the File constructors set this, from File.length(); otherwise it stays zero.
     */
    public long fileSize;

    public RawTrafficDataPlusFilename(RawTrafficData trafficData, RawTrafficDataFilename fileName) {
        data = trafficData != null ? trafficData : new RawTrafficData();
        this.fileName = fileName != null ? fileName : new RawTrafficDataFilename();
    }

    public RawTrafficDataPlusFilename(RawTrafficData trafficData, String fileName) {
        this(trafficData, fileName != null ? new RawTrafficDataFilename(fileName) : null);
    }

    public RawTrafficDataPlusFilename(RawTrafficData trafficData, File rawFile) {
        // fileSize stays zero when no file is given.
        this(trafficData, rawFile != null ? new RawTrafficDataFilename(rawFile.getName()) : null);
        if (rawFile != null) {
            fileSize = rawFile.length();
        }
    }

    public RawTrafficDataPlusFilename(RawTrafficData trafficData) {
        // The cast selects the RawTrafficDataFilename overload, since a bare null would match
        // several constructors.
        this(trafficData, (RawTrafficDataFilename) null);
    }

    public RawTrafficDataPlusFilename(File rawFile) {
        // The null data is replaced by a new empty RawTrafficData in the main constructor.
        this(null, rawFile);
    }

    public RawTrafficDataPlusFilename() {
        this(new RawTrafficData(), (RawTrafficDataFilename) null);
    }

    public RawTrafficDataHeader header() {
        return data.header;
    }

    public String getStationID() {
        // If neither source has an ID, the header value, which may be null, is returned.
        return fileName.getStationID() != null ? fileName.getStationID() : data.header.S.SI.getValue();
    }

}
