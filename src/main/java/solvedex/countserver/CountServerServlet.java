/*
 * Serves count-data requests over HTTP. Init finds a properties file and builds a shared
 * foundation. Each GET turns request parameters, or headers prefixed with "gcuri.", into a
 * UriPathData, asks the foundation for a CountServer, and hands the query to
 * CountServerServletHelper to write the response. Setup failures are caught and written back as a
 * one-line JSON error. Failures while writing go to the handleException hook and otherwise become
 * servlet exceptions. CountServerQuery carries the per-request state, and
 * SimpleServletResponseImpl adapts SolveDexActionComms to the helper's response interface.
 */
package solvedex.countserver;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.get.GCFUriGetter;
import solvedex.gcfuri.protocol.GCFUriParams;
import solvedex.gcfuri.protocol.GCFUriParser;
import solvedex.servlet.AbstractWrappedHttpServlet;
import solvedex.servlet.SolveDexActionComms;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

public class CountServerServlet extends AbstractWrappedHttpServlet {
	private static final long serialVersionUID = 5L;
	
	/**
	 * Static, so one foundation is shared by every instance of this class and its subclasses, and
	 * each doInit replaces it via initFoundation.
	 */
	protected static CountServerServletFoundation foundation;
	
    /**
     * Returns null both for a null name and for a path that does not exist, so doInit can fall
     * through to the next source.
     */
    private File toFile(String fileName) {
    	if (fileName == null) return null;
    	File result = new File(fileName);
    	return  result.exists() ? result : null;
    }
    
	@Override
	public void doInit(WrappedServletConfig config) throws Exception {
		// Sources are tried in order: the getConfigFile override, the servlet init parameter, then
		// the JVM system property. The first name that points to an existing file wins.
		File configFile = toFile(getConfigFile());
		if (configFile == null)
			configFile = toFile(config.getInitParameter("countserver_configfile"));
		if (configFile == null)
			configFile = toFile(System.getProperty("countserver_configfile"));
		
		if (configFile == null)
			throwServletException("CountServer configuration file not specified: countserver_configfile");
		
		// injectProperties runs before initFoundation, so a subclass hook sees the properties
		// before the foundation is built from them.
		Properties configProps = CopyUtils.loadProperties(configFile);
		injectProperties(configProps);
		
		initFoundation(configProps);
	}

	protected void initFoundation(Properties configProps) throws Exception {
		foundation = new CountServerServletFoundation(configProps);
	}
	
	protected CountServerServletFoundation getFoundation() {
		return foundation;
	}
	
	protected String getConfigFile() {
		return null;
	}
	protected void injectProperties(Properties props) {
		/* Empty */
	}
	
	/**
	 * Hook for failures during output. Returning true tells doGet the exception was handled and
	 * stops it being rethrown; the default returns false.
	 */
	protected boolean handleException(Throwable th, CountServerQuery r, SolveDexActionComms comms) {
		return false;
	}

	// ------------------------------------------------

	@Override
	protected final void doGet(SolveDexActionComms comms) throws Exception {
		// All setup steps share one try, so the first failure skips the rest and leaves later
		// fields such as countServer or callback unset.
		CountServerQuery r = new CountServerQuery(comms);
		
		// -----------------------------------------------------
		// setup
		try {
			r.parser = createGCURIPathParser();
			r.parser.setPath(comms, r.params);
			createParams(comms, r.params);
			r.countServer = getFoundation().createCountServer(r.params);
		} catch (Throwable e) {
			r.error = e;
		}
		// ----------------------------------------------------		
		if (r.params.callback != null)
			r.setContentTypeAsJS();
		
		// ----------------------------------------------------
		if (r.error != null) {
			// Runs after the content type is set, so a JSONP request gets its error with a
			// JavaScript content type. No CORS header is set on this path.
			r.printErrorAsJSON();
			return;
		}
		// ----------------------------------------------------
		try {
			// Reached only when setup succeeded, so countServer is non-null here.
			r.setAccessControlAllowOrigin();
			CountServerServletHelper h = new CountServerServletHelper();
			h.fetchAndPrint(r);
		} catch (Exception ex) {
			// The error is recorded on the query first so the hook can read it. If the hook
			// declines, the exception is rethrown as a servlet exception.
			r.error = ex;
			if (this.handleException(ex, r, comms))
				return;
			super.throwServletException(ex);
		}
	}
	
	public static class GCURIPathParser {
		public void setPath(SolveDexActionComms comms, CountServerServletHelper.UriPathData result) {
			result.uriPath = getUriPath(comms);
		}
		
		/**
		 * The uri query parameter takes precedence over the request's path info. Subclasses can
		 * swap the parser through createGCURIPathParser.
		 */
		protected String getUriPath(SolveDexActionComms comms) {
			String uri = comms.getParameter("uri");
			return uri != null ? uri : comms.getPathInfo();
		}
	};
	
	protected GCURIPathParser createGCURIPathParser() {
		return new GCURIPathParser();
	}
	
	public enum CB_Params {
		cbf, cbf_field_stats, cbf_series_stats, cbf_orientation
	}

	public enum OP_Params {
		// Output Parameters
		f, p, callback
	}

