package solvedex.gcfbrowser.localwebservice;

import fi.iki.elonen.NanoHTTPD;

import solvedex.gcfuri.browser.GCFAdapterService;
import solvedex.gcfuri.browser.GCFBrowserCommandUri;
import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.browser.LinkModeEnum;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.get.DoNothingListener;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriFileTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Local web service of the GCF browser, on loopback at the port of system property
 * gcfnanohttpd.port (0 picks a free port). It answers the links of LinkModeEnum.explore with the
 * files that GCFWebBrowser.fetch writes:
 * <ul>
 * <li>/ : the browser's home page</li>
 * <li>/explore/&lt;domain&gt;/&lt;path&gt;[?params] : the page of gcf://&lt;domain&gt;/&lt;path&gt;; world links
 * carry no domain (/explore/index)</li>
 * <li>/popup/&lt;domain&gt;/&lt;path&gt; : the same page in the popup writers (page writer version 3)</li>
 * <li>/gcfbrowser/&lt;command&gt;[/&lt;path&gt;] : the page of gcbrowser://&lt;command&gt;[/&lt;path&gt;]</li>
 * <li>/data/&lt;domain&gt;/&lt;path&gt;?f=json and /datafile/... : the raw file of the address, shown or
 * as a download</li>
 * </ul>
 */
public class GCFAdapterServiceNanoHTTPD extends NanoHTTPD implements GCFAdapterService {

  public static final String PORT_PROPERTY = "gcfnanohttpd.port";

  static final String EXPLORE = "/explore";
  static final String POPUP = "/popup";
  static final String COMMAND = "/gcfbrowser";
  static final String DATA = "/data";
  static final String DATAFILE = "/datafile";

  // the page writer versions of GCFWebBrowser: 2 full pages with maps, 3 popup pages
  private static final int PAGES = 2;
  private static final int POPUP_PAGES = 3;

  private GCFWebBrowser browser;

  public GCFAdapterServiceNanoHTTPD() {
    // Bound to loopback only; without the system property the port is 8181.
    super("127.0.0.1", Integer.getInteger(PORT_PROPERTY, 8181));
  }

  @Override
  public void startUp(GCFWebBrowser b) throws Exception {
    browser = b;
    // pages written for this service link back to it
    b.options.setUseDisplay(LinkModeEnum.explore, PAGES);
    // false runs the server threads as non-daemon threads; the read timeout is NanoHTTPD's
    // default.
    start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    b.options.localService.ipAddress = "127.0.0.1";
    // Read after start, since with port 0 only the started socket knows the real port.
    b.options.localService.port = getListeningPort();
  }

  @Override
  public void shutdown() {
    stop();
  }

