package solvedex.servlet;

import solvedex.traffic.formats.RawFmtUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class HttpRequestUtils
{
	private static final String Authorization = "Authorization";

	/**
	 * This will setup the file details for returning a file to the user (directly via stream) as an attachment.
	 *
	 * @param response
	 * @param f
	 */
	public static void setFileDownload(HttpServletResponse response, File f)
	{
		// The length is read from disk at call time; a missing file reports 0, so no
		// Content-Length is set.
		setFileDownload(response, f.getName(), f.length());
	}

	/**
	 * This will setup the file details for returning a file to the user (directly via stream) as an attachment.
	 *
	 * @param response
	 * @param fileName
	 * @param length
	 */
	public static void setFileDownload(HttpServletResponse response, String fileName, long length)
	{
		// A null name sends no Content-Disposition header; otherwise the name is placed between
		// the quotes as given.
		if (fileName != null)
		{
			StringBuilder contentDisp = new StringBuilder("attachment; filename=\"");
			contentDisp.append(fileName);
			contentDisp.append('"');
			response.setHeader("Content-Disposition", contentDisp.toString());
		}

		// With a zero or negative length, Content-Length is left to the container.
		if (length > 0)
			response.setContentLength((int) length);
	}

	/**
	 * Treats an empty string like null, so blank headers fall through to the next source.
	 */
	private static String nullify(String value)
	{
		if (value == null)
			return null;
		if (value.length() == 0)
			return null;

		return value;
	}

	/**
	 * Set the Access-Control-Allow-Origin header
	 *
	 * @param response
	 * @param value
	 */
	public static void setAccessControlAllowOrigin(final HttpServletResponse response, final String value)
	{
		if (value != null)
		{
			response.setHeader("Access-Control-Allow-Origin", value);
		}
	}


	/**
	 * Set the Access-Control-Allow-Origin header to *
	 *
	 * @param response
	 */
	public static void setAccessControlAllowOrigin(final HttpServletResponse response)
	{
		setAccessControlAllowOrigin(response, "*");

	}

	public static String[] getPathParts(HttpServletRequest request)
	{
		// Example: "/do/function/" loses its trailing slash, then its leading one, and splits into
		// ["do", "function"]; no path info gives an empty array.
		String pathInfo = nullify(request.getPathInfo());
		if (pathInfo == null)
			return new String[0];

		if (pathInfo.endsWith("/"))
			pathInfo = pathInfo.substring(0, pathInfo.length() - 1);

		// ALWAYS REMOVE THE '/' PREFIX
		if (pathInfo.length() > 0)
			pathInfo = pathInfo.substring(1);

		return RawFmtUtils.split(pathInfo, '/');
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// NOTE: You can be using a header at the server or the client
	// ////////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Set the header to be a Basic Authorization request
	 *
	 * @param headerParams The header map to have the Authorization added to
	 * @param username
	 * @param pw
	 */
	public static void setBasicAuthorization(Map headerParams, String username, String pw)
	{
		// Example: "user" and "pw" give "Basic dXNlcjpwdw=="; a null username or password is
		// encoded as the text "null".
		headerParams.put(Authorization, "Basic " + Base64.getEncoder().encodeToString((username + ":" + pw).getBytes(StandardCharsets.UTF_8)));
	}

	public static void setBearerToken(Map headerParams, String value)
	{
		headerParams.put(Authorization, "Bearer " + value);
	}

	/**
	 * @param request
	 * @param value
	 */
	public static void setBearerToken(URLConnection request, String value)
	{
		if (value != null)
		{
			request.setRequestProperty(Authorization, "Bearer " + value);
		}
	}

	/**
	 * @param request
	 * @param value
	 */
	public static void setBotToken(URLConnection request, String value)
	{
		if (value != null)
		{
			request.setRequestProperty(Authorization, "Bot " + value);
		}
	}

	/**
	 * Get the Bearer token from Authorization header... (eg Authorization:Bearer <token>)
	 *
	 * @param request
	 * @return
	 */
	public static String getBearerToken(HttpServletRequest request)
	{
		return getAuthToken(request, "Bearer");
	}

	public static String getBotToken(HttpServletRequest request)
	{
		return getAuthToken(request, "Bot");
	}


	/**
	 * Load the token from the request
	 *
	 * @param request
	 * @param name
	 * @return
	 */
	public static String getAuthToken(HttpServletRequest request, String name)
	{
		// The scheme match ignores case and needs a following space, so "bearer abc" matches
		// "Bearer" but "Bearerabc" does not.
		String lwrcaseCompare = name.toLowerCase() + " ";
		String authType = request.getHeader(Authorization);

		if (authType != null && authType.toLowerCase().startsWith(lwrcaseCompare))
		{
			// Returns the second space-separated word, e.g. "abc" from "Bearer abc"; null when
			// there is no second word.
			String[] auth = authType.split(" ");
			return auth.length > 1 ? auth[1] : null;
		}

		// Falls back to the auth type the container reports when the header prefix did not match.
		authType = request.getAuthType();
		if (authType != null && authType.equalsIgnoreCase(name))
		{
			String[] auth = request.getHeader(Authorization).split(" ");
			return auth.length > 1 ? auth[1] : null;
		}

		return null;
	}

	/**
	 * Get the User agent Request string
	 *
	 * @return
	 */
	public static String getUserAgent(HttpServletRequest request)
	{
		return request.getHeader("User-Agent");
	}

	/**
	 * Set the User agent Request string
	 */
	public static void setUserAgent(URLConnection request, String value)
	{
		if (value != null)
		{
			request.setRequestProperty("User-Agent", value);
		}
	}

	/**
	 * Get the IP address of the client.
	 *
	 * @return
	 */
	public static String getIPAddress(HttpServletRequest request)
	{
		// Order: the "ipaddress" header, then the whole X-FORWARDED-FOR value (which may list
		// several addresses), then the remote address of the connection.
		String result = nullify(request.getHeader("ipaddress"));
		if (result == null)
			result = nullify(request.getHeader("X-FORWARDED-FOR"));

		if (result == null)
		{
			return request.getRemoteAddr();
		}
		return result;
	}

	public static String getSubmittedFileName(Part multipart)
	{
		String result = null;
		// Only the first Content-Disposition header with a quoted filename is used; null when none
		// has one.
		for (String h : multipart.getHeaderNames())
		{
			if (!h.equalsIgnoreCase("content-disposition"))
				continue;

			String value = multipart.getHeader(h);
			String seek = "filename=\"";

			int pos1 = value.indexOf(seek);
			if (pos1 <= -1)
				continue;

			pos1 += seek.length();
			int pos2 = value.indexOf('"', pos1);

			if (pos2 <= -1)
				continue;

			result = value.substring(pos1, pos2);

			// if it contains a file separator, we'll clear it out
			int pos3 = result.lastIndexOf('\\');
			// Keeps what follows the last backslash, so "C:\docs\a.txt" becomes "a.txt"; forward
			// slashes are left in place.
			if (pos3 > -1)
				result = result.substring(pos3 + 1);

			break;
		}

		return result;
	}

	public static String getSubmittedFileName(HttpURLConnection urlConn)
	{
		return getSubmittedFileName(urlConn.getHeaderField("Content-Disposition"));
	}

	private static String getSubmittedFileName(String raw)
	{
		if (raw == null)
			return null;

		// Takes everything after the first '='. For example, attachment; filename="a/b.txt"
		// becomes a+b.txt once quotes turn to spaces, slashes turn to '+' and the ends are
		// trimmed.
		int eq = raw.indexOf("=");
		if (eq == -1)
			return null;

		return raw.substring(eq + 1).replace('"', ' ').replace('\\', ' ').replace('/', '+').trim();
	}

	/**
	 * This header exists when you call your bot - it contains a 64-unsigned hex bytes, it is part of the signature_timestamp
	 *
	 * @return
	 */
	public static String getXSignature_Ed25519(HttpServletRequest req)
	{
		return req.getHeader("X-Signature-Ed25519");
	}

	/**
	 * This is the raw timestamp for the signed message (ie. should equal to what is uTimestamp + hex body, such as 1600198602779745411{"application_id":"<application_id>","attachment_size_l...)
	 *
	 * @param req
	 * @return
	 */
	public static String getXSignature_Timestamp(HttpServletRequest req)
	{
		return req.getHeader("X-Signature-Timestamp");
	}

	/**
	 * Get the first 19 characters from the raw timestamp and parse them as a date time. This is for call back discord messages
	 *
	 * @param req
	 * @return
	 */
	public static long getXSignature_Timestamp_AsLong(HttpServletRequest req)
	{
		// Returns 0 when the header is absent; a value shorter than 19 characters makes substring
		// throw StringIndexOutOfBoundsException.
		String ts = getXSignature_Timestamp(req);
		if (ts == null)
			return 0;

		// firsts 19 chars only..
		return RawFmtUtils.parseUniversalDateTime23(ts.substring(0, 19));
	}

	/**
	 * Test if the URL exists by accessing JUST the header of the URI
	 *
	 * @param urlPath
	 * @return
	 * @throws Exception
	 */
	public static boolean exists(String urlPath) throws Exception
	{
		return exists(URI.create(urlPath));
	}

	/**
	 * Obtain the header and determine if the HTTP status message is 200 (OK) when it attempts to read the header code
	 *
	 * @param uri
	 * @return
	 * @throws Exception
	 */
	public static boolean exists(URI uri) throws Exception
	{
		 URL url = uri.toURL();
	     HttpURLConnection	huc	= (HttpURLConnection) url.openConnection();
	     // HEAD fetches only the status and headers; HttpURLConnection follows redirects by
	     // default, so the final target's code is the one checked.
	     huc.setRequestMethod("HEAD");
	     int responseCode = huc.getResponseCode();
	     // Only 200 counts; other success codes such as 204 return false.
	     return HttpURLConnection.HTTP_OK == responseCode; // not 200 means it failed
	}

	/**
	 * Get the body of the content request
	 *
	 * @param request
	 * @return
	 * @throws IOException
	 */
	public static String getBodyAsString( HttpServletRequest request) throws IOException
	{
		// Reads the whole body into memory and decodes it as UTF-8 whatever charset the request
		// declares; closing the stream means the body can be read only once.
		try (InputStream inputStream = request.getInputStream())
		{
		    byte[] rawBytes = inputStream.readAllBytes();

		    return new String(rawBytes, StandardCharsets.UTF_8);
		}
	}
}
