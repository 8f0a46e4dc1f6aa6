/*
 * Sends requests through GCFWebBrowser.fetch to two loopback servers: a JDK HttpServer that serves
 * files written under the temporary folder's www/ directory, used as the name server and as a
 * count server built from files, and the project's Jetty count server, started once for the class.
 * Before each test the static GCStaticRepository.GCF_NAMESERVER is pointed at the file server, and
 * it is restored afterwards so other tests see the saved value. page fetches an address in explore
 * mode and returns the written HTML, failing if a writer printed a stack trace into it.
 */
package solvedex.gcfuri.browser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import com.vaultagemedia.io.ProxyConfiguration;

import solvedex.countserver.CountServerJetty;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.traffic.formats.LatLongCoordinate;

/**
 * Every page kind and command through GCFWebBrowser.fetch, as the local web service asks for them
 * (explore links). Domain info comes from files on a loopback server (name server "ns", and "cs", a
 * supplier's count server made of files); the supplier acme is the count server of the project
 * (countserver/), started in-process.
 */
class GCFWebBrowserTest {

    /**
     * Shared by all tests, as it is started once for the class.
     */
    private static Server countServer;
    private static String countServerUrl;

    @TempDir
    Path tmp;

    private HttpServer files;
    private String filesUrl;
    private String savedNameServer;
    private GCFWebBrowser browser;

    @BeforeAll
    static void startCountServer() throws Exception {
        // Port 0 lets the system pick a free port.
        countServer = CountServerJetty.start(new InetSocketAddress("127.0.0.1", 0));
        // Reads the port actually bound from the first connector.
        countServerUrl = "http://127.0.0.1:" + ((ServerConnector) countServer.getConnectors()[0]).getLocalPort() + "/countserver";
    }

    @AfterAll
    static void stopCountServer() throws Exception {
        countServer.stop();
    }

