// Stand-in for the outside servers that cannot be had here: the GCF name server and the resources
// at the hosts GCStaticRepository names, and the traffic providers the drivers call. A small HTTP
// proxy that answers for them from files in a folder.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * An HTTP proxy on 127.0.0.1 that serves the files of a folder in place of outside hosts.
 * <ul>
 * <li>A request for http(s)://host[:port]/path is answered with the file
 * &lt;folder&gt;/&lt;host&gt;/&lt;path&gt; (host in lower case, port dropped, path percent-decoded). With a
 * query, the last part of the path is followed by "%3F" and the query as sent, in which every
 * character other than letters, digits and - _ . ~ = &amp; , + % is written as %XX (the hex of its
 * UTF-8 bytes): /traffic/gcfprotocol?a=lookup&amp;uri= is the file traffic/gcfprotocol%3Fa=lookup&amp;uri=
 * and /query?outFields=*&amp;f=json the file query%3FoutFields=%2A&amp;f=json.</li>
 * <li>When there is no such file, a file named by the last part of the path, "%3F~" and a piece of
 * the query (percent-decoded) is served when the query holds that piece: sql%3F~GROUP BY lga
 * answers /sql?q=SELECT+...+GROUP+BY+lga+ORDER+BY+lga.</li>
 * <li>When that place is a folder holding exactly one file, that file is served, so the file's own
 * name goes to the client.</li>
 * <li>GET, HEAD and POST look up the same file; a POST body is read and ignored. The answer carries
 * Content-Disposition: attachment; filename="&lt;name of the file&gt;" and a Content-Type guessed
 * from the extension. No file gives 404.</li>
 * <li>Requests for this machine's loopback addresses (127.0.0.0/8, localhost, [::1]) are passed
 * through to them, so a local count server answers as itself.</li>
 * <li>CONNECT (https) to a host that has a sub-folder is answered with TLS under a self-signed
 * certificate made at start (by the JDK's keytool) for the names of all sub-folders; its trust
 * store (PKCS12, password {@link #TRUSTSTORE_PASSWORD}) is written for the client JVM. CONNECT to
 * other hosts gives 404.</li>
 * </ul>
 * One request per connection: every answer closes it.
 */
public class OutsideServersProxy {

	public static final String TRUSTSTORE_PASSWORD = "changeit";

	private static final String KEEP_IN_QUERY = "-_.~=&,+%";

	private final File folder;
	private final ServerSocket server;
	private final TreeSet<String> hosts = new TreeSet<>();
	private final SSLContext tls;
	public final File trustStore;

	/**
	 * @param port 0 picks a free port
	 * @param trustStore written with the certificate for the host sub-folders (none when there are
	 *          no sub-folders)
	 */
	public OutsideServersProxy(File folder, int port, File trustStore) throws Exception {
		this.folder = folder.getCanonicalFile();
		this.trustStore = trustStore;
		File[] subs = this.folder.listFiles(File::isDirectory);
		if (subs == null)
			throw new IOException("Not a folder: " + folder);
		for (File sub : subs)
			hosts.add(sub.getName().toLowerCase(Locale.ROOT));
		tls = hosts.isEmpty() ? null : makeCertificate();
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Accepts connections on a thread of its own until {@link #stop()}. */
	public void start() {
		new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread t = new Thread(() -> handle(s));
					t.setDaemon(true);
					t.start();
				} catch (IOException ex) {
					// closed by stop()
				}
			}
		}, "standin-proxy").start();
	}

	public void stop() throws IOException {
		server.close();
	}

	/**
	 * Makes a key pair and self-signed certificate whose subject alternative names are the host
	 * sub-folders, and writes the certificate into the trust store.
	 */
	private SSLContext makeCertificate() throws Exception {
		File dir = Files.createTempDirectory("standin-proxy").toFile();
		File keyStoreFile = new File(dir, "keystore.p12");
		char[] password = Long.toHexString(new SecureRandom().nextLong()).toCharArray();
		StringBuilder san = new StringBuilder("SAN=");
		for (String host : hosts) {
			if (san.length() > 4)
				san.append(',');
			san.append(host.matches("[0-9.]+") ? "ip:" : "dns:").append(host);
		}
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=standin proxy", "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", keyStoreFile.getPath(), "-storepass", new String(password)).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IOException("keytool failed: " + output);

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keys.load(in, password);
		}
		keyStoreFile.delete();
		dir.delete();

		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("standin", keys.getCertificate("standin"));
		File parent = trustStore.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		try (OutputStream out = Files.newOutputStream(trustStore.toPath())) {
			trust.store(out, TRUSTSTORE_PASSWORD.toCharArray());
		}

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext result = SSLContext.getInstance("TLS");
		result.init(kmf.getKeyManagers(), null, null);
		return result;
	}

	/** The head of a request: its line and headers, read up to the empty line. */
	static class Head {
		String method, target, version;
		final List<String[]> headers = new ArrayList<>();

		String get(String name) {
			for (String[] h : headers)
				if (h[0].equalsIgnoreCase(name))
					return h[1];
			return null;
		}
	}

	private static Head readHead(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		Head head = null;
		int c;
		while ((c = in.read()) != -1) {
			if (c != '\n') {
				if (c != '\r')
					line.write(c);
				continue;
			}
			String text = line.toString(StandardCharsets.ISO_8859_1);
			line.reset();
			if (head == null) {
				String[] parts = text.split(" ");
				if (parts.length != 3)
					return null;
				head = new Head();
				head.method = parts[0];
				head.target = parts[1];
				head.version = parts[2];
			} else if (text.isEmpty()) {
				return head;
			} else {
				int colon = text.indexOf(':');
				if (colon > 0)
					head.headers.add(new String[] { text.substring(0, colon).trim(), text.substring(colon + 1).trim() });
			}
		}
		return null;
	}

	private void handle(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			Head head = readHead(in);
			// A request line that is not three space-separated parts, or a stream that ends before
			// the blank line, drops the connection without an answer in this stub, where HTTP/1.1
			// servers should answer 400.
			if (head == null)
				return;
			if (head.method.equals("CONNECT")) {
				connect(head, s, in, out);
				return;
			}
			// a proxy request names the whole address: http://host[:port]/path?query
			String target = head.target;
			if (!target.regionMatches(true, 0, "http://", 0, 7)) {
				answer(out, 400, "Not a proxy request: " + target);
				return;
			}
			int pathStart = target.indexOf('/', 7);
			String authority = pathStart < 0 ? target.substring(7) : target.substring(7, pathStart);
			String pathAndQuery = pathStart < 0 ? "/" : target.substring(pathStart);
			String host = hostOf(authority);
			if (isLoopback(host)) {
				passThrough(head, host, portOf(authority, 80), pathAndQuery, in, out);
			} else {
				serve(head, host, pathAndQuery, in, out);
			}
		} catch (Exception ex) {
			// the connection is dropped
		}
	}

	private void connect(Head head, Socket s, InputStream in, OutputStream out) throws Exception {
		String host = hostOf(head.target);
		int port = portOf(head.target, 443);
		if (isLoopback(host)) {
			try (Socket target = new Socket(unbracket(host), port)) {
				answerHead(out, 200, "Connection established", null);
				out.flush();
				Thread up = pipe(in, target.getOutputStream());
				target.getInputStream().transferTo(out);
				up.interrupt();
			}
			return;
		}
		if (tls == null || !hosts.contains(host)) {
			answer(out, 404, "No folder for host " + host);
			return;
		}
		answerHead(out, 200, "Connection established", null);
		out.flush();
		SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, port, true);
		ssl.setUseClientMode(false);
		try (ssl) {
			InputStream sin = ssl.getInputStream();
			Head inner = readHead(sin);
			if (inner != null)
				serve(inner, host, inner.target, sin, ssl.getOutputStream());
		}
	}

	/** Sends the request on to a loopback server and its answer back; the connection then closes. */
	private void passThrough(Head head, String host, int port, String pathAndQuery, InputStream in, OutputStream out)
			throws IOException {
		try (Socket target = new Socket(unbracket(host), port)) {
			StringBuilder request = new StringBuilder();
			request.append(head.method).append(' ').append(pathAndQuery).append(' ').append(head.version).append("\r\n");
			for (String[] h : head.headers) {
				String name = h[0].toLowerCase(Locale.ROOT);
				if (name.equals("connection") || name.equals("proxy-connection") || name.equals("keep-alive"))
					continue;
				request.append(h[0]).append(": ").append(h[1]).append("\r\n");
			}
			request.append("Connection: close\r\n\r\n");
			OutputStream targetOut = target.getOutputStream();
			targetOut.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
			targetOut.flush();
			Thread up = pipe(in, targetOut);
			target.getInputStream().transferTo(out);
			out.flush();
			up.interrupt();
		}
	}

	private static Thread pipe(InputStream from, OutputStream to) {
		Thread t = new Thread(() -> {
			try {
				from.transferTo(to);
				to.flush();
			} catch (IOException ex) {
				// either side closed
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Answers from the folder: see the class comment for how the file is found. */
	private void serve(Head head, String host, String pathAndQuery, InputStream in, OutputStream out) throws IOException {
		// Only a Content-Length body is read off the stream. In this stub a chunked request body
		// (Transfer-Encoding: chunked) is left unread, though HTTP/1.1 servers must accept one.
		String length = head.get("Content-Length");
		if (length != null)
			in.readNBytes(Integer.parseInt(length.trim()));

		File f = fileFor(host, pathAndQuery);
		if (f != null && !f.exists())
			f = matchingQueryFile(f, pathAndQuery);
		if (f != null && f.isDirectory()) {
			File[] inside = f.listFiles();
			f = (inside != null && inside.length == 1) ? inside[0] : null;
		}
		if (f == null || !f.isFile()) {
			answer(out, 404, "No file in the stand-in folder for " + host + pathAndQuery);
			return;
		}
		answerHead(out, 200, "OK", Map.of("Content-Type", contentType(f.getName()), "Content-Length", Long.toString(f.length()),
				"Content-Disposition", "attachment; filename=\"" + f.getName() + "\""));
		if (!head.method.equals("HEAD")) {
			try (InputStream fin = new FileInputStream(f)) {
				fin.transferTo(out);
			}
		}
		out.flush();
	}

	/** The file for a host and path with query, or null when it would lie outside the folder. */
	File fileFor(String host, String pathAndQuery) throws IOException {
		int q = pathAndQuery.indexOf('?');
		String rawPath = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
		String path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
		if (q >= 0)
			path += "%3F" + escapeQuery(pathAndQuery.substring(q + 1));
		File result = new File(new File(folder, host), path).getCanonicalFile();
		return result.getPath().startsWith(folder.getPath() + File.separator) ? result : null;
	}

	/**
	 * For queries too long or too changeable for a file name (SQL, time stamps): the file
	 * &lt;last part of the path&gt;%3F~&lt;text&gt; whose text is found in the percent-decoded query; the
	 * first in name order. Null when none.
	 */
	private static File matchingQueryFile(File exact, String pathAndQuery) {
		int q = pathAndQuery.indexOf('?');
		String name = exact.getName();
		File[] candidates = exact.getParentFile().listFiles();
		if (q < 0 || name.indexOf("%3F") < 0 || candidates == null)
			return null;
		String prefix = name.substring(0, name.indexOf("%3F")) + "%3F~";
		String query = URLDecoder.decode(pathAndQuery.substring(q + 1), StandardCharsets.UTF_8);
		java.util.Arrays.sort(candidates);
		for (File c : candidates)
			if (c.getName().startsWith(prefix) && query.contains(c.getName().substring(prefix.length())))
				return c;
		return null;
	}

	static String escapeQuery(String query) {
		StringBuilder result = new StringBuilder();
		for (byte b : query.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if ((c < 128 && Character.isLetterOrDigit(c)) || KEEP_IN_QUERY.indexOf(c) >= 0)
				result.append(c);
			else
				result.append('%').append(String.format("%02X", b & 0xff));
		}
		return result.toString();
	}

	static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
		case "json":
			return "application/json; charset=utf-8";
		case "geojson":
			return "application/geo+json; charset=utf-8";
		case "osm":
		case "xml":
		case "kml":
			return "application/xml; charset=utf-8";
		case "txt":
		case "gcf":
			return "text/plain; charset=utf-8";
		case "csv":
			return "text/csv; charset=utf-8";
		case "html":
		case "htm":
		case "jsp":
			return "text/html; charset=utf-8";
		case "zip":
			return "application/zip";
		}
		String guess = URLConnection.guessContentTypeFromName(name);
		return guess != null ? guess : "application/octet-stream";
	}

	/** Host of "host[:port]" or "[v6]:port" in lower case, brackets kept. */
	static String hostOf(String authority) {
		int at = authority.lastIndexOf('@');
		String a = authority.substring(at + 1);
		int colon = a.lastIndexOf(':');
		if (colon > a.lastIndexOf(']'))
			a = a.substring(0, colon);
		return a.toLowerCase(Locale.ROOT);
	}

	static int portOf(String authority, int defaultPort) {
		int colon = authority.lastIndexOf(':');
		if (colon < 0 || colon < authority.lastIndexOf(']'))
			return defaultPort;
		return Integer.parseInt(authority.substring(colon + 1));
	}

	private static String unbracket(String host) {
		return host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
	}

	/** localhost, 127.0.0.0/8 and ::1; names other than localhost are not looked up. */
	static boolean isLoopback(String host) {
		if (host.equals("localhost"))
			return true;
		String h = unbracket(host);
		if (!h.matches("[0-9.]+") && !h.contains(":"))
			return false;
		try {
			return InetAddress.getByName(h).isLoopbackAddress();
		} catch (IOException ex) {
			return false;
		}
	}

	private static void answerHead(OutputStream out, int code, String reason, Map<String, String> headers) throws IOException {
		StringBuilder text = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
		if (headers != null)
			for (Map.Entry<String, String> h : headers.entrySet())
				text.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		// Every answer except an opened tunnel closes the connection, so each connection carries
		// one request, unlike the HTTP/1.1 default of keeping it open for more.
		if (code != 200 || headers != null)
			text.append("Connection: close\r\n");
		text.append("\r\n");
		out.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private static void answer(OutputStream out, int code, String message) throws IOException {
		byte[] body = message.getBytes(StandardCharsets.UTF_8);
		answerHead(out, code, code == 404 ? "Not Found" : "Bad Request",
				Map.of("Content-Type", "text/plain; charset=utf-8", "Content-Length", Integer.toString(body.length)));
		out.write(body);
		out.flush();
	}

	/**
	 * args: 0 folder (one sub-folder per host), 1 port (0 picks a free one), 2 optional trust store
	 * file (default standin-truststore.p12 in the system temp folder).
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: OutsideServersProxy <folder> <port> [truststore.p12]");
			System.exit(1);
		}
		File store = args.length > 2 ? new File(args[2]) : new File(System.getProperty("java.io.tmpdir"), "standin-truststore.p12");
		OutsideServersProxy proxy = new OutsideServersProxy(new File(args[0]), Integer.parseInt(args[1]), store);
		proxy.start();
		int port = proxy.getPort();
		System.out.println("Stand-in proxy at 127.0.0.1:" + port + " serving " + proxy.folder + " for hosts " + proxy.hosts);
		System.out.println("port " + port);
		System.out.println("trust store " + store.getAbsolutePath() + " (password " + TRUSTSTORE_PASSWORD + ")");
		System.out.println("browser options.properties: proxy.hostname=127.0.0.1 and proxy.port=" + port);
		System.out.println("browser JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="
				+ port + " -Djavax.net.ssl.trustStore=" + store.getAbsolutePath() + " -Djavax.net.ssl.trustStorePassword="
				+ TRUSTSTORE_PASSWORD);
	}
}
