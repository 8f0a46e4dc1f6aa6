/*
 * Only the ID gcfnanohttpd is known, case ignored; any other ID returns null instead of throwing.
 */
package solvedex.gcfuri.browser;

// this class loads the GCFAdapterService impl by name.
public class GCFAdapterServiceFactory {
  public static GCFAdapterService create(String ID,int port) throws Exception {
    if (ID.equalsIgnoreCase("gcfnanohttpd")) {
      // The port is handed over as a system property, set before the class is instantiated.
      System.setProperty("gcfnanohttpd.port",Integer.toString(port));
      GCFAdapterService result=(GCFAdapterService) Class.forName("solvedex.gcfbrowser.localwebservice.GCFAdapterServiceNanoHTTPD").newInstance();
      return result;
    }
    return null;
  }    
}
