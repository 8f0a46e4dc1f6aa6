package solvedex.gcfbrowser.localwebservice;

import solvedex.gcfuri.browser.GCFAdapterService;
import solvedex.gcfuri.browser.GCFAdapterServiceFactory;
import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.browser.GCStaticRepository;

/**
 * Starts the GCF browser with its local web service.
 * <p>
 * args: 0 cache folder, 1 port of the local web service (default: webservice.port of the cache's
 * options.properties, else 8181), 2 URL of the GCF name
 * server that holds the domain info files (default GCStaticRepository.GCF_NAMESERVER).
 * Then open http://127.0.0.1:&lt;port&gt;/explore/&lt;domain&gt;/index.
 */
public class GCFBrowserStart {

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: GCFBrowserStart <cacheDir> [port] [nameServerUrl]");
      // Ends with status 1 when no cache folder is given, because every later step needs one.
      System.exit(1);
    }
    // Set before the browser is built, so the browser and everything created after it see the
    // given name server.
    if (args.length > 2) {
      GCStaticRepository.GCF_NAMESERVER = args[2];
    }
    GCFWebBrowser browser = new GCFWebBrowser(args[0]);
    // A port argument that is not a whole number throws NumberFormatException before anything
    // starts.
    int port = (args.length > 1) ? Integer.parseInt(args[1]) : browser.options.localService.port;
    GCFAdapterService service = GCFAdapterServiceFactory.create("gcfnanohttpd", port);
    service.startUp(browser);
    System.out.println("GCF browser at http://127.0.0.1:" + browser.options.localService.port + "/explore/ (name server " + GCStaticRepository.GCF_NAMESERVER + ")");
  }
}
