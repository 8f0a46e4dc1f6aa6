/*
 * Holds the browser settings: home uri, email, save folder, link mode, local web service address,
 * and the proxy kept in the web loader. setUserPrefs and setProxy persist the home uri, email,
 * proxy and service port to the cache's options.properties. loadOptions reads them back and
 * replaces the loader's proxy. The home domain is derived by parsing the home uri on each call.
 */
package solvedex.gcfuri.browser;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.ProxyConfiguration;

import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFUriParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

public class GCFWebBrowserOptions {
  private final GCFUriCache cache;
  private final GCFReaderWebLoader webLoader;

  protected GCFWebBrowserOptions(GCFUriCache c,GCFReaderWebLoader wl) {
    cache=c;
    webLoader=wl;
  }
  
  private GCFReaderWebLoader getWebLoader() { return webLoader; }
  
  public File getHomeDir() {
    return cache.cacheDir;
  }
  
  // address of the local web service
  public final LocalAdapterService localService=new LocalAdapterService();
  

  
  // host and port of the local web service, like http://127.0.0.1:8181
  public class LocalAdapterService {
    public String  ipAddress="127.0.0.1"; 
    public String  hostName="localhost"; 
    public int     port=8181;
    
    private LocalAdapterService() {  // get your own host name
      try {
        InetAddress inet=InetAddress.getLocalHost();
        hostName=inet.getHostName();
        ipAddress=inet.getHostAddress();
      } catch (Exception ex) {
        // could not grab host info, keep defaults
      }
    }

    public String getLocalWebservice() {
      return "http://"+ipAddress+":"+port;
    }
  }   
  
  
  
  protected String homeURI="gcf://";
  private File saveGCFDir;
  private String email;
  
  public String getMachineCode() {
    return "";
  }
  
  public String getLicenseKey() {
    return "";    
  }
  
  public String getProductID() {
    return "gcfbrowser";
  }
    
  public String getHomePage() { return homeURI; }
    
  public File getSaveToGCFDirectory() { return saveGCFDir; }
  
  /**
   * A null value keeps the previous folder. The path is not checked here; useSaveToGCFDirectory
   * checks that it exists and is a directory.
   */
  public void setSaveToGCFDirectory(String value) {
    if (value!=null) saveGCFDir=new File(value);
  }
  
  public boolean useSaveToGCFDirectory() {
    if (saveGCFDir==null) return false;
    return (saveGCFDir.exists() && (saveGCFDir.isDirectory()));
  }

  /**
   * Parses the stored home uri on each call; a parse failure yields an empty GCFDomain instead of
   * an error.
   */
  public GCFDomain getHomeDomain() {
    try {
      return GCFUriParser.parse(homeURI).domain;
    } catch (Exception e) {
      return new GCFDomain();
    }
  }
  
  public String getEmail() {
    return email;
  }
  
  /**
   * A null domain keeps the current home uri, and a bad domain string throws from parse before
   * anything changes. Email is always overwritten, even with null, and the options file is
   * rewritten.
   */
  public void setUserPrefs(String domainStr,String emailStr) throws Exception {
    GCFDomain domain=null; 
    if (domainStr!=null) {
      domain=GCFDomain.parse(domainStr);
      homeURI="gcf://"+domain.toString();
    }
    email=emailStr;
    
    storeOptions();
  }
  
  public void setProxy(ProxyConfiguration p) throws Exception {
    getWebLoader().setProxy(p);
    storeOptions();
  }
  
  public boolean needsUserPrefs() {
    return homeURI.length()==("gcf://".length());
  }
  
  public ProxyConfiguration getProxy() { return getWebLoader().getProxy(); }  
  
  public String getProductHomepage() {
    return  "https://products.example/gcfbrowser/?productid="+getProductID()+
            "&v=75"+
            "&mc="+getMachineCode()+
            "&r="+getHomeDomain();
  } 
  
  /**
   * Assigns a static field, so the value is shared beyond this options object.
   */
  public void setProductFeedback(String value){
    GCStaticRepository.GCF_FEEDBACK =value;
  }
  
  private LinkModeEnum linkMode=LinkModeEnum.javascript;   // decides which kind of links the written pages use
  
  public LinkModeEnum getLinkMode() { return linkMode; }
  
  protected int pageWriterVersion=2;
  
  public void setUseDisplay(LinkModeEnum linkM,int pageWrVersion) {
    linkMode=linkM;
    pageWriterVersion=pageWrVersion;
  }
    
 public void setSurveyTracking(String url) {
    getWebLoader().POST_SURVEYS_TO=url;
  }
  
  public boolean logErrors=true;
  public int max_table_rows=5000;
  
  /**
   * Proxy keys are written only for an active proxy, and the user name and password only when
   * present. The service port is always written.
   */
  private void storeOptions() throws IOException {
    Properties props=new Properties();
    if (homeURI!=null) props.setProperty("homeuri", homeURI);
    if (email!=null) props.setProperty("email", email);
    
    ProxyConfiguration proxy=getProxy();
    if (proxy.isActive()) {
      props.setProperty("proxy.hostname",proxy.hostName);
      props.setProperty("proxy.port",Integer.toString(proxy.getPort()));
      if (proxy.hasUserName()) props.setProperty("proxy.username",proxy.userName);
      if (proxy.hasPassword()) props.setProperty("proxy.password",proxy.password);
    }
    
    props.setProperty("webservice.port",Integer.toString(localService.port));
    
    CopyUtils.storeProperties(props, cache.optionsFile,null);
  }
  
  /**
   * A missing home uri and missing or bad port numbers keep their old values. The proxy is always
   * replaced, even when no proxy keys are stored.
   */
  protected void loadOptions() throws IOException {
    if (!cache.optionsFile.exists()) return;
    
    Properties props=CopyUtils.loadProperties(cache.optionsFile);
    
    homeURI=props.getProperty("homeuri",homeURI);
    // Unlike homeuri, email has no fallback, so a file without the key sets the email to null.
    email=props.getProperty("email");

    ProxyConfiguration p=new ProxyConfiguration();
    p.hostName=props.getProperty("proxy.hostname");
    try { p.port=Integer.parseInt(props.getProperty("proxy.port")  );  } catch (Exception ex) { }

    p.userName=props.getProperty("proxy.username");
    p.password=props.getProperty("proxy.password");
    
    try {
      localService.port=Integer.parseInt(props.getProperty("webservice.port")  );      
    } catch (Exception ex) { }
    
    getWebLoader().setProxy(p);
  }
}
