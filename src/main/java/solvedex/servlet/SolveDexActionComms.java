package solvedex.servlet;

import solvedex.traffic.formats.RawFmtUtils;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.Part;
import jakarta.servlet.jsp.ErrorData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.Principal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A helper class which wraps the HttpServletResponse (response) and HttpServletRequest (request) into a single convenience class.
 *
 * It also handles automatic session creation various maintenance on the output object (which typically returns a JSON structure with
 * status, output and optional error).
 *
 */
public class SolveDexActionComms
{
	private final HttpServletRequest		request;
	private final HttpServletResponse		response;
	/**
	 * Split once at construction from the path info; see HttpRequestUtils.getPathParts.
	 */
	private final String		pathParts[];

	/** This is the Bearer token signature (if present, will be null if not) **/
	private String sso_code;

	public String getBearerToken()
	{
		return sso_code;
	}

	/**
	 * The token comes first from an Authorization "Bearer" header, then from the "token"
	 * parameter, and stays null if neither is present.
	 */
	public SolveDexActionComms(HttpServletRequest request, HttpServletResponse response)
	{
		this.response = response;
		this.request = request;
		this.pathParts = HttpRequestUtils.getPathParts(request);

		// Read in the bearer token (if the header has it)
		this.sso_code = HttpRequestUtils.getBearerToken(request);

		//--- IF FAILED, SEARCH FOR THE PARAMETER token
		if (sso_code==null)
		{
			// For a form-encoded POST this lookup makes the container parse the body, after which
			// the raw input stream may no longer be readable.
			sso_code = request.getParameter("token");
		}
	}

	/**
	 * Get the original URI to the page for information
	 */
	public String getRequestURI()
	{
		return request.getRequestURI();
	}

	/**
	 * This gets a header from the request
	 *
	 * @param name
	 * @return
	 */
	public String getHeader(String name)
	{
		return this.request.getHeader(name);
	}

	public void setContentType(String mime)
	{
		this.response.setContentType(mime);
	}

	/**
	 * If there is a path - for example when you call to action/do/something?whatever=five, this will be '/do/something'
	 *
	 * @return
	 */
	public String getPathInfo()
	{
		return this.request.getPathInfo();
	}

	public boolean hasSession()
	{
		return this.request.getSession(false) != null;
	}

	/**
	 * With startIfNotStarted false, a request without a session gets null and no session is
	 * created.
	 */
	public Object getSessionAttribute(boolean startIfNotStarted, final String ID)
	{
		HttpSession s = this.request.getSession(startIfNotStarted);
		if (s == null)
			return null;

		return s.getAttribute(ID);
	}

	public void invalidateSession()
	{
		HttpSession s = this.request.getSession(false);
		if (s != null)
			s.invalidate();
	}

	/**
	 * Set an object (location, user etc) in session
	 *
	 * @param startSessionIfRequired
	 * @param name
	 * @param value
	 * @return true if stored in session, false if it failed to store it in session (such as if startSessionIfRequired is false)
	 */
	public boolean setSessionAttribute(boolean startSessionIfRequired, String name, Object value)
	{
		// Returns false only when there is no session and startSessionIfRequired is false.
		HttpSession s = this.request.getSession(startSessionIfRequired);
		if (s != null)
		{
			s.setAttribute(name, value);
			return true;
		}
		return false;
	}

	/**
	 * Remove a session attribute
	 *
	 * @param name
	 */
	public void removeSessionAttribute(String name)
	{
		HttpSession session = this.request.getSession(false);
		if (session != null)
			session.removeAttribute(name);
	}

	/**
	 * Set the Access-Control-Allow-Origin header.
	 *
	 * @param acao the header value; if null, nothing is set
	 */
	public void setAccessControlAllowOrigin(String acao)
	{
		if (acao == null)
			return;
		HttpRequestUtils.setAccessControlAllowOrigin(response, acao);
	}

	/**
	 * Set the 'Access-Control-Allow-Origin: * ' header so that anyone can pass to it
	 */
	public void setAccessControlAllowOrigin()
	{
		HttpRequestUtils.setAccessControlAllowOrigin(response);
	}

	/**
	 * Get value from actionid parameter
	 *
	 * @return
	 */
	public String getActionID() { return request.getParameter("actionid"); }

	/**
	 * End your session
	 */
	public void endSession()
	{
		HttpSession s = this.request.getSession(false);
		if (s != null)
			s.invalidate();

	}

