/*
 * Lays out a cache root on disk and creates its domains, domains-local, history and errors folders
 * in the constructor. It then hands out File and GCFDomainCache handles inside them. Domain caches
 * are built on demand over domains/<domain>, or over domains-local/<domain> marked local. The
 * clear methods remove history or error files, one domain, the region domains, or the whole
 * domains and history trees.
 */
package solvedex.gcfuri.browser;

import solvedex.gcfuri.browserimpl.GCFDomainCacheImpl;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// local cache layout: domains, domains-local, history, errors, options.properties, bookmarks.html, index.html
public class GCFUriCache {
  final File cacheDir;
  final File domainCacheDir;
  final File domainCacheLocalDir;
  final File historyDir;        
  final File errorsDir;
  final File optionsFile; 

  public GCFUriCache(File c) {
    cacheDir=c;    
    // The root uses mkdirs because its parents may be missing. The subfolders below use plain
    // mkdir, which is enough once the root exists.
    cacheDir.mkdirs();    
    domainCacheDir=new File(cacheDir,"domains");
    domainCacheDir.mkdir();       // <cache>/domains
    domainCacheLocalDir=new File(cacheDir,"domains-local");
    domainCacheLocalDir.mkdir();       // <cache>/domains-local    
    historyDir=new File(cacheDir,"history");
    historyDir.mkdirs();            // <cache>/history    
    errorsDir=new File(cacheDir,"errors");
    errorsDir.mkdirs();            // <cache>/errors    
    optionsFile=new File(cacheDir,"options.properties");
  }
  
  public File getHistoryFile(String name) {
    return new File(historyDir,name);
  }
  
  public File[] listHistoryFiles() {
    return historyDir.listFiles();
  }
  
  /**
   * Deletes only direct entries; a non-empty subdirectory fails to delete and is not counted.
   */
  public int clearHistoryFiles() {
    int result=0;
    for (File file : historyDir.listFiles()) {
      if (file.delete()) result++;
    }
    return result;
  }
  
  public File getErrorFile(String name) {
    return new File(errorsDir,name);
  }

  /**
   * An ID such as abc maps to errors/abc.html.
   */
  public File getErrorFileFromID(String ID) {
    return getErrorFile(ID+".html");
  }
  
  public int clearErrorFiles() {
    int result=0;
    for (File file : errorsDir.listFiles()) {
      if (file.delete()) result++;
    }
    return result;
  }  
    
  public GCFDomainCache getDomainDir(GCFUri uri) {
    return getDomainDir(uri.domain);
  }
  
  /**
   * The folder is named by the domain's toString and is neither created nor checked here.
   */
  public GCFDomainCache getDomainDir(GCFDomain domain) {
    File d=new File(domainCacheDir,domain.toString());      
    return new GCFDomainCacheImpl(d);
  }    
  
  public GCFDomainCache getDomainLocalDir(GCFUri uri) {
    return getDomainLocalDir(uri.domain);
  }
  
  public GCFDomainCache getDomainLocalDir(GCFDomain domain) {
    File d=new File(domainCacheLocalDir,domain.toString());      
    GCFDomainCacheImpl result=new GCFDomainCacheImpl(d);
    result.setIsLocal();
    return result;
  }      
  public List<GCFDomainCache> listAll() {
    ArrayList<GCFDomainCache> result=new ArrayList<>();
    // Only entries whose domain info exists are returned, so other files or folders under domains
    // are skipped.
    for (File file : domainCacheDir.listFiles()) {
      GCFDomainCacheImpl dom=new GCFDomainCacheImpl(new File(domainCacheDir,file.getName()));
      if (dom.getDomainInfo().exists()) result.add(dom);
    }
    return result;
  }
  
  public GCFDomainCache getPageNotFoundDir() {
    return new GCFDomainCacheImpl(new File(domainCacheDir,"pagenotfound"));
  }
  
  public File getBookmarks() {
    return new File(cacheDir,"bookmarks.html");
  }
  
  public File getCacheListing() {
    return new File(cacheDir,"index.html");
  }
    
  /**
   * An unparsable uri returns 0 instead of throwing. Otherwise the count comes from the domain
   * cache's own clear.
   */
  public int clearDomain(String uri) throws Exception {
    GCFUri _uri=null;
    try {
      _uri=GCFUriParser.parse(uri);
    } catch (Exception ex) {      // not a parsable uri, nothing cleared 
      return 0;
    }      
    GCFDomainCache dC=getDomainDir(_uri);      
    return dC.clear();      
  }
  
  public void clearAll() {
    // With deleteParent false no directory is removed, so empty domain folders remain. The errors
    // and domains-local folders and the options file are left alone.
    DomainCacheDirOps.clearDir(domainCacheDir,false);    // keep the domain cache dir itself and its subdirs
    DomainCacheDirOps.clearDir(historyDir,false);         // keep the history dir itself    
  }
  
  /**
   * Only domains returned by listAll are visited, so a region folder without domain info is not
   * cleared.
   */
  public void clearRegions() {
    for (GCFDomainCache dC : listAll()) {
      if (!dC.getDomain().isRegion()) continue;
      dC.clear();
    }
  }
}