    @BeforeEach
    void serveFiles() throws Exception {
        // A new file server for each test, on a free port.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", ex -> {
            // a folder answers with its file "_": the name server's world list (<ns>?a=lookup&uri=)
            // and a count server's domain info (<driverurl>/index) are folders of other answers too
            File f = tmp.resolve("www" + ex.getRequestURI().getPath()).toFile();
            // A folder answers with its "_" file.
            if (f.isDirectory()) f = new File(f, "_");
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            // A missing file gives 404; -1 as the length tells HttpServer to send no body, which
            // also covers an empty file.
            ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            if (body.length > 0) ex.getResponseBody().write(body);
            ex.close();
        });
        files.start();
        filesUrl = "http://127.0.0.1:" + files.getAddress().getPort();
        // Saved so stopFiles can put the static name server back.
        savedNameServer = GCStaticRepository.GCF_NAMESERVER;
        GCStaticRepository.GCF_NAMESERVER = filesUrl + "/ns";

        // The world list: a single domain, au, with vic as its subdomain.
        write("ns/_", "{\"type\":\"FeatureCollection\",\"features\":[" + domain("au", "Australia", "\"subdomains\":[\"vic\"]") + "]}");
        write("ns/au", domain("au", "Australia", "\"subdomains\":[\"vic\"],\"suppliers\":[]"));
        write("ns/vic.au", domain("vic.au", "Victoria", "\"suppliers\":[{\"id\":\"acme.supplier\"}]"));
        // acme's driver URL is the Jetty count server; tiny's points at the file server's cs
        // folder.
        write("ns/acme", supplier("acme.supplier", "Acme Counts", countServerUrl, ""));
        write("ns/tiny", supplier("tiny.supplier", "Tiny Counts", filesUrl + "/cs", ""));
        // No driver URL here, so the key is left out; operator and supporteddata are added to the
        // properties.
        write("cs/index/_", supplier("tiny.supplier", "Tiny Counts", null,
                ",\"operator\":\"Tiny Roads\",\"supporteddata\":{\"stations_index_coverage\":true,\"stations_counts_day\":true}"));
        // The browser keeps its cache, logs, history and options under tmp/cache, where later
        // assertions look.
        browser = new GCFWebBrowser(tmp.resolve("cache").toString());
    }

    @AfterEach
    void stopFiles() {
        GCStaticRepository.GCF_NAMESERVER = savedNameServer;
        files.stop(0);
    }

    private void write(String path, String text) throws Exception {
        // Everything sits under www/, the folder the handler resolves requests against.
        Path p = tmp.resolve("www/" + path);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    private static String domain(String id, String name, String more) {
        // A GeoJSON point feature; more is placed in the properties after name and must not begin
        // with a comma.
        return "{\"type\":\"Feature\",\"id\":\"" + id + "\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[144.9,-37.8]},"
                + "\"properties\":{\"name\":\"" + name + "\"," + more + "}}";
    }

    private static String supplier(String id, String name, String driverUrl, String more) {
        // Every supplier gets vic.au as its parent domain; more must begin with its own comma.
        return "{\"type\":\"Feature\",\"id\":\"" + id + "\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[144.9,-37.8]},"
                + "\"properties\":{\"name\":\"" + name + "\",\"parentdomain\":\"vic.au\""
                + (driverUrl != null ? ",\"driverurl\":\"" + driverUrl + "\"" : "") + more + "}}";
    }

    private String page(String address, int pageWriterVersion) throws Exception {
        // Explore link mode; the tests use writer version 1 for list pages, 2 for full or map
        // pages and 3 for popups.
        GCFUriFile result = browser.fetch(address, LinkModeEnum.explore, pageWriterVersion, true, null);
        String html = Files.readString(result.html.toPath());
        // a writer that fails prints the stack trace into the page after a rule
        assertFalse(html.matches("(?s).*<hr />\\R\\S+(Exception|Error).*"), html);
        return html;
    }

    @Test
    void worldPageListsOrMapsTheTopLevelDomains() throws Exception {
        String list = page("gcf://", 1);
        // Version 1 gives a plain list of the world's domains.
        assertTrue(list.contains("<a href=\"/explore/au/\">Australia</a> [1]"), list);
        // the map loads the domains from the name server at page load and links with clk
        String map = page("gcf://", 2);
        assertTrue(map.contains(GCStaticRepository.GCF_NAMESERVER + "?a=lookup&callback=OnLoadDomains"), map);
        assertTrue(map.contains("window.location = \"/explore\" + v.substring(5);"), map);
        // The explore link handler only navigates and never fills the link field.
        assertFalse(map.contains("theLink.value = v;"), "only the explore link mode's clk");
        // Fetching the world also writes the count server's info file into the cache.
        assertTrue(new File(tmp.toFile(), "cache/domains/countserver/info.geojson").isFile());
    }

    @Test
    void regionPageListsSubdomainsAndSuppliers() throws Exception {
        // The au page lists vic.au with its name.
        String au = page("gcf://au", 1);
        assertTrue(au.contains("<li><a href=\"/explore/vic.au/\">vic.au</a> Victoria</li>"), au);
        String vic = page("gcf://vic.au", 2);
        assertTrue(vic.contains("<a href=\"/explore/acme.supplier/\">Acme Counts</a>"), vic);
        assertTrue(vic.contains("var allsuppliers = {\"type\": \"FeatureCollection\""), vic);
        // The breadcrumb links each level from world down to vic.
        assertTrue(vic.contains("<a href=\"/explore/\">world</a> > <a href=\"/explore/au/\">au</a> > <a href=\"/explore/vic.au/\">vic</a>"), vic);
    }

    @Test
    void supplierDomainPageOffersItsIndexes() throws Exception {
        // the count server names no region, so the page has none: no map and no failure
        String acme = page("gcf://acme.supplier", 2);
        // The project's count server offers a station index, linked from the domain page.
        assertTrue(acme.contains("<a href=\"/explore/acme.supplier/index/station\">Stations</a>"), acme);
        assertTrue(acme.contains("Data sourced from CountServer"), "a native server shows the native icon");
        assertFalse(acme.contains("ADAPTER"));
        assertTrue(new File(tmp.toFile(), "cache/domains/acme.supplier/countserver/info.geojson").isFile());
    }

    @Test
    void geoIndexPagesListOrMapTheStations() throws Exception {
        // Each station links to its coverage, and each route to its station index.
        String list = page("gcf://acme.supplier/index/station", 1);
        assertTrue(list.contains("<a class=\"clkbtn\" href=\"/explore/acme.supplier/index/station/CS-101\">data coverage</a>"), list);
        assertTrue(list.contains("<a href=\"/explore/acme.supplier/index/route/SR-1/station\">SR-1</a>"), list);
        // Filtered by route SR-1, the map includes CS-201 and excludes CS-102.
        String map = page("gcf://acme.supplier/index/route/SR-1/station", 2);
        assertTrue(map.contains("CS-201") && !map.contains(">CS-102<"), map);
        assertTrue(map.contains("<div id=\"mapcanvas\"></div>"), map);
    }

    @Test
    void coverageCalendarLinksDaysMonthsSurveysAndContentFiles() throws Exception {
        // days is zero-based: index 4 is day 5, with a count file, and index 5 holds content
        // files; the month also has a file and a survey.
        String month = "{\"days\":[null,null,null,null,{\"dayfile\":\"S1_20240305_0000_0.txt\"},"
                + "{\"contentfiles\":[{\"name\":\"photo.png\",\"length\":5,\"url\":\"docs/photo.png\",\"mime\":\"image/png\",\"title\":\"Site\"}]}],"
                + "\"contentfiles\":[{\"name\":\"plan.pdf\",\"length\":120,\"url\":\"docs/plan.pdf\",\"mime\":\"application/pdf\"}],"
                + "\"surveys\":[{\"surveyid\":\"PEAK\",\"surveyfile\":\"S1_20240305_0800_0.txt\"}]}";
        // month is the third entry of months, so it is March.
        write("cs/index/station/S1", "{\"type\":\"Feature\",\"id\":\"S1\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[144.9,-37.8]},"
                + "\"properties\":{\"yearmin\":2024,\"yearmax\":2024,\"narrative\":\"Main St\",\"year_2024\":{\"months\":[null,null," + month
                + ",null,null,null,null,null,null,null,null,null]}}}");
        String html = page("gcf://tiny.supplier/index/station/S1", 2);
        // a day with a count file has a link though March has no month file
        assertTrue(html.contains("<a href=\"/explore/tiny.supplier/station/S1/2024/3/5\">Mar 5</a>"), html);
        // A survey link asks for hourly data through uri_response_td=hr.
        assertTrue(html.contains("<a href=\"/explore/tiny.supplier/station/survey/PEAK?uri_response_td=hr\">"), html);
        // A content file's url is resolved against the count server's URL, and its length is shown
        // next to it.
        assertTrue(html.contains("<a href=\"" + filesUrl + "/cs/docs/plan.pdf\">plan.pdf</a></td><td>120</td>"), html);
        // An image content file is shown inline.
        assertTrue(html.contains("<img src=\"" + filesUrl + "/cs/docs/photo.png\" />"), html);
        // The supplier name and operator, joined by a dash.
        assertTrue(html.contains("Tiny Counts - Tiny Roads"), html);
    }

    @Test
    void reportPagesOfCountsAndSurveysFullAndPopup() throws Exception {
        String day = page("gcf://acme.supplier/station/CS-101/2024/3/5", 2);
        assertTrue(day.contains("Motorized Vehicles by Hour"), day);
        // The page links the day's data file as JSON.
        assertTrue(day.contains("<a href=\"/datafile/acme.supplier/station/CS-101/2024/3/5?f=json\">"), day);
        assertTrue(day.contains("<a href=\"/explore/acme.supplier/index/route/SR-1/station\">Stations</a>"), day);
        // the survey file keeps the name the count server gives it
        String survey = page("gcf://acme.supplier/station/survey/AM-PEAK?uri_response_td=hr", 2);
        assertTrue(survey.contains("CS-101_20240305_0800_0.txt"), survey);
        // Version 3 gives the same report as a popup without the View All link.
        String popup = page("gcf://acme.supplier/station/CS-101/2024/3/5", 3);
        assertTrue(popup.contains("Motorized Vehicles by Hour") && !popup.contains("View All"), popup);
    }

    @Test
    void pageNotFoundFullAndPopup() throws Exception {
        String invalid = page("not a gcf address", 2);
        // An address that is not gcf gets the invalid page, linked to the protocol help.
        assertTrue(invalid.contains("Thats An Invalid URI") && invalid.contains("<a href=\"/gcfbrowser/help/gcfuriprotocol\">"), invalid);
        assertTrue(page("not a gcf address", 3).contains("Thats An Invalid URI"));

        // A station the count server does not have gives a page with no data.
        String missing = page("gcf://acme.supplier/station/CS-999/2024/3/2", 2);
        assertTrue(missing.contains("No data provided by the server"), missing);
        assertTrue(missing.contains("<a href=\"/explore/acme.supplier/\">domain index</a>"), missing);
        // The feedback link joins the address parts with |.
        assertTrue(missing.contains("<a href=\"/gcfbrowser/feedback/acme.supplier|station|CS-999|2024|3|2\">"), missing);
        assertTrue(page("gcf://acme.supplier/station/CS-999/2024/3/2", 3).contains("<h1>Error encountered</h1>"));

        // an unknown supplier: the error is logged and the page links to it
        String error = page("gcf://nobody.supplier/index/station", 2);
        // The file server answers 404 for the unknown supplier, and the page quotes that message.
        assertTrue(error.contains("<b>The message was</b><br />\nServer returned response code 404"), error);
        String[] logged = tmp.resolve("cache/errors").toFile().list();
        // Exactly one error was logged, and the feedback link uses its file name without .html.
        assertEquals(1, logged.length);
        assertTrue(error.contains("<a href=\"/gcfbrowser/feedback/" + logged[0].replace(".html", "") + "\">"), error);
    }

    @Test
    void pastedPartnerUrlOpensTheSupplierPage() throws Exception {
        // A web address, not a gcf one, still gives acme's day report.
        String html = page("https://trafficdata.example/traffic/p/acme/station/CS-101/2024/3/5", 2);
        assertTrue(html.contains("Motorized Vehicles by Hour"), html);
    }

    @Test
    void commandsCacheHelpFeedbackAndSettings() throws Exception {
        // Fetched first so the cache holds acme.supplier.
        page("gcf://acme.supplier", 2);
        String cache = page("gcbrowser://cache", 2);
        assertTrue(cache.contains("<th><a href=\"/explore/acme.supplier/\">acme.supplier</a></th>"), cache);
        // With only an address, fetch returns the cache index page.
        assertEquals(tmp.resolve("cache/index.html").toFile(), browser.fetch("gcbrowser://cache", null).html);
        assertTrue(page("gcbrowser://cache/acme.supplier", 2).contains("<h3>acme.supplier</h3>"));

        assertTrue(page("gcbrowser://help/gcfuriprotocol", 2).contains("<h3>GCF URI Protocol</h3>"));

        // Home domain and email show up as preset values in the feedback form.
        browser.options.setUserPrefs("vic.au", "me@example.org");
        String feedback = page("gcbrowser://feedback", 2);
        assertTrue(feedback.contains("value=\"me@example.org\"") && feedback.contains("value=\"vic.au\""), feedback);
        // The message passed to logAndDisplayException fills the errors field of the form.
        String error = Files.readString(browser.logAndDisplayException("gcf://x", "it broke", null).html.toPath());
        assertTrue(error.contains("<textarea name=\"errors\" cols=\"50\" rows=\"5\">it broke</textarea>"), error);

        String settings = page("gcbrowser://settings", 2);
        // The region of interest is the gcf address of the home domain.
        assertTrue(settings.contains("<tr><th>Region of Interest</th><td>gcf://vic.au</td></tr>"), settings);
        assertTrue(settings.contains("<tr><th>Link Mode</th><td>javascript</td></tr>"), settings);
    }

    @Test
    void optionsAndBookmarksAreStoredInTheCacheFolder() throws Exception {
        browser.options.setUserPrefs("vic.au", "me@example.org");
        ProxyConfiguration proxy = new ProxyConfiguration();
        proxy.hostName = "proxy.example";
        proxy.port = 3128;
        browser.options.setProxy(proxy);
        browser.getBookmarks().addBookmark("gcf://vic.au", "Victoria");
        browser.getBookmarks().addBookmark("gcf://au", "Australia");
        // Of the two bookmarks, only Victoria is left.
        browser.getBookmarks().deleteBookmark("gcf://au");

        // A second browser on the same folder reads back everything stored above.
        GCFWebBrowser again = new GCFWebBrowser(tmp.resolve("cache").toString());
        assertEquals("gcf://vic.au", again.options.getHomePage());
        assertEquals("vic.au", again.options.getHomeDomain().toString());
        assertEquals("me@example.org", again.options.getEmail());
        assertEquals("proxy.example", again.options.getProxy().hostName);
        assertEquals(3128, again.options.getProxy().getPort());
        assertEquals(1, again.getBookmarks().getAll().size());
        assertEquals("gcf://vic.au", again.getBookmarks().getAll().get(0).uri);
        assertEquals("Victoria", again.getBookmarks().getAll().get(0).title);

        // switching the proxy off drops its keys
        again.options.setProxy(new ProxyConfiguration());
        assertFalse(new GCFWebBrowser(tmp.resolve("cache").toString()).options.getProxy().isActive());

        // a file written by hand with only the proxy keys keeps the default home page
        Files.createDirectories(tmp.resolve("other"));
        // Only the proxy keys are written; home page and email are left out.
        Files.writeString(tmp.resolve("other/options.properties"), "proxy.hostname=127.0.0.1\nproxy.port=8888\n");
        GCFWebBrowser byHand = new GCFWebBrowser(tmp.resolve("other").toString());
        assertEquals("gcf://", byHand.options.getHomePage());
        assertEquals(8888, byHand.options.getProxy().getPort());
    }

    @Test
    void historyHoldsTheFetchedAddresses() throws Exception {
        page("gcf://acme.supplier/index/station", 2);
        page("gcf://acme.supplier/index/route", 2);
        // The current entry is the last fetch, and goBack returns the one before it.
        assertEquals("gcf://acme.supplier/index/route", browser.getHistory().getCurrent().toString());
        assertEquals("gcf://acme.supplier/index/station", browser.getHistory().goBack().toString());
        // Each fetch leaves its own file in the history folder.
        assertEquals(2, tmp.resolve("cache/history").toFile().list().length);
    }

    @Test
    void surveyCallbackPostsTheStartTime() {
        Properties posted = new Properties();
        // Records the posted parameters instead of sending them, and returns null.
        SimpleWebPageLoader loader = new SimpleWebPageLoader() {
            @Override
            public List<String> simplePost(String endpoint, Properties params, Properties cookies, int r, int c) {
                posted.putAll(params);
                return null;
            }
        };
        // The start time is passed as milliseconds and must be posted as that number, unchanged,
        // under starttime.
        new GetSurveyServiceCallback("acme", filesUrl + "/log", loader)
                .log("AM-PEAK", "CS-101", new LatLongCoordinate(-37.8, 144.9), 1709625600000L, null, null, null, null, 2, 1);
        assertEquals("1709625600000", posted.getProperty("starttime"), posted.toString());
    }
}
