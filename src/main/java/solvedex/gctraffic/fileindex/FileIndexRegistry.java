/*
 * Reads a tab-delimited index file of traffic-data records and hands each record to a
 * FileIndexRecReceiver, which can collect, filter or group them. The reading loop in
 * read(receiver) is shared by every query: each query method builds a receiver, runs the loop once
 * over the whole file, and then returns what the receiver gathered. Grouping receivers key their
 * maps by IDs passed through StandardIDFormatter.fixID, so lookups must use keys normalized the
 * same way. createWriter produces a writer that uses the same delimiter, so files it writes can be
 * read back here.
 */
package solvedex.gctraffic.fileindex;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.StationShape;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
    Tab-delimited index of traffic-data files, read through receivers that
    collect or group the index records.
 **/
public class FileIndexRegistry
{
    /**
     * Column separator for both reading and writing; createWriter passes this value to the writer
     * so the two sides agree.
     */
    private char                        DELIM       = '\t';
    private final   File		        regFile;
    
    public FileIndexRegistry(File f)
    {
        regFile	= f;
    }
    
    static public List<FileIndexRec> readAll(File f) throws Exception
    { FileIndexRegistry reg = new FileIndexRegistry(f); return reg.read(); }

    /**
     * Only this method checks that the file exists, so a missing file gives an empty list here,
     * while read(receiver) and the index methods fail when FileReader cannot open it.
     */
    public List<FileIndexRec> read() throws Exception
    {
        FileIndexRecList    receiver    = new FileIndexRecList();
        if (!regFile.exists())
        { return receiver.result; }

        this.read(receiver);
        return receiver.result;
    }

    /**
     * Returns the number of data lines read, not counting the header; the reader is closed in the
     * finally block on every path, including a receiver exception.
     */
    public int read(FileIndexRecReceiver receiver)
    throws Exception
    {
        int         linesRead   = 0;
        BufferedReader rdr = new BufferedReader(new FileReader(regFile));
        try
        {
            // skip the header
            String              line = rdr.readLine();
            // An empty file has no header line and yields 0 without calling the receiver.
            if (line==null)
            { return 0; }

            for (line = rdr.readLine(); line!=null; line = rdr.readLine())
            {
                ++linesRead;
                // Each line is split on DELIM and the resulting columns are handed to the
                // FileIndexRec constructor.
                String[]        data = RawFmtUtils.split(line, DELIM);
                FileIndexRec    rec = new FileIndexRec(data);
                boolean             shouldContinue
                                    = receiver.doReceive(rec);
                // A receiver returning false stops reading at once; the count still includes the
                // line it rejected, so stopping on the third data line returns 3.
                if (!shouldContinue)
                {
                    return linesRead;
                }
            }
        } finally
        { rdr.close(); }
        return linesRead;
    }

    /**
     * The returned list holds only the records whose station ID matches, compared in upper case,
     * so "abc" and "ABC" select the same records.
     */
    public FileIndexRecList getStation(String stationID)
    throws Exception
    {
        StationRecReceiver      receiver    = new StationRecReceiver(stationID);
        this.read(receiver);
        return receiver;
    }

    /**
     * The keys are region names after fixID; a record whose region name is null is not stored
     * under any key.
     */
    public Map<String, FileIndexRecList> indexRegions() throws Exception
    {
        GeoObjectReceiver       receiver    = new RegionReceiver();
        this.read(receiver);
        return receiver.result;
    }
    public Map<String, FileIndexRecList> indexGroups() throws Exception
    {
        GeoObjectReceiver       receiver    = new GroupReceiver();
        this.read(receiver);
        return receiver.result;
    }
    public Map<String, FileIndexRecList> indexCities() throws Exception
    {
        GeoObjectReceiver       receiver    = new CityReceiver();
        this.read(receiver);
        return receiver.result;
    }

    public Map<String, FileIndexRecList> indexRoutes() throws Exception
    {
        GeoObjectReceiver       receiver    = new RouteReceiver();
        this.read(receiver);
        return receiver.result;
    }
    /**
     * Only records in the given region are grouped by route; the region match compares both sides
     * after fixID.
     */
    public Map<String, FileIndexRecList> indexRoutesInRegion(String regionID)
    throws Exception
    {
        RoutesInRegionReceiver  receiver
                                    = new RoutesInRegionReceiver(regionID);
        this.read(receiver);
        return receiver.routeReceiver.result;
    }


    public static FileIndexRegistryWriter   createWriter(File regFile)
    throws Exception
    {
        // The registry is built with a null file only to read its DELIM; nothing is read from it.
        final FileIndexRegistry reg = new FileIndexRegistry(null);
        return new FileIndexRegistryWriter(regFile, reg.DELIM);
    }


