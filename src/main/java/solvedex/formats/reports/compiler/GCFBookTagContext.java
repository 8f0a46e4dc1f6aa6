package solvedex.formats.reports.compiler;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.InputFileSearchWithFilename;
import solvedex.formats.reports.plugin.GCFBookPluginFormat;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-run state shared by tags: the current data file, the list of file names, file filters,
 * shared properties and plugin counters.
 */
public final class GCFBookTagContext {

    public static final String GCFHEADER_REPORT = "gcfheader";
    protected final String PLUGINS_FRAGMENT = "plugins";
    
    // finds the report fragments belonging to a given data file
    private final InputFileSearchWithFilename reportFragmentsWithFilename;

    protected final CurrentFile currentFile;
    public class CurrentFile {
        public File path;
        public RawTrafficDataFilename name;
        public RawTrafficDataHeader header;
        public File file()    {return new File(path,name.toString());}
        public String getStationID()    {return name.getStationID();}

        /**
         * The header is cleared here so a stale header from the previous file can't survive if the
         * load in setCurrentFile throws.
         */
        private void set(String current_filename) throws Exception {
            this.header=null;
            this.name=new RawTrafficDataFilename(current_filename);
        }
    }
    /**
     * Sets name before anything else, because getCurrentFileFragment builds the fragment lookup
     * from currentFile.name.
     */
    public void setCurrentFile(String current_filename) throws Exception{
        this.currentFile.set(current_filename);
        // load the header from the gcfheader fragment if there is one
        File headerFile=getCurrentFileFragment(GCFBookTagContext.GCFHEADER_REPORT);
        // If the file has no gcfheader fragment, an empty header is used, so header is never null
        // after this returns.
        this.currentFile.header=(headerFile!=null && headerFile.exists()) 
                ? RawTrafficDataFileTXTDecoder.loadFromFile(headerFile, false).header
                : new RawTrafficDataHeader();
    }
    
    /**
     * Makes the first listed file the current one, so tags outside any include read its name and
     * header. With skipFailures, a file whose name or header fails to load is passed over for the
     * next one; without, the failure is thrown. With no file that loads, the current file stays
     * as it was.
     */
    public void setCurrentFileToFirst(boolean skipFailures) throws Exception {
        RawTrafficDataFilename previousName=this.currentFile.name;
        RawTrafficDataHeader previousHeader=this.currentFile.header;
        for (String fileName : getFileNames(null)) {
            try {
                setCurrentFile(fileName);
                return;
            } catch (Exception ex) {
                if (!skipFailures)
                    throw ex;
                debugException(ex);
            }
        }
        this.currentFile.name=previousName;
        this.currentFile.header=previousHeader;
    }
    
    
    /**
     * Same header loading as setCurrentFile, but for any listed file, without changing the current
     * file.
     */
    private RawTrafficDataHeader loadHeader(String filename) throws Exception{
        File headerFile=this.reportFragmentsWithFilename.getInputFile(filename,GCFBookTagContext.GCFHEADER_REPORT);
        return (headerFile!=null && headerFile.exists())
            ? RawTrafficDataFileTXTDecoder.loadFromFile(headerFile, false).header
            : new RawTrafficDataHeader();
        
    }



    
    //////////// files //////////////
   
    protected GCFBookTagContext(File currentSourcepath, InputFileSearchWithFilename reportFragments) {
        this.reportFragmentsWithFilename=reportFragments;
        this.currentFile=new CurrentFile();
        this.currentFile.path=currentSourcepath;
    }



    public File getCurrentFileFragment(String reportID) throws Exception {
        return this.reportFragmentsWithFilename.getInputFile(this.currentFile.name.toString(), reportID);
    }

    
    // So that individual tags can access other report fragments
    public File getFragment(String fileName, String reportID) throws Exception {
        return this.reportFragmentsWithFilename.getInputFile(fileName, reportID);
    }

    // filters by ID, used by getFileNames
    private Map<String,GCFBookFileFilterTag> fileFilters;
    public void setFileFilters(Map<String, GCFBookFileFilterTag> value) {
        this.fileFilters=value;
    }
    
    /**
     * 
     * @return all listed files that exist in the current path
     */
    protected List<File> allFiles() {
        ArrayList<File> result=new ArrayList<>();
        for(String fileName : getFileNames(null)) {
            File f=new File(this.currentFile.path, fileName);
            if (f.exists() && f.isFile())
                result.add(f);
        }
        return result;
    }
    

    
    /////////////////////// filenames
    
    private final List<String> filenames=new ArrayList<>();
    public void addFileName(String fn)    {if (fn!=null) this.filenames.add(fn);}

    /**
     * Gets a filtered list of filenames
     * @param filefilterid
     */
     public List<String>     getFileNames(String filefilterid)    {
        // A null id or an unknown id returns the shared list itself and not a copy, so callers
        // must not modify it.
        if (filefilterid==null)
            return this.filenames;
        // fileFilters has to be set through setFileFilters before a non-null id is passed here.
        GCFBookFileFilterTag filter=this.fileFilters.get(filefilterid);
        if (filter==null)
            return this.filenames;
        
        // now try running over all of the files looking to see which match
        ArrayList<String> result=new ArrayList<>(); 
        for(String fileName : this.filenames)    {
            try {
                // Each file's header is loaded again on every call. A file whose header or name
                // fails to parse is left out of the result.
                RawTrafficDataHeader header=loadHeader(fileName);
                if(filter.shouldInclude(new RawTrafficDataFilename(fileName), header))
                    result.add(fileName);
            } catch (Exception ex) {
                debugException(ex);
            }
        }
         return result;
     }
    private void	debugException( Exception ex) {
	}




    
    // nested reports can create shared variables     
    private final GCFBookProperties properties = new GCFBookProperties();
    public GCFBookProperties getProperties()    {return this.properties;}
   
    // returns a subdirectory for the plugin, next to the plugins fragment, creating it if needed
    protected File getPluginDir(String id) throws Exception {
        // Requires a current file whose plugins fragment resolves to a path, because getParentFile
        // is called on the result.
        File result=new File(getCurrentFileFragment(this.PLUGINS_FRAGMENT).getParentFile(),id);
        result.mkdirs();
        return result;
    }
    // counts the calls per plugin class; the first call returns 0
    private final HashMap<String, Integer> pluginCount=new HashMap<>();
    /**
     * Example: three calls for the same class return 0, 1 and 2. The format argument does not
     * affect the count.
     */
    protected int incPluginCount(String classname, GCFBookPluginFormat format) {
        Integer count=this.pluginCount.get(classname);
        if (count==null) {count=0;this.pluginCount.put(classname, count);}
        else {count=count+1;this.pluginCount.put(classname, count);}
        return count;
    }
    

    /**
     * Has to be set before get() is called, because both get() and toString read it.
     */
    public GCFBookTag currentTag;
    @Override public String toString() {return this.currentTag.toString();}
    




}