	public String getIPAddress()
	{
		return HttpRequestUtils.getIPAddress(this.request);
	}

	public String getUserAgent()
	{
		return HttpRequestUtils.getUserAgent(this.request);
	}

	public void setCookie(final String ckname, final String value)
	{
		// Only name and value are set, so path, age and flags are the container defaults; an
		// invalid cookie name throws IllegalArgumentException.
		Cookie c = new Cookie(ckname,value);
		this.response.addCookie(c);
	}

	/*********
	 * This will setup the file details for returning a file to the user (directly via stream) as an attachment.
	 *
	 * @param fileName
	 */
	public void setFileDownload(String fileName)
	{
		// A length of 0 means no Content-Length header is sent.
		HttpRequestUtils.setFileDownload(response, fileName, 0);
	}

	/*********
	 * This will setup the file details for returning a file to the user (directly via stream) as an attachment.
	 *
	 * @param fileName
	 * @param fileLength
	 * @param contentType
	 */
	public void setFileDownload(String fileName, long fileLength, String contentType)
	{
		HttpRequestUtils.setFileDownload(response, fileName, fileLength);
		if (contentType != null)
			response.setContentType(contentType);
	}

	public void forward(String toUrl) throws Exception
	{
		RequestDispatcher requestDispatcher = request.getRequestDispatcher(toUrl);
		requestDispatcher.forward(request, response);
	}

	public void include(String toUrl) throws Exception
	{
		RequestDispatcher requestDispatcher = request.getRequestDispatcher(toUrl);
		requestDispatcher.include(request, response);
	}

	public void setAttribute(String name, Object value)
	{
		this.request.setAttribute(name,  value);
	}

	public String getQueryString()
	{
		return this.request.getQueryString();
	}

	public Object getAttribute(String name)
	{
		return this.request.getAttribute(name);
	}

	/**
	 * Get the path parts. For example, a path info of /do/function
	 * will return a list with do (index 0) and function (1)
	 *
	 * @return
	 */
	public String[] getPathParts()
	{
		return this.pathParts;
	}

	public int getNumberOfParts() { return this.pathParts.length; }

	/**
	 * Gets a part of the action URI (ie. ...../action/part1/part2)
	 *
	 * @param index
	 * @return
	 */
	public String getPathPart(int index)
	{
		// An index past the end gives null; a negative index throws
		// ArrayIndexOutOfBoundsException.
		if (index < pathParts.length)
			return this.pathParts[index];
		else
			return null; // the default
	}

	public long getPathPartAsLong(int index)
	{
		// A missing part passes null, which Long.parseLong rejects with NumberFormatException.
		return Long.parseLong(getPathPart(index));
	}

	public int getPathPartAsInt(int index)
	{
		return Integer.parseInt(getPathPart(index));
	}

	/**
	 * Write a return message in JSON, or redirect to the _nexturl parameter if it is given
	 *
	 */
	public void writeReturnMessage(boolean successOrFailure, String message, Object otherData) throws IOException
	{
		String nextUrl = getParameter("_nexturl");
		// Redirects only to a same-site target; any other _nexturl is ignored and the JSON reply
		// is written.
		if (nextUrl != null && isSameSiteUrl(nextUrl))
		{
			//  The POST parameter "_nexturl" means we are
			// posting to another page
			response.sendRedirect(nextUrl);
			return;
		}
		writeReturnJSON(toReturnJSON(successOrFailure, message, otherData));
	}

