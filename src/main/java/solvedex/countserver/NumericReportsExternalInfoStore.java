/*
 * Keeps display metadata for each report fragment in an info.properties file, one subdirectory per
 * fragment under a single store directory, and answers the report metadata interface from it. Each
 * setter loads the record from disk or starts a new one, changes one field and writes the whole
 * record back. The interface lookups instead read an in-memory map that is rebuilt from disk at
 * most every 20 seconds, so a setter's change reaches them only after the next rebuild. Fragment
 * IDs are lowercased to form directory names.
 */
package solvedex.countserver;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.countserver.spi.FragmentInfo;
import solvedex.formats.reports.NumericReportID;
import solvedex.formats.reports.text.numericreports;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.operators.UnaryStringOperators;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class NumericReportsExternalInfoStore 
                implements numericreports.NumericReportExternalInfo 
{
    static class StoredNumericReportInfo extends FragmentInfo
    {
        public StoredNumericReportInfo(String id) {
            super(id);
        }
        
        private final String DISPLAY_PREFIX = "display.";
        
        public int numberOfReports;
        public long totalLoadTime;
        public long totalComputeTime;
        
        /**
         * "security" and "order" are always written, so a file produced here can be read back by
         * set. Display options are stored under keys with the "display." prefix, so option "color"
         * becomes "display.color"; null option values are left out.
         */
        public Properties toProps()
        {
            Properties result = new Properties();
            if (title != null) result.setProperty("title", title);
            result.setProperty("security", available ? "public" : "private");
            result.setProperty("order", Integer.toString(order));
            if (preferredTD != null){
                result.setProperty("preferredtd", preferredTD.getId());
            }
            
            for (Map.Entry<String,String> e : displayOptions.entrySet()){
                if (e.getValue() != null){
                    result.setProperty(DISPLAY_PREFIX + e.getKey(), e.getValue());
                }
            }
            
            return result;
        }
        private void set(Properties props)
        {
            // The file must contain "security", because a missing key makes this line throw. Any
            // value other than "public" means not available.
            available = props.getProperty("security").equals("public");
            title = props.getProperty("title");
            // A missing or unparsable order keeps the current value, and the same holds for an
            // unrecognized preferred tally duration below.
            try {order = Integer.parseInt( props.getProperty("order") );}
            catch (Exception e){}
            
            try {
                String td = props.getProperty("preferredtd");
                if (td != null){
                    preferredTD = TallyDurationEnum.valueOf(td);
                }
            }catch (Exception e){}
            
            // Options are replaced rather than merged; each prefixed key yields one option under
            // its name with the prefix stripped.
            displayOptions.clear();
            for (String key : props.stringPropertyNames()){
                if (key.startsWith(DISPLAY_PREFIX)){
                    String dn = key.substring(DISPLAY_PREFIX.length());
                    String value = props.getProperty(key);
                    displayOptions.put(dn, value);
                }
            }
                
        }
        
        // Only makes sure the stats directory exists; nothing is written yet.
        private void writeStats(File statsFile)
        {
            statsFile.getParentFile().mkdir();
        }
        
        
        

        private void setLastReportTime(String stationID, long fileSize, long loadTime, long computeTime) 
        {
            // These counters accumulate only in this cached object. When the cache map is rebuilt
            // the object is replaced, so the totals start again from zero.
            ++numberOfReports;
            
            totalLoadTime += loadTime;
            totalComputeTime += computeTime;
        }
    }
    
    private final HashMap<String,StoredNumericReportInfo> info
        = new HashMap<>();
    private File storeDir;
    /**
     * With lastRefreshTime starting at 0, the first cached lookup always triggers a rebuild.
     */
    private long MSEC_BETWEEN_REFRESH = 20000;
    private long lastRefreshTime = 0;
    public NumericReportsExternalInfoStore(File dir) 
    {
        storeDir = dir;
        // mkdir creates only the last directory level, so the store directory is created only if
        // its parent already exists.
        storeDir.mkdir();
    }
    
    private void store(StoredNumericReportInfo i) throws IOException
    {
        File infoFile = getInfoFile(i.ID);
        CopyUtils.storeProperties(i.toProps(), infoFile, null);
    }
    public void setFragmentTitle(String ID, String title) 
        throws Exception
    {
        // Reads straight from disk rather than from the cache, so the change builds on the latest
        // stored record.
        StoredNumericReportInfo i = getStoredNumericReportInfo(ID);
        if (i == null){
            i = new StoredNumericReportInfo( ID );
        }
        i.title = title;
        store(i);
    }
    public void setFragmentOrder(String ID, int order) 
        throws Exception
    {
        StoredNumericReportInfo i = getStoredNumericReportInfo(ID);
        if (i == null){
            i = new StoredNumericReportInfo( ID );
        }
        i.order = order;
        store(i);
    }    
    public List<FragmentInfo> getAllFragmentInfo()
        throws Exception
    {
        ArrayList<FragmentInfo>result = new ArrayList<>();
        // Scans the disk directly, so results do not wait for a cache rebuild. Directories without
        // an info file are skipped, and sorting uses FragmentInfo's natural order.
        if ( !storeDir.exists() ) return result;
        
        for (File f : storeDir.listFiles()){
            if (f.isDirectory()){
                StoredNumericReportInfo snr = getStoredNumericReportInfo(f.getName());
                if ( snr != null    ){
                    result.add(snr);
                }
            }
        }
        Collections.sort(result);
        return result;
    }
    public void setFragmentAccess(String ID, boolean isAvailable)
        throws Exception
    {
        StoredNumericReportInfo i = getStoredNumericReportInfo(ID);
        if (i == null){
            i = new StoredNumericReportInfo( ID );
        }
        i.available = isAvailable;
        store(i);
    }
    private File getInfoFile(String ID)
    {
        // Creates the fragment directory as a side effect, so even a lookup for an unknown ID
        // leaves an empty directory behind. getAllFragmentInfo then skips that directory because
        // it has no info file.
        File dir = new File(storeDir , ID.toLowerCase());
        dir.mkdir();
        return new File(dir , "info.properties");
    }
    private File getStatsFile(String ID)
    {
        File dir = new File(storeDir , ID.toLowerCase());
        dir.mkdir();
        return new File(dir , "stats.properties");
    }
    public StoredNumericReportInfo getStoredNumericReportInfo(String ID) 
            throws Exception
    {
        if (!storeDir.exists()) return null;
        File infoFile = getInfoFile(ID);
        // Load and parse errors propagate to the caller here, whereas reloadInfo drops a bad entry
        // without reporting it.
        if (!infoFile.exists()) return null;
        StoredNumericReportInfo result = new StoredNumericReportInfo(ID);
        result.set( CopyUtils.loadProperties(infoFile) );
        return result;
    }
    /**
     * Rebuilds the cache from disk. Entries are keyed by directory name, which is lowercase, so
     * cache lookups lowercase the ID before matching. Unreadable entries are skipped.
     */
    private synchronized void reloadInfo()
    {
        if (!storeDir.exists()) {
            return;
        }
        for (StoredNumericReportInfo i : info.values()){
            File statsFile = getStatsFile(i.ID);
            i.writeStats(statsFile);
        }
        info.clear();
        for (File f : storeDir.listFiles()){
            if (f.isDirectory()){
                File infoFile = getInfoFile(f.getName());
                if (infoFile.exists()){
                    try{
                        Properties props = CopyUtils.loadProperties( infoFile );
                        StoredNumericReportInfo i = new StoredNumericReportInfo( f.getName() );
                        i.set(props);
                        info.put(f.getName(), i);
                    }catch(Exception e){}
                }
            }
        }
    }
    private StoredNumericReportInfo getStoredNumericReportInfoFromCache(String ID)
    {
        // A lookup 25000 ms after the last rebuild exceeds the 20000 ms interval and triggers a
        // new one; a lookup at 15000 ms reuses the existing map.
        if (System.currentTimeMillis() - lastRefreshTime > MSEC_BETWEEN_REFRESH){
            lastRefreshTime = System.currentTimeMillis();
            reloadInfo();
        }
        return info.get(ID.toLowerCase());
    }
    @Override
    public String getTitle(numericreports.NumericReportMetaData meta) {
        StoredNumericReportInfo info = getStoredNumericReportInfoFromCache(meta.ID);
        if (info != null){
            // A stored record with no title returns null here rather than the ID-based fallback
            // below.
            return info.title;
        }
        return UnaryStringOperators.underscoreToSpaceUpper.apply(meta.ID);
    }
    @Override
    public boolean isAvailable(NumericReportID ID) {
        StoredNumericReportInfo info = getStoredNumericReportInfoFromCache(ID.name());
        if (info != null){
            return info.available;
        }
        // Fragments without a stored record are available by default.
        return true;
    }
    @Override
    public int getOrder(numericreports.NumericReportMetaData meta) {
        StoredNumericReportInfo info = getStoredNumericReportInfoFromCache(meta.ID);
        if (info != null){
            return info.order;
        }
        return -1;
    }


    private final List<NumericReportID> reportIDs = new ArrayList<>();

    protected void setLocalReportIDs(List<NumericReportID> ids)
    {
        // The list is refilled with the given IDs, and null simply empties it.
        reportIDs.clear();
        if (ids != null){
            reportIDs.addAll(ids);
        }
    }
    @Override
    public List<NumericReportID> getLocalReportIDs() {
        // Returns the internal list itself, so callers see later setLocalReportIDs changes, and
        // any change they make alters the store's own list.
        return reportIDs;
    }

    public void setLastReportTime(String fragmentID, String stationID, long fileSize, long loadTime, long computeTime) 
    {
        StoredNumericReportInfo info = getStoredNumericReportInfoFromCache(fragmentID);
        // Fragments absent from the cache are ignored, including ones written since the last
        // rebuild.
        if (info == null) return;
        info.setLastReportTime(stationID, fileSize, loadTime, computeTime);
    }
}
