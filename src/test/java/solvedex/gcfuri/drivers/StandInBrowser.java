package solvedex.gcfuri.drivers;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.browser.GCStaticRepository;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import standin.OutsideServersProxy;

/**
 * A GCF browser joined to the outside-servers stand-in, as GCFBrowserStart runs it: the stand-in
 * serves a copy of the hand-made answers in src/test/resources/solvedex/gcfuri/drivers/standin
 * (one folder per host) on an ephemeral loopback port, the browser's options.properties names it
 * as proxy, and the name server is the one at trafficdata.example. The stand-in gives its port for
 * "${port}", so a driver URL http://127.0.0.1:${port}/host reaches the host's folder.
 */
public class StandInBrowser implements AutoCloseable {

	public final GCFWebBrowser browser;
	public final Path cache;
	private final OutsideServersProxy proxy;
	private final String nameServer = GCStaticRepository.GCF_NAMESERVER;

	/**
	 * @param placeholders pairs of a name in the name server's supplier files, e.g.
	 *          "${countserverport}", and its value
	 */
	public StandInBrowser(Path dir, String... placeholders) throws Exception {
		Path answers = Paths.get(StandInBrowser.class.getResource("standin").toURI());
		Path served = dir.resolve("served");
		try (Stream<Path> files = Files.walk(answers)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path to = served.resolve(answers.relativize(f).toString());
				if (Files.isDirectory(f))
					Files.createDirectories(to);
				else
					Files.copy(f, to);
			}
		}
		Path names = served.resolve("trafficdata.example/traffic/gcfprotocol");
		try (Stream<Path> files = Files.list(names)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				String text = Files.readString(f);
				for (int i = 0; i + 1 < placeholders.length; i += 2)
					text = text.replace(placeholders[i], placeholders[i + 1]);
				Files.writeString(f, text);
			}
		}
		proxy = new OutsideServersProxy(served.toFile(), 0, dir.resolve("trust.p12").toFile());
		proxy.start();
		cache = Files.createDirectories(dir.resolve("cache"));
		Files.writeString(cache.resolve("options.properties"), "proxy.hostname=127.0.0.1\nproxy.port=" + proxy.getPort() + "\n");
		GCStaticRepository.GCF_NAMESERVER = "http://trafficdata.example/traffic/gcfprotocol";
		browser = new GCFWebBrowser(cache.toString());
	}

	public GCFUriFile fetch(String address) throws Exception {
		return browser.fetch(address, null);
	}

	/** The file the driver gave for the address, as text; fails with the driver's error. */
	public String raw(String address) throws Exception {
		return raw(fetch(address));
	}

	public static String raw(GCFUriFile result) throws IOException {
		assertNull(result.response.error, () -> result.uri + ": " + result.response.error);
		File raw = result.response.getRawFile();
		assertNotNull(raw, () -> result.uri + " gave no file");
		return Files.readString(raw.toPath());
	}

	/** The page the browser wrote for the address, its tags dropped. */
	public static String page(GCFUriFile result) throws IOException {
		String html = Files.readString(result.html.toPath());
		html = html.replaceAll("(?s)<style.*?</style>|<script.*?</script>", "");
		return html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
	}

	@Override
	public void close() throws IOException {
		GCStaticRepository.GCF_NAMESERVER = nameServer;
		proxy.stop();
	}
}