  @Override
  public Response serve(IHTTPSession session) {
    String path = session.getUri();
    String query = session.getQueryParameterString();
    try {
      if (path.equals("/")) {
        return page(fetch(browser.options.getHomePage(), PAGES));
      }
      // isRoute needs the route alone or followed by "/", so "/datafile/x" never matches "/data",
      // and "/explorer" matches no route.
      if (isRoute(path, EXPLORE)) {
        return page(fetch(toGCFAddress(path.substring(EXPLORE.length()), query), PAGES));
      }
      if (isRoute(path, POPUP)) {
        return page(fetch(toGCFAddress(path.substring(POPUP.length()), query), POPUP_PAGES));
      }
      // A bare "/gcfbrowser" with no command gets a 404.
      if (path.startsWith(COMMAND + "/")) {
        // "/gcfbrowser/history" gives the command protocol followed by "history".
        return page(fetch(GCFBrowserCommandUri.PROTOCOL + path.substring(COMMAND.length() + 1), PAGES));
      }
      if (isRoute(path, DATA)) {
        return data(fetch(toGCFAddress(path.substring(DATA.length()), dropFormat(query)), PAGES), false);
      }
      if (isRoute(path, DATAFILE)) {
        return data(fetch(toGCFAddress(path.substring(DATAFILE.length()), dropFormat(query)), PAGES), true);
      }
      return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + path);
    } catch (Exception ex) {
      return errorPage(path, ex);
    }
  }

  /**
   * A fetch that fails (e.g. a domain whose info cannot be loaded) is logged in the cache's errors
   * and answered with the browser's error page, the feedback form that carries the message.
   */
  private Response errorPage(String path, Exception ex) {
    try {
      StringWriter trace = new StringWriter();
      ex.printStackTrace(new PrintWriter(trace));
      GCFUriFile result;
      // Logging goes through the browser's cache, so it takes the same lock as fetch.
      synchronized (browser) {
        result = browser.logAndDisplayException(path, String.valueOf(ex), trace.toString());
      }
      return fileResponse(Response.Status.INTERNAL_ERROR, result.html, "text/html; charset=utf-8");
    } catch (Exception ex2) {
      // If the error page itself fails, the first error goes out as plain text.
      return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(ex));
    }
  }

  private static boolean isRoute(String path, String route) {
    return path.equals(route) || path.startsWith(route + "/");
  }

  private GCFUriFile fetch(String address, int pageWriterVersion) throws Exception {
    // the browser's cache and history are not made for parallel fetches
    synchronized (browser) {
      return browser.fetch(address, LinkModeEnum.explore, pageWriterVersion, true, new DoNothingListener());
    }
  }

  /**
   * Turns the part of a request path after its route into a GCF address: "/us/index" gives
   * gcf://us/index. Links on the world domain have no domain part ("/index", or "//index" from the
   * script links), and an empty path is the world itself.
   */
  static String toGCFAddress(String path, String query) {
    // "/index" and "//index" both give the scheme followed by "/index", so index is never read as
    // a domain; "" gives the scheme alone.
    String p = path.startsWith("/") ? path.substring(1) : path;
    if (p.equals(GCFUri.INDEX) || p.startsWith(GCFUri.INDEX + "/")) {
      p = "/" + p;
    }
    StringBuilder result = new StringBuilder(GCFUri.SCHEME);
    result.append(p);
    if (query != null && query.length() > 0) {
      result.append('?');
      result.append(query);
    }
    return result.toString();
  }

  /**
   * Data links append "?f=json" to the address, after any parameters of the address itself
   * ("uri_key=k?f=json"); what is left is the address's own query.
   */
  static String dropFormat(String query) {
    final String format = "f=json";
    // "f=json" gives null, "uri_key=k?f=json" gives "uri_key=k", "a=1&f=json" gives "a=1", and
    // "xf=json" is left as it is.
    if (query == null || !query.endsWith(format)) return query;
    int pos = query.length() - format.length();
    if (pos == 0) return null;
    char delim = query.charAt(pos - 1);
    if (delim != '?' && delim != '&') return query;
    return query.substring(0, pos - 1);
  }

  private Response page(GCFUriFile result) throws Exception {
    return fileResponse(result.html, "text/html; charset=utf-8");
  }

  private Response data(GCFUriFile result, boolean download) throws Exception {
    if (!result.success()) {
      String message = result.getResponseContainsError() ? result.getServerErrorMessage() : "No data for " + result.uri;
      return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, message);
    }
    File raw = result.response.getRawFile();
    // The gcf file type is served as text, any other type as JSON.
    String mime = (result.getFileType() == GCFUriFileTypeEnum.gcf) ? "text/plain; charset=utf-8" : "application/json";
    Response response = fileResponse(raw, mime);
    if (download) {
      // The download is named after the raw file.
      response.addHeader("Content-Disposition", "attachment; filename=\"" + raw.getName() + "\"");
    }
    return response;
  }

  private Response fileResponse(File f, String mime) throws Exception {
    return fileResponse(Response.Status.OK, f, mime);
  }

  private Response fileResponse(Response.Status status, File f, String mime) throws Exception {
    // The response length is the file size at this moment, and the body is streamed from the file.
    return newFixedLengthResponse(status, mime, new FileInputStream(f), f.length());
  }
}
