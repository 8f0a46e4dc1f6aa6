/*
 * Ties a count-server controller to an on-disk domain cache and to a fragment metadata store. The
 * constructor builds the cache controller first, because the default fragment directory comes from
 * that cache's root store. Only then does it create the store on the chosen directory. The
 * fragment setters pass straight through to the store. Cache file state is read from the file
 * alone: a missing file is dirty, a short marker written by setInProgress means in progress, and
 * anything longer is clean, which is how clearInProgress finds unfinished entries.
 */
package solvedex.countserver;

import solvedex.countserver.spi.CSCacheController;
import solvedex.countserver.spi.CSController;
import solvedex.countserver.spi.FragmentInfo;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfuri.browserimpl.GCFDomainCacheImpl;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.traffic.formats.GeoType;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.function.Predicate;

public class GCFUriFileServerControllerImpl implements CSController {

    
    /**
     * Caching is on for any positive cacheTime and off for zero or a negative value. The field's
     * default of 1 keeps it on when the no-argument constructor is used.
     */
    public boolean useCache() 
    {
        return cacheTime > 0;
    }
    
    
    
    /**
     * Predicate passed to the domain cache's clear; it selects the files that the parent
     * controller classifies as in progress.
     */
    static class ClearIfInProgress implements Predicate<File>
    {
        final CSCacheControllerImpl parent;
        ClearIfInProgress(CSCacheControllerImpl p){
            parent = p;
        }
        @Override
        public boolean test(File t) 
        {
            return parent.getStatus(t) == CacheFileStatus.inprogress;
        }
    }
    
    static class CSCacheControllerImpl implements CSCacheController
    {
        private final GCFDomainCacheImpl domainCache;
        protected final String projectID;
        /**
         * Empty IDs count as absent. The cache subdirectory is the project and template IDs joined
         * with no separator, so project "p1" and template "t2" give "p1t2". When both are absent,
         * the cache uses the root directory alone.
         */
        protected CSCacheControllerImpl(String serverDir, String _projectID, String _templateID)
        {
            File dataDir = new File(serverDir);
            StringBuilder dirOffset = new StringBuilder();
            _projectID = nullify(_projectID);
            _templateID = nullify(_templateID);
            if (_projectID != null){
                dirOffset.append(_projectID);
            }
            if (_templateID != null){
                dirOffset.append(_templateID);
            }
            if (dirOffset.length() > 0){
                domainCache = new GCFDomainCacheImpl(dataDir, dirOffset.toString());
            }else{
                domainCache = new GCFDomainCacheImpl(dataDir);
            }
            // Receives the normalized template ID, which is null when the template was empty or
            // absent.
            domainCache.setCacheID(_templateID);
            projectID = _projectID;
        }
        private String nullify(String value){
            if (value == null) return null;
            return value.length() == 0 ? null : value;
        }

        @Override
        public int clear() throws Exception {
            return domainCache.clear();
        }
        @Override
        public int clear(GeoType type, String ID) throws Exception {
            return domainCache.clear(type, ID);
        }

        
        @Override
        public int clearInProgress() {
            return domainCache.clear ( new ClearIfInProgress (this) );
        }
        
        
        public File getDataDir()
        {
            return domainCache.rootStore;
        }
        
        
        public GCFDomainCache getDomainCache()
        {
            return domainCache;
        }
        
        /**
         * Classification is by size. The marker is "STARTED " plus a 13-digit millisecond time and
         * a line separator, about 22 or 23 bytes, which is within the 25-byte limit. A file of 26
         * bytes or more counts as finished output.
         */
        public CacheFileStatus getStatus(File result)
        {
            if (!result.exists()) return CacheFileStatus.dirty;
            else if (result.length() <= 25) return CacheFileStatus.inprogress;
            else return CacheFileStatus.clean;
        }
        /**
         * Overwrites the file with the marker line. Any failure, such as a missing parent
         * directory, is swallowed, so the file keeps whatever status it had before.
         */
        public void setInProgress(File result)
        {
            try{
                PrintWriter out = new PrintWriter(result);
                try{
                    out.println("STARTED " + System.currentTimeMillis() );
                }finally{
                    out.close();
                }
            }catch(Exception e){}
            
        }
        
        public void delete(File result)
        {
            result.delete();
        }
        
    }

    
    protected CSCacheControllerImpl cacheController; 
    protected NumericReportsExternalInfoStore store;
    
    protected File fragmentDir;
    
    protected long cacheTime= 1;
    
    
    /**
     * A null fragmentDirStr places fragments in a "fragments" subdirectory of the cache's data
     * directory.
     */
    protected GCFUriFileServerControllerImpl(String serverDir, String fragmentDirStr, String projectID, String templateID, long _cacheTime)
    {
        cacheController = new CSCacheControllerImpl(serverDir, projectID, templateID);
        if (fragmentDirStr == null){
            fragmentDir =  new File(cacheController.getDataDir() ,"fragments");
        } else{
            fragmentDir = new File(fragmentDirStr);
        }
        cacheTime = _cacheTime;
        store = new NumericReportsExternalInfoStore( fragmentDir );
    }

    /**
     * Leaves cacheController, store and fragmentDir null, so each delegating method needs them set
     * before it is used.
     */
    protected GCFUriFileServerControllerImpl()
    {
        
    }
    
    public CSCacheController getCacheController() 
    {
        return cacheController;
    }
    public String getProjectID(){
        return cacheController.projectID;
    }
    
    
    
    public List<FragmentInfo> getAllFragmentInfo()
            throws Exception
    {
        return store.getAllFragmentInfo();
    }
    
    @Override
    public void setFragmentAccess(String fragmentID, boolean isVisible) throws Exception 
    {
        store.setFragmentAccess(fragmentID, isVisible);
    }

    @Override
    public void setFragmentTitle(String fragmentID, String title) throws Exception 
    {
        store.setFragmentTitle(fragmentID, title);
    }

    @Override
    public void setFragmentOrder(String fragmentID, int order) throws Exception 
    {
        store.setFragmentOrder(fragmentID, order);
    }

    @Override
    public void setLocalReportIDs(List<NumericReportID> ids) {
        store.setLocalReportIDs(ids);
    }



    
    
    static public enum CacheFileStatus
    {
        clean, dirty, inprogress;
    }
    
}
