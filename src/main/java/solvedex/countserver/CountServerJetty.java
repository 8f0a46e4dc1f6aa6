package solvedex.countserver;

import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ErrorHandler;

import java.net.InetSocketAddress;

/**
 * Runs the count server webapp (src/main/webapp, whose web.xml names the config file) in Jetty,
 * with the classes taken from the class path.
 * <br>usage: CountServerJetty port [host]   (all interfaces when no host is given)
 */
public class CountServerJetty {

	public static final String WEBAPP = "src/main/webapp";

	public static Server start(InetSocketAddress address) throws Exception {
		Server server = new Server(address);
		// The webapp path is relative, so it resolves against the working directory.
		WebAppContext webapp = new WebAppContext(WEBAPP, "/");
		// A failed request is answered with its status and message, without the stack trace.
		((ErrorHandler) webapp.getErrorHandler()).setShowStacks(false);
		server.setHandler(webapp);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// args[0] is required. A missing port throws ArrayIndexOutOfBoundsException, and a
		// non-numeric one throws NumberFormatException.
		int port = Integer.parseInt(args[0]);
		Server server = start(args.length > 1 ? new InetSocketAddress(args[1], port) : new InetSocketAddress(port));
		System.out.println("Count server: " + server.getURI() + "countserver/");
		// Blocks until the server stops.
		server.join();
	}
}
