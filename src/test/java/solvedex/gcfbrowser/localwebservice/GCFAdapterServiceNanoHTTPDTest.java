/*
 * Tests the local web service that serves GCF browser pages over HTTP. Before each test, a JDK
 * HttpServer on a loopback ephemeral port serves files from a "www" folder in the temp dir, and
 * the static name-server address is pointed at its "/ns" path; after each test both are undone.
 * Tests write supplier GeoJSON with write(), start a service over a GCFWebBrowser whose cache is
 * in the temp dir, request pages with get(), and shut the service down in finally. Other tests
 * call the address helpers or the browser's fetch directly.
 */
package solvedex.gcfbrowser.localwebservice;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import solvedex.gcfuri.browser.GCFAdapterService;
import solvedex.gcfuri.browser.GCFAdapterServiceFactory;
import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.browser.GCStaticRepository;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.drivers.GCFUriDriver;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.get.GCFUriGetter;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriGetResponse;

class GCFAdapterServiceNanoHTTPDTest {

    @TempDir
    Path tmp;

    private HttpServer files; // loopback stand-in for the name server and a supplier's count server
    /**
     * The name-server address is a static shared by all code in the JVM, so it is saved here and
     * put back after each test.
     */
    private String savedNameServer;

    @BeforeEach
    void serveFolder() throws Exception {
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", ex -> {
            // The request path is mapped under the "www" folder. A missing file gets a 404 with no
            // body.
            File f = tmp.resolve("www" + ex.getRequestURI().getPath()).toFile();
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            // A length of -1 tells HttpServer that no body follows; an empty file is also sent
            // this way, with status 200.
            ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            if (body.length > 0) ex.getResponseBody().write(body);
            ex.close();
        });
        files.start();
        savedNameServer = GCStaticRepository.GCF_NAMESERVER;
        // Port 0 lets the OS choose, so the address is built from the port the server actually
        // bound.
        GCStaticRepository.GCF_NAMESERVER = "http://127.0.0.1:" + files.getAddress().getPort() + "/ns";
    }

    @AfterEach
    void stop() {
        GCStaticRepository.GCF_NAMESERVER = savedNameServer;
        files.stop(0);
    }

    private void write(String path, String text) throws Exception {
        Path p = tmp.resolve("www/" + path);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    /**
     * Builds a supplier Feature under parent domain "au" at a fixed point. The text in more is
     * spliced raw into properties, so it must begin with a comma or be empty.
     */
    private static String supplier(String id, String name, String more) {
        return "{\"type\":\"Feature\",\"id\":\"" + id + "\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[151.2,-33.9]},"
                + "\"properties\":{\"name\":\"" + name + "\",\"parentdomain\":\"au\"" + more + "}}";
    }

    private static String get(int port, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // getResponseCode returns error statuses without throwing, so any status other than 200
        // fails here, with the path as the message.
        assertEquals(200, c.getResponseCode(), path);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void servesExploreAndBrowserCommandPages() throws Exception {
        String countServer = "http://127.0.0.1:" + files.getAddress().getPort() + "/cs";
        // The name server's acme entry sets driverurl to the loopback "/cs" path, whose index file
        // supplies the count server's own info.
        write("ns/acme", supplier("acme.supplier", "Acme Counts", ",\"driverurl\":\"" + countServer + "\""));
        write("cs/index", supplier("acme.supplier", "Acme Counts", ",\"operator\":\"Acme Roads\""));

        GCFWebBrowser browser = new GCFWebBrowser(tmp.resolve("cache").toString());
        // Port 0 is passed, and the port actually used is read back from the browser's options
        // once startUp returns.
        GCFAdapterService service = GCFAdapterServiceFactory.create("gcfnanohttpd", 0);
        service.startUp(browser);
        try {
            int port = browser.options.localService.port;
            String page = get(port, "/explore/acme.supplier/index");
            assertTrue(page.contains("Acme Counts"), page);
            // explore-mode links lead back to this service
            assertTrue(page.contains("href=\"/gcfbrowser/") || page.contains("href=\"/explore/"), page);
            assertTrue(get(port, "/gcfbrowser/help").contains("<html>"));
        } finally {
            // Shutting down in finally frees the port even when an assertion fails.
            service.shutdown();
        }
    }

    @Test
    void startWithoutPortUsesTheStoredPort() throws Exception {
        int port;
        // A free port is found by opening and closing a ServerSocket, then stored in the options
        // file for the start to pick up.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Files.createDirectories(tmp.resolve("cache"));
        // main receives only the cache folder, so the service must take its port from this options
        // file.
        Files.writeString(tmp.resolve("cache/options.properties"), "webservice.port=" + port + "\n");
        // the service started here runs until the tests end: the start gives no handle to stop it
        GCFBrowserStart.main(new String[] { tmp.resolve("cache").toString() });
        assertTrue(get(port, "/gcfbrowser/help").contains("<html>"));
    }

    @Test
    void failedFetchGivesTheErrorPage() throws Exception {
        GCFWebBrowser browser = new GCFWebBrowser(tmp.resolve("cache").toString());
        GCFAdapterService service = GCFAdapterServiceFactory.create("gcfnanohttpd", 0);
        service.startUp(browser);
        try {
            // no domain info for "nobody": the error is logged and shown on the feedback form
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + browser.options.localService.port + "/explore/nobody").openConnection();
            assertEquals(500, c.getResponseCode());
            try (InputStream in = c.getErrorStream()) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The error page's feedback form carries the exception text in its errors
                // textarea.
                assertTrue(page.contains("<textarea name=\"errors\" cols=\"50\" rows=\"5\">solvedex.gcfuri.drivers.SimpleWebPageLoader$InvalidResponse: Server returned response code 404"), page);
            }
            // The failure leaves exactly one file in the cache's errors folder.
            assertEquals(1, tmp.resolve("cache/errors").toFile().list().length);
        } finally {
            service.shutdown();
        }
    }

    @Test
    void requestPathsBecomeGCFAddresses() {
        // The request path follows "gcf:/", and a non-empty query is appended after '?'.
        assertEquals("gcf://us.supplier/station/S1/2020?uri_key=k",
                GCFAdapterServiceNanoHTTPD.toGCFAddress("/us.supplier/station/S1/2020", "uri_key=k"));
        // world links have no domain: plain links give /index, script links //index
        assertEquals("gcf:///index", GCFAdapterServiceNanoHTTPD.toGCFAddress("/index", null));
        assertEquals("gcf:///index", GCFAdapterServiceNanoHTTPD.toGCFAddress("//index", null));
        assertEquals("gcf://", GCFAdapterServiceNanoHTTPD.toGCFAddress("", ""));
        // data links append ?f=json after the address's own parameters
        assertEquals("uri_key=k", GCFAdapterServiceNanoHTTPD.dropFormat("uri_key=k?f=json"));
        assertEquals("uri_key=k", GCFAdapterServiceNanoHTTPD.dropFormat("uri_key=k&f=json"));
        // When f=json is the only parameter nothing is left, and null is returned.
        assertNull(GCFAdapterServiceNanoHTTPD.dropFormat("f=json"));
        // Only a whole f=json parameter is dropped; "ref=json" stays as it is.
        assertEquals("x=ref=json", GCFAdapterServiceNanoHTTPD.dropFormat("x=ref=json"));
    }

    @Test
    void regionAddressGivesTheSameAnswerOnFirstAndLaterVisits() throws Exception {
        // Region au lists no suppliers.
        write("ns/au", "{\"type\":\"Feature\",\"id\":\"au\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[134,-25]},"
                + "\"properties\":{\"name\":\"Australia\",\"suppliers\":[]}}");
        GCFWebBrowser browser = new GCFWebBrowser(tmp.resolve("cache").toString());
        GCFUriFile first = browser.fetch("gcf://au/index/station", null);
        GCFUriFile second = browser.fetch("gcf://au/index/station", null);
        // Two fetches of the same address must report the same server error message, whether or
        // not it is the first visit.
        assertEquals(second.getServerErrorMessage(), first.getServerErrorMessage());
    }

    /** Reports progress from init, as drivers/us/ny/Get does. */
    public static class ProgressInInitDriver implements GCFUriGetter, GCFUriDriver {
        /**
         * onStart is called during init, before any get, so the browser must hand the driver a
         * listener even when the fetch has none.
         */
        @Override
        public void init(DomainSupplier domain, GCFDomainCache uriCache, GCFUriGetListener listener, SimpleWebPageLoader loader) {
            listener.onStart(1);
        }
        @Override
        public String getDriverID() { return "progress"; }
        @Override
        public File storeProviderInfo() { return null; }
        /**
         * This name is what the index page must show.
         */
        @Override
        public void setSupplierInfo(DomainSupplier supplier) { supplier.setName("Progress Driver"); }
        @Override
        public GCFUriGetResponse get(GCFUri uri, GCFUriGetListener listener) { return new GCFUriGetResponse(); }
    }

    @Test
    @SuppressWarnings("deprecation")
    void fetchWithoutListenerGivesDriversOneThatDoesNothing() throws Exception {
        // driverclass names this nested public static class, so the browser builds the driver from
        // the class name.
        write("ns/prog", supplier("prog.supplier", "Prog", ",\"driverclass\":\"" + ProgressInInitDriver.class.getName() + "\""));
        GCFWebBrowser browser = new GCFWebBrowser(tmp.resolve("cache").toString());
        // The deprecated one-argument fetch takes no listener, so it must supply one that does
        // nothing.
        GCFUriFile result = browser.fetch("gcf://prog.supplier/index");
        assertTrue(Files.readString(result.html.toPath()).contains("Progress Driver"));
    }
}