	/**
	 * Order matters: the scalar options are read before parsePathAndParams, because asMap
	 * snapshots them into the parameter map used to build params.uri.
	 */
	private final void createParams(SolveDexActionComms comms,
			CountServerServletHelper.UriPathData params) {
		params.securityKey = getParameter(comms, GCFUriParams.uri_key);

		params.responseTD = getParameter(comms, GCFUriParams.uri_response_td);
		params.setDuration(getParameter(comms, GCFUriParams.uri_response_duration));
		params.setChannelAggregation(getParameter(comms, GCFUriParams.uri_response_ca));
		params.setResponseObservations(getParameter(comms, GCFUriParams.uri_response_vv));
		
		// Read directly with no header fallback, unlike the other options.
		params.countBooksFragment = comms.getParameter(CB_Params.cbf.name());
		
		// --------------------------------------------------------------------------
		params.setCBF(getParameter(comms, CB_Params.cbf_field_stats.name()),
		           getParameter(comms, CB_Params.cbf_series_stats.name()), 
		           getParameter(comms, CB_Params.cbf_orientation.name()));
		// --------------------------------------------------------------------------
		
        params.format = getParameter(comms, OP_Params.f.name()); // json, csv, tsv
        // Any exception from setPageOrFile is swallowed, leaving pageOrFile at whatever value it
        // held when the exception was thrown.
        try {
        	params.setPageOrFile(getParameter(comms, OP_Params.p.name())); // true, false
        } catch (Exception e) {
        	/* Ignore */
        }
        
        // Formats specified with callback should assume json
        params.callback = getParameter(comms, OP_Params.callback.name());
        // After these two steps format is never null: a callback without f becomes json, and
        // otherwise a missing f becomes the empty string.
        if (params.callback != null && params.format == null)
        	params.format = "json";
        if (params.format == null)
        	params.format = "";

		params.uri = GCFUriParser.parsePathAndParams(params.uriPath, params.asMap());
		// Properties are applied after parsing, so they do not pass through asMap.
		params.uri.setProperties(getParameter(comms, GCFUriParams.uri_response_properties));
	}
	
    private String getParameter(SolveDexActionComms comms, GCFUriParams param) {
    	return getParameter(comms, param.getID());
    }
    
    /**
     * A query parameter wins; otherwise the header named gcuri. plus the name is used, e.g. f
     * falls back to header gcuri.f.
     */
    private String getParameter(SolveDexActionComms comms, String name) {
    	String result = comms.getParameter(name);
    	if (result == null)
    		result = comms.getHeader("gcuri." + name);
    	return result;
    }
    

    /**
     * Per-request state: the parsed parameters, the first error, the CountServer built for this
     * request and the response adapter. The query is also passed to the getter as its progress
     * listener.
     */
    public static class CountServerQuery implements GCFUriGetListener {
		final CountServerServletHelper.UriPathData params = new CountServerServletHelper.UriPathData();
		Throwable error;
		
		private CountServer countServer; 
		
		public SimpleServletResponseImpl response;
		
		CountServerServlet.GCURIPathParser parser = null;
		
		public CountServerQuery(SolveDexActionComms comms) {
			response = new SimpleServletResponseImpl(comms);
		}
		
		public void setContentTypeAsJS() {
			response.setContentType("application/javascript");
		}
		
		// ----------------------------------------------------------

		public GCFUriGetter getGCFUriGetter() {
			return countServer;
		}
		
		public CountBooksFragmentGetter getCountBooksFragmentGetter() {
			return countServer;
		}
		
		public GCFUriGetListener getListener() {
			return this;
		}
		
		private void setAccessControlAllowOrigin() {
			// With no config there is no origin to send, so the header is left untouched.
			if (countServer.countServerConfig == null)
				return;
			String acao = countServer.countServerConfig.getAccessControlAllowOrigin();
			response.setAccessControlAllowOrigin(acao);
		}
		
		
		
		private void printErrorAsJSON() throws IOException {
			// Double quotes become single quotes and carriage returns become spaces so the message
			// stays inside the JSON string literal. A null message prints as "text": "null".
			String msg = error.getMessage();
			if (msg != null)
				msg = msg.replace('\"', '\'').replace('\r', ' ');
			response.getPrintWriter()
					.println(
							"{\"status\": \"error\", "
									+ "\"text\": \"" + msg + "\"}");
			response.getPrintWriter().flush();
		}
		
		/**
		 * Last level count, level ID and fraction reported by the getter through onStart and
		 * onProgress.
		 */
		private int listenerLevels;
		private int listenerLevelID;
		private double listenerFraction;

		@Override
		public void onStart(int levels) {
			listenerLevels = levels;
		}

		@Override
		public boolean onProgress(int levelID, double fraction) {
			this.listenerLevelID = levelID;
			this.listenerFraction = fraction;
			return true;
		}
	}

    /**
     * Opens the stream or writer from comms on first use and caches it, so repeated getPrintWriter
     * calls from the helper all write to the same writer.
     */
    public static class SimpleServletResponseImpl implements CountServerServletHelper.SimpleServletResponse {

    	protected final SolveDexActionComms comms;
    	
		public SimpleServletResponseImpl(SolveDexActionComms c) {
			this.comms = c;
		}
		
		private OutputStream os;
		private PrintWriter pw;
		
		@Override
		public OutputStream getOutputStream() throws IOException {
			if (os == null)
				os = comms.getOutputStream();
			return os;
		}

		@Override
		public PrintWriter getPrintWriter() throws IOException {
			if (pw == null) pw = comms.getWriter();
			return pw;
		}

		@Override
		public void setContentType(String mime) {
			comms.setContentType(mime);
		}

		@Override
		public void setFilename(String fileName) {
			comms.setFileDownload(fileName);
		}
		
		public void setAccessControlAllowOrigin(String acao) {
			comms.setAccessControlAllowOrigin(acao);
		}
    }
}