	private boolean isSameSiteUrl(String url)
	{
		try
		{
			URI uri = new URI(url);
			// Without an authority, only scheme-less references pass: "/page" is accepted, while
			// "javascript:x" and "mailto:a" are not.
			if (uri.getRawAuthority() == null)
				return uri.getScheme() == null;

			// With an authority, the scheme must be absent, http or https, and the host must equal
			// this request's server name ignoring case; a protocol-relative "//host/x" passes only
			// when host is that name.
			String scheme = uri.getScheme();
			return (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
					&& request.getServerName().equalsIgnoreCase(uri.getHost());
		}
		catch (URISyntaxException ex)
		{
			return false;
		}
	}

	public void sendRedirect(String nextUrl) throws IOException
	{
		this.response.sendRedirect(nextUrl);
	}

	public void setStatus(int value)
	{
		this.response.setStatus(value);
	}

	public void writeReturnJSONError(Exception ex) throws IOException
	{
		// The result field carries the exception class name and the text field carries its
		// message.
		print(toReturnJSON(false, ex.getMessage(), ex.getClass().getName()));
	}

	public void writeReturnJSON(String jsonData) throws IOException
	{
		print(jsonData);
	}

	public void writeReturnJSON(InputStream in) throws IOException
	{
		// Decodes with the platform default charset and rewrites each line with println's line
		// separator; the stream is not closed here.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		// copy each line to the output
		String line;
		while ((line = br.readLine()) != null)
			println(line);

		getWriter().flush();
	}

	private String toJSONFriendlyValue(Object msg)
	{
		if (msg == null)
			return "null";

		// Numbers and booleans are written bare; everything else becomes a quoted string.
		if (msg instanceof Number || msg instanceof Boolean)
		{
			return msg.toString();
		}


		StringBuilder jsonData = new StringBuilder();
		jsonData.append('"');
		// Backslashes are escaped first so later escapes are not doubled; double quotes and
		// newlines become spaces, and tabs and carriage returns become \t and \r.
		jsonData.append(msg.toString().replace("\\", "\\\\").replace('"', ' ').replace('\n', ' ').replace("\t", "\\t").replace("\r", "\\r"));
		jsonData.append('"');
		return jsonData.toString();
	}

	private String toReturnJSON(boolean actionstatus, String textMsg, Object resultMsg)
	{
		// Example: (true, "ok", 5) gives {"actionstatus": true, "text": "ok", "result": 5}.
		StringBuilder jsonData = new StringBuilder("{\"actionstatus\": ");

		jsonData.append(actionstatus);
		jsonData.append(", \"text\": ");
		jsonData.append(toJSONFriendlyValue(textMsg));
		jsonData.append(", \"result\": ");
		jsonData.append(toJSONFriendlyValue(resultMsg));
		jsonData.append('}');

		return jsonData.toString();
	}

	public final void catchException(Exception ex) throws IOException
	{
		// sendError throws IllegalStateException if the response is already committed.
		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
	}

	public void println(String msg) throws IOException
	{
		// Flushing after every write commits the response on the first one, so status and headers
		// must be set before printing.
		getWriter().println(msg);
		getWriter().flush();
	}

	protected void print(String msg) throws IOException
	{
		getWriter().print(msg);
		getWriter().flush();
	}

	/**
	 * check if parameter has a value that is not nothing or not null
	 *
	 * @param param
	 * @return
	 */
	public boolean hasParameter(String param)
	{
		String value = getParameter(param);
		if (value == null)
			return false;

		// A value of only whitespace counts as absent.
		return value.trim().length() > 0;
	}

	public Map<String, String[]> getParameterMap()
	{
		return this.request.getParameterMap();
	}

	/**
	 * Returns parameter from the request
	 *
	 * @param param
	 * @return
	 */
	public String getParameter(String param)
	{
		return request.getParameter(param);
	}

	/**
	 * Returns parameter from the request, or defaultValue if it is missing
	 *
	 * @param param
	 * @return
	 */
	public String getParameter(String param, String defaultValue)
	{
		String result = getParameter(param);
		return result != null ? result : defaultValue;
	}

	/**
	 * get long expecting thrown error if it does not work
	 *
	 * @param param
	 * @return
	 */
	public long getParameterAsLong(String param)
	{
		return Long.parseLong(getParameter(param));
	}

	public long getParameterAsLong(String param, long defaultValue)
	{
		// Any failure, including a missing parameter, returns defaultValue.
		try
		{
			return Long.parseLong(getParameter(param));
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	public int getParameterAsInt(String param)
	{
		// Parsed as a double and then truncated toward zero, so "2.9" gives 2 and "-2.9" gives -2;
		// out-of-range values clamp to the int limits. A missing parameter throws
		// NullPointerException.
		return (int) (getParameterAsDouble(param));
	}

	public int getParameterAsInt(String param, int defaultValue)
	{
		try
		{
			return getParameterAsInt(param);
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	public double getParameterAsDouble(String param)
	{
		return Double.parseDouble(getParameter(param));
	}

	public double getParameterAsDouble(String param, double defaultValue)
	{
		try
		{
			return getParameterAsDouble(param);
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	public boolean getParameterAsBoolean(String param)
	{
		// Only "true", in any case, gives true; a missing parameter throws NullPointerException.
		return Boolean.parseBoolean(getParameter(param).toString());
	}

	public boolean getParameterAsBoolean(String param, boolean defaultValue)
	{
		try
		{
			return getParameterAsBoolean(param);
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	public long getParameterAsDateTime(String param) throws ParseException
	{
		// Returns epoch milliseconds.
		return RawFmtUtils.ISO8601().parse(getParameter(param)).getTime();
	}


	public Iterable<String> getParametersStartingWith(String name)
	{
		ArrayList<String> result = new ArrayList<>();

		Enumeration<String> params = this.request.getParameterNames();
		while (params.hasMoreElements())
		{
			String pName = params.nextElement();
			// The prefix match is case-sensitive; an empty prefix returns every parameter name.
			if (pName.startsWith(name))
			{
				result.add(pName);
			}
		}
		return result;
	}

	//--------------------------------------------------------------------------------------------------------------------
	// FILE HANDLING
	//--------------------------------------------------------------------------------------------------------------------


	private final HashMap<String, File> files = new HashMap<>();

	/**
	 * Files enter this map only through setFile; nothing here fills it from the request.
	 */
	public void setFile(String param, File f)
	{
		this.files.put(param, f);
	}

	public File getFile(String param)
	{
		return this.files.get(param);
	}

	public Set<Map.Entry<String, File>> getFiles()
	{
		return this.files.entrySet();
	}

	public String nullify(String value)
	{
		if (value == null)
			return null;
		if (value.length() == 0)
			return null;

		return value;
	}

	public Principal getUserPrincipal()
	{
		return request.getUserPrincipal();
	}

	// /////////////////////////////////////////////////////////////
	// This section deals with writing out the data.
	private PrintWriter pw = null;

	public PrintWriter getWriter() throws IOException
	{
		// Cached so every print uses one writer. If getOutputStream was called first, the writer
		// wraps that stream, because the servlet API throws IllegalStateException on getWriter
		// after getOutputStream.
		if (pw != null)
			return pw;
		if (out != null)
		{
			pw = new PrintWriter(out);
		}
		else
		{
			pw = response.getWriter();
		}
		return pw;
	}


	private OutputStream out = null;

	public OutputStream getOutputStream() throws IOException
	{
		if (out != null)
			return out;

		// Calling this after getWriter has taken the response writer throws IllegalStateException.
		out = response.getOutputStream();
		return out;
	}

	// This section deals with writing out the data.
	// ///////////////////////////////////////////////////////////////


	// ///////////////////////////////////////////////////////////////
	// This section deals debugging
	public void debugParams(PrintStream out)
	{
		for (Map.Entry<String, String[]> p : this.request.getParameterMap()
				.entrySet())
		{
			// Prints only the first value of a repeated parameter.
			out.println(p.getKey() + " = " + p.getValue()[0]);
		}
	}

	// This section deals debugging
	// ///////////////////////////////////////////////////////////////


	public PartWrapper getPart(final String name) throws Exception
	{
		Part p = this.request.getPart(name);
		// Null when the request has no part with this name.
		return p != null ? new PartWrapper(p) : null;
	}

	public static class PartWrapper
	{
		private Part p;

		private PartWrapper(Part part)
		{
			this.p = part;
		}

		public long getSize()
		{
			return this.p.getSize();
		}

		public String getSubmittedFileName()
		{
			return HttpRequestUtils.getSubmittedFileName(this.p);
		}

		public InputStream getInputStream() throws IOException
		{
			return this.p.getInputStream();
		}

		public void delete() throws IOException
		{
			this.p.delete();
		}

		public String getName()
		{
			return this.p.getName();
		}
	}

	public static ErrorDataWrapper getErrorData(ErrorData errorData)
	{
		// Returns null for null input rather than a wrapper.
		if (errorData==null)
			return null;
		return new ErrorDataWrapper(errorData);
	}

	public static class ErrorDataWrapper
	{
		private final ErrorData errorData;

		public ErrorDataWrapper(ErrorData errorData)
		{
			this.errorData = errorData;
		}

		public int getStatusCode()
		{
			return this.errorData.getStatusCode();
		}

		public Throwable getThrowable()
		{
			return this.errorData.getThrowable();
		}

		public String getRequestURI()
		{
			return this.errorData.getRequestURI();
		}

		public String getServletName()
		{
			return this.errorData.getServletName();
		}
	}
}
