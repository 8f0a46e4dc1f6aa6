package solvedex.gcfuri.drivers;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import standin.OutsideServersProxy;

/**
 * A GCF browser joined to the outside-servers stand-in, as GCFBrowserStart runs it: the stand-in
 * serves a copy of the hand-made answers in src/test/resources/solvedex/gcfuri/drivers/standin
 * (one folder per host, the providers' own hosts) on an ephemeral loopback port, the browser's
 * options.properties names it as proxy, and the JVM's http and https proxy properties name it for
 * the static fetches. The JVM reads javax.net.ssl.trustStore only once, so the stand-in's trust
 * store is given as the default https socket factory instead. All are put back on close.
 */
public class StandInBrowser implements AutoCloseable {

	private static final String[] PROXY_PROPERTIES = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" };

	public final GCFWebBrowser browser;
	public final Path cache;
	private final OutsideServersProxy proxy;
	private final Map<String, String> properties = new HashMap<>();
	/**
	 * Taken when the object is made, before the constructor replaces the default, so close can put
	 * back whatever factory was in use before.
	 */
	private final SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();

	/**
	 * @param placeholders pairs of a name in the name server's supplier files, e.g.
	 *          "${countserverport}", and its value
	 */
	public StandInBrowser(Path dir, String... placeholders) throws Exception {
		// The hand-made answers are read from the test classpath and never changed. The
		// placeholder step below edits only the copy under dir.
		Path answers = Paths.get(StandInBrowser.class.getResource("standin").toURI());
		Path served = dir.resolve("served");
		try (Stream<Path> files = Files.walk(answers)) {
			// Files.walk gives each folder before its files, so the target folder exists by the
			// time a file is copied. Files.copy without REPLACE_EXISTING fails on an existing
			// file, so dir must not already hold a served copy.
			for (Path f : (Iterable<Path>) files::iterator) {
				// The relative path goes in as a string, so a path from another file system
				// provider can still be resolved against the served folder.
				Path to = served.resolve(answers.relativize(f).toString());
				if (Files.isDirectory(f))
					Files.createDirectories(to);
				else
					Files.copy(f, to);
			}
		}
		// Only files directly in this folder are rewritten, not its subfolders.
		Path names = served.resolve("trafficdata.example/traffic/gcfprotocol");
		try (Stream<Path> files = Files.list(names)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				String text = Files.readString(f);
				// Names and values are taken in pairs, and an unpaired last name is ignored. Each
				// replacement runs on the text left by the previous one.
				for (int i = 0; i + 1 < placeholders.length; i += 2)
					text = text.replace(placeholders[i], placeholders[i + 1]);
				Files.writeString(f, text);
			}
		}
		Path trust = dir.resolve("trust.p12");
		proxy = new OutsideServersProxy(served.toFile(), 0, trust.toFile());
		proxy.start();
		for (String key : PROXY_PROPERTIES) {
			// The old value is kept, null if unset, so close can clear the property instead of
			// setting it.
			properties.put(key, System.getProperty(key));
			System.setProperty(key, key.endsWith("Host") ? "127.0.0.1" : Integer.toString(proxy.getPort()));
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(trusting(trust));
		cache = Files.createDirectories(dir.resolve("cache"));
		// Written before the browser is made from this cache folder, so the browser starts with
		// the proxy already named.
		Files.writeString(cache.resolve("options.properties"), "proxy.hostname=127.0.0.1\nproxy.port=" + proxy.getPort() + "\n");
		browser = new GCFWebBrowser(cache.toString());
	}

	/** Sockets that trust the certificate in the stand-in's trust store. */
	public static SSLSocketFactory trusting(Path trustStore) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(trustStore)) {
			store.load(in, OutsideServersProxy.TRUSTSTORE_PASSWORD.toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		// No key managers means no client certificate is offered. A null random source means the
		// default one is used.
		context.init(null, tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}

	public GCFUriFile fetch(String address) throws Exception {
		// The second argument is always null here.
		return browser.fetch(address, null);
	}

	/** The file the driver gave for the address, as text; fails with the driver's error. */
	public String raw(String address) throws Exception {
		return raw(fetch(address));
	}

	/**
	 * The error check comes first, so a failing driver reports its own error rather than a missing
	 * file.
	 */
	public static String raw(GCFUriFile result) throws IOException {
		assertNull(result.response.error, () -> result.uri + ": " + result.response.error);
		File raw = result.response.getRawFile();
		assertNotNull(raw, () -> result.uri + " gave no file");
		return Files.readString(raw.toPath());
	}

	/** The page the browser wrote for the address, its tags dropped. */
	public static String page(GCFUriFile result) throws IOException {
		String html = Files.readString(result.html.toPath());
		// Style and script blocks go before the tag strip so their contents do not end up in the
		// text. The match is non-greedy, so each block ends at its own closing tag.
		html = html.replaceAll("(?s)<style.*?</style>|<script.*?</script>", "");
		// Each tag becomes a space so words on either side stay apart, and then every run of
		// whitespace shrinks to one space.
		return html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
	}

	/**
	 * Only the saved keys are restored, and a key that was unset before is cleared. The proxy is
	 * stopped last.
	 */
	@Override
	public void close() throws IOException {
		for (Map.Entry<String, String> p : properties.entrySet()) {
			if (p.getValue() == null)
				System.clearProperty(p.getKey());
			else
				System.setProperty(p.getKey(), p.getValue());
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
		proxy.stop();
	}
}
