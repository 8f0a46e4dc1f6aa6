package solvedex.gcfuri.browser;

// parsed representation of the gcbrowser:// protocol
public class GCFBrowserCommandUri {
  public static final String PROTOCOL="gcbrowser://";   
  public final GCFBrowserCommand command;
  public String path;
  
  public GCFBrowserCommandUri(String ID) {   // ID must match enum value, else throws error
    this(GCFBrowserCommand.valueOf(ID));
  }
  
  public GCFBrowserCommandUri(GCFBrowserCommand cmd) {
    this.command=cmd;
  }
  
  /**
   * Only a prefix check; the command name is not validated, so parse can still throw.
   */
  public static boolean match(String uri) {
    if (uri.startsWith(PROTOCOL)) { 
      return true;
    }
    return false;
  }  

  public String toURIPathString() {
    StringBuilder result=new StringBuilder(command.name());
    if (path!=null) { result.append('/'); result.append(path); }
    return result.toString();    
  }
  
  @Override public String toString() {
    StringBuilder result=new StringBuilder(PROTOCOL);
    result.append(toURIPathString());
    return result.toString();
  }
  
  public static GCFBrowserCommandUri parse(String uri) {
    String addressPart=uri.substring(PROTOCOL.length());
    String id=addressPart;
    String path=null;
    int pos1=addressPart.indexOf('/');
    if (pos1>-1) {
      id=addressPart.substring(0,pos1);
      path=addressPart.substring(pos1+1);
    }
    GCFBrowserCommandUri result=new GCFBrowserCommandUri(id);
    result.path=path;
    return result;
  }  
}
