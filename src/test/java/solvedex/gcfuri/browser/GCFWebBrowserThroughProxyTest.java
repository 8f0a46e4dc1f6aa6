/*
 * Checks that a region index page is written from domain info fetched over HTTPS through a proxy.
 * The test writes name-server files for region "nz" and its supplier under a folder named for the
 * host names.test, starts OutsideServersProxy on an ephemeral port with a trust store in the temp
 * dir, and writes browser options naming the proxy. It then swaps the static name-server address
 * and the default HTTPS socket factory, fetches the page and checks its HTML. Both globals are
 * restored and the proxy stopped in finally.
 */
package solvedex.gcfuri.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.drivers.StandInBrowser;
import standin.OutsideServersProxy;

class GCFWebBrowserThroughProxyTest {

	@TempDir
	Path dir;

	@Test
	void aRegionPageIsWrittenFromTheDomainInfoTheNameServerServesOverHttps() throws Exception {
		Path names = Files.createDirectories(dir.resolve("served/names.test/gcf"));
		// nz lists kiwi.supplier as its one supplier. The supplier's own file gives the name and
		// operator that the page must show.
		Files.writeString(names.resolve("nz"), "{\"id\": \"nz\", \"type\": \"Feature\", \"properties\": {\"name\": \"Aotearoa\","
				+ " \"subdomains\": [], \"suppliers\": [{\"id\": \"kiwi.supplier\", \"reltype\": \"supplier\", \"value\": \"Kiwi\"}]}}");
		Files.writeString(names.resolve("kiwi"), "{\"id\": \"kiwi.supplier\", \"type\": \"Feature\", \"properties\": {\"name\": \"Kiwi Counts\","
				+ " \"operator\": \"Kiwi Roads\", \"parentdomain\": \"nz\"}}");
		Path trust = dir.resolve("trust.p12");
		// Port 0 lets the proxy take any free port, and trust.p12 is the store read below so that
		// connections trust the proxy's certificate.
		OutsideServersProxy proxy = new OutsideServersProxy(dir.resolve("served").toFile(), 0, trust.toFile());
		proxy.start();
		Path cache = Files.createDirectories(dir.resolve("cache"));
		Files.writeString(cache.resolve("options.properties"),
				"homeuri=gcf://\nproxy.hostname=127.0.0.1\nproxy.port=" + proxy.getPort() + "\n");

		// Both globals are saved before being changed, because they affect every HTTPS connection
		// in the JVM.
		String nameServer = GCStaticRepository.GCF_NAMESERVER;
		SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
		try {
			GCStaticRepository.GCF_NAMESERVER = "https://names.test/gcf";
			// The JVM reads its trust-store property only once, so trust is installed as the
			// default socket factory instead.
			HttpsURLConnection.setDefaultSSLSocketFactory(StandInBrowser.trusting(trust));

			GCFWebBrowser browser = new GCFWebBrowser(cache.toString());
			GCFUriFile page = browser.fetch("gcf://nz/index", LinkModeEnum.explore, 2, true, null);

			String html = Files.readString(page.html.toPath());
			assertTrue(html.contains("Aotearoa"), html);
			assertTrue(html.contains("Kiwi Counts"), html);
			assertTrue(html.contains("Kiwi Roads"), html);
		} finally {
			GCStaticRepository.GCF_NAMESERVER = nameServer;
			HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
			proxy.stop();
		}
	}
}