    /**
     * Collects records in arrival order and doubles as a receiver, so it can be passed straight to
     * read(receiver).
     */
    public static class FileIndexRecList
                    implements FileIndexRecReceiver, Iterable<FileIndexRec>
    {
        protected final ArrayList<FileIndexRec> result =
                                                new ArrayList<FileIndexRec>();

        /**
         * ArrayList.add returns true, so this receiver never stops the read early.
         */
        public boolean doReceive(FileIndexRec rec) throws Exception
        { return result.add(rec); }

        public List<LatLongCoordinate> asPoints(boolean includeNoCoordinate)
        {
            List<LatLongCoordinate> points  = new ArrayList<>();
            for (FileIndexRec rec : result)
            {
                LatLongCoordinate   pt      = rec.SG_aspoint();
                // With includeNoCoordinate false, records whose point is not set are skipped, so
                // the list can be shorter than the record count.
                if (pt.isSet() || includeNoCoordinate)
                { points.add(pt); }
            }
            return points;
        }

        public LatLongCoordinate getCentroid()
        {
            // The centroid uses only set coordinates, so records with no location do not pull it
            // toward an unset value.
            return StationShape.getCentroid(this.asPoints(false));
        }

        @Override
        public Iterator<FileIndexRec> iterator()
        {
            return result.iterator();
        }
    }

    static public String fixID(String id)
    {
        return  StandardIDFormatter.fixID(id);
    }

    static class StationRecReceiver extends FileIndexRecList
    {
        private final String    stationID;

        private StationRecReceiver(String sID)
        {
            // The station ID is upper-cased once here, so each record only needs its own
            // upper-case ID for the comparison.
            stationID          = sID.toUpperCase();
        }

        @Override
        public boolean doReceive(FileIndexRec rec) throws Exception
        {
            if (stationID.equals(rec.getStationIDUpperCase()))
            { super.doReceive(rec); }
            // Always returns true, so the whole file is scanned even after a match, which lets one
            // station appear in several records.
            return true;
        }
    }

    /**
     * Groups records into one list per normalized ID; subclasses only choose which ID fields of a
     * record to use.
     */
    static abstract class GeoObjectReceiver implements FileIndexRecReceiver
    {
        final HashMap<String, FileIndexRecList> result =
                                    new HashMap<String, FileIndexRecList>();

        protected abstract String[] getIDs(FileIndexRec rec);

        @Override
        final public boolean doReceive(FileIndexRec rec) throws Exception
        {
            String[]    IDs     = getIDs(rec);
            for (String id : IDs)
            {
                if (id == null)
                { continue; }
                // Keys are normalized, so IDs that differ only in case or surrounding spaces share
                // one list; if two IDs of one record normalize alike, for example pathid "i-5 "
                // and route2 "I-5", the record is added twice under "I-5".
                id  = StandardIDFormatter.fixID(id);
                FileIndexRecList list   = result.get(id);
                if (list==null)
                {
                    list    = new FileIndexRecList();
                    result.put(id, list);
                }
                list.doReceive(rec);
            }
            return true;
        }
    }

    static class RegionReceiver extends GeoObjectReceiver
    {
        @Override
        protected String[] getIDs(FileIndexRec rec)
        {
            return new String[] { rec.SL_regionname() };
        }
    }

    static class RouteReceiver extends GeoObjectReceiver
    {
        @Override
        protected String[] getIDs(FileIndexRec rec)
        {
            // A record can be listed under up to three route keys, one per non-null ID among
            // pathid, route2 and route3.
            return new String[] { rec.SL_pathid(), rec.SL_route2(),
                                  rec.SL_route3() };
        }
    }
    static class CityReceiver extends GeoObjectReceiver
    {
        @Override
        protected String[] getIDs(FileIndexRec rec)
        {
            return new String[] { rec.SL_urbanareaname() };
        }
    }
    static class GroupReceiver extends GeoObjectReceiver
    {
        @Override
        protected String[] getIDs(FileIndexRec rec)
        {
            return new String[] { rec.SL_groupname() };
        }
    }

    /**
     * Filters records by region and passes the matching ones to an inner RouteReceiver, whose map
     * is the result.
     */
    static class RoutesInRegionReceiver implements FileIndexRecReceiver
    {
        private final String    regionID;
        private final RouteReceiver routeReceiver   = new RouteReceiver();
        private RoutesInRegionReceiver(String regID)
        {
            // A null regID leaves regionID null, so no record matches and the result map is empty.
            regionID            = StandardIDFormatter.fixID(regID);
        }
        public boolean doReceive(FileIndexRec rec) throws Exception
        {
            // Records with no region name are skipped before fixID, which would otherwise return
            // null and fail on the equals call.
            if (rec.SL_regionname()==null)
            { return true; }
            String      recregion   = StandardIDFormatter.fixID(rec.SL_regionname());

            if (recregion.equals(regionID))
            {
                routeReceiver.doReceive(rec);
            }
            return true;
        }
    }

}
