/*
 * Fetches web resources over HTTP(S) with HttpURLConnection: GET requests for downloads and POST
 * requests with form-encoded or JSON bodies. The two instance paths, openConnectionGet and doPost,
 * choose a direct or proxied connection from the shared ProxyConfiguration, apply the user agent
 * and authorization held in options, attach cookies, and return the connected HttpURLConnection
 * for the caller to read. openConnectionGet also checks the status code, handles a redirect by
 * reopening with automatic following turned on, and turns other non-200 codes into
 * InvalidResponse. The static GET and postJSONPayload methods ignore the proxy and options
 * entirely.
 */
package solvedex.gcfuri.drivers;

import com.vaultagemedia.apputils.Base64EncoderDecoder;
import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.ProxyConfiguration;

import solvedex.servlet.HttpRequestUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SimpleWebPageLoader {

	/**
	 * Per-loader request settings that the connection methods read on every call; a null field
	 * means that header is left out.
	 */
	public class SimpleWebPageLoaderOptions {
		public String addUserAgent=null;
		public String addAuthorization;

		/**
		 * Builds the value as application/version, e.g. ("App","2") gives App/2 and a null version
		 * gives just App; a null application keeps the previous value.
		 */
		public void setUserAgent(String application,String version) {
			if (application==null)
				return;
			addUserAgent=application+ (version!=null? "/"+version:"");
		}

		public void setUserAgentIsLikeGoogleChrome() {
			setUserAgent("Mozilla","5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.102 Safari/537.36");
		}
		public void setAuthorization(String value) {
			addAuthorization=value;
		}
		/**
		 * Stores the whole header value, so this and setAuthorization overwrite each other.
		 */
		public void setAuthorizationBearer(String value) {
			addAuthorization="Bearer "+value;
		}

		/**
		 * Sent as Cookie headers by openConnectionGet only; doPost uses the cookies passed to it
		 * instead.
		 */
		public final Properties cookies = new Properties();
	}

	
	/**
	 * Wraps downloadFile as a (url, extension) function so callers need not handle checked
	 * exceptions; a failure returns null and is kept in lastError.
	 */
	public BiFunction<String,String, File> newFileGetter(File tempDir,int timeoutSecs)
	{
		return new DownloadFileFunction(this,tempDir,timeoutSecs);
	}
	
	static class DownloadFileFunction implements BiFunction<String, String, File>
	{
		private final File dir;
		private final SimpleWebPageLoader owner;
		/**
		 * Set on each failed apply and not cleared by a later success, so it is meaningful only
		 * right after a null result.
		 */
		public Throwable lastError;
		public final int timeoutSecs;

		
		DownloadFileFunction(SimpleWebPageLoader owner,File tempDir,int timeoutSecs)
		{
			this.owner=owner;
			this.dir=tempDir;
			this.timeoutSecs=timeoutSecs;
		}
		
		@Override
		public File apply(String url, String ext) {
			try {
				return owner.downloadFile(url,dir,timeoutSecs,ext);
			}catch(Exception e)
			{
				lastError=e;
			}
			return null;
		}
		
	}

	/**
	 * Writes a POST body to the connection's output stream; doPost calls it once, before connect.
	 */
	interface PostContent {
		public void writeBytes(OutputStream out) throws Exception;
	}


	private static long uniqueID = System.currentTimeMillis();
	public synchronized long nextID() {
		uniqueID+=1;
		return uniqueID;
	}

	/**
	 * setProxy and getProxy go through copyFrom instead of replacing this instance, so this field
	 * stays the one every connection reads.
	 */
	private final ProxyConfiguration proxy = new ProxyConfiguration();
	public final SimpleWebPageLoaderOptions options = new SimpleWebPageLoaderOptions();



	public void setProxy(ProxyConfiguration p) {
		proxy.copyFrom(p);
	}
	public ProxyConfiguration getProxy() {
		ProxyConfiguration result=new ProxyConfiguration();
		result.copyFrom(proxy);
		return result;
	}
	
	
	
	public boolean download(String url,File saveToFilename) throws Exception {
		 // Uses five seconds for both the connect and the read timeout.
		 return download(url,saveToFilename,5);
	}
	/**
	 * The same value serves as both timeouts; non-200 responses throw from openConnectionGet, so
	 * only a 200 body is copied. An empty body counts as failure: the empty file is deleted and
	 * false returned.
	 */
	public boolean download(String url,File saveToFilename, int seconds) throws Exception {

		HttpURLConnection urlConn= openConnectionGet(url, seconds, seconds, false);


		InputStream 	in=  urlConn.getInputStream();

		CopyUtils.copy(in, saveToFilename);


		if (saveToFilename.length()==0)
		{
			saveToFilename.delete();
			return false;
		}

		return true;
	}


	public File downloadFile(String url,File saveToDir, int timeoutSecs) throws Exception {
		return downloadFile(url,saveToDir,timeoutSecs,null);
	}
	/**
	 * Names the file from the response via HttpRequestUtils.getSubmittedFileName and writes it
	 * into saveToDir; with no name but an extension such as "pdf", File.createTempFile makes
	 * temp_<random>.pdf there. With neither, null is returned and the body is not read.
	 */
	public File downloadFile(String url,File saveToDir, int timeoutSecs,String createTempFileExt) throws Exception {

		HttpURLConnection urlConn= openConnectionGet(url, timeoutSecs, timeoutSecs, false);


		File result=null;

		String fileName=	HttpRequestUtils.getSubmittedFileName(urlConn);
		if (fileName==null)
		{
			if (createTempFileExt!=null)
				result=File.createTempFile("temp_","."+createTempFileExt,saveToDir);
		}else
			result = new File(saveToDir,fileName);

		if (result==null)
			return null;

		InputStream 	in=  urlConn.getInputStream();
		try {
			CopyUtils.copy(in, result);
		}
		finally {
			// Closed in finally so a failed copy still releases the stream.
			in.close();
		}
		return result;
	}


	/**
	 * Sends the payload as application/json and returns the body as lines; no status check comes
	 * first, so an error status surfaces as the IOException from getInputStream.
	 */
	public List<String> postJSON(String endpoint,String payload, int readTimeoutSecs,int connectTimeoutSecs) throws Exception {

		HttpURLConnection conn= doPost(endpoint, new PostStringContent(payload), null,"application/json",null, readTimeoutSecs, connectTimeoutSecs) ;

		return CopyUtils.loadStrings(conn.getInputStream());
	}

	/**
	 * Each key and each value is passed through a GCURLEncoder before joining.
	 */
	private PostContent newPostParamContent(Properties params) {
		return new PostParamContent(params,new GCURLEncoder());
	}
	public List<String> simplePost(String endpoint,Properties params,Properties cookies, int readTimeoutSecs,int connectTimeoutSecs) throws Exception {

			HttpURLConnection conn= doPost(endpoint, newPostParamContent(params), null,"application/x-www-form-urlencoded",cookies, readTimeoutSecs, connectTimeoutSecs) ;

			return CopyUtils.loadStrings(conn.getInputStream());
	}


	/**
	 * Returns the raw response stream, which the caller must close.
	 */
	public InputStream simplePost(String endpoint,Properties params,Map<String,String> headerParams,Properties cookies, int readTimeoutSecs,int connectTimeoutSecs) throws Exception {

		HttpURLConnection conn= doPost(endpoint, newPostParamContent(params), headerParams,"application/x-www-form-urlencoded",cookies, readTimeoutSecs, connectTimeoutSecs) ;

		return conn.getInputStream();
	}
	
	/**
	 * Returns the connection so the caller can read status and headers before the body.
	 */
	public HttpURLConnection  postConnection(String endpoint,Properties params,Map<String,String> headerParams,Properties cookies, int readTimeoutSecs,int connectTimeoutSecs) throws Exception {

		HttpURLConnection conn= doPost(endpoint, newPostParamContent(params), headerParams,"application/x-www-form-urlencoded",cookies, readTimeoutSecs, connectTimeoutSecs) ;

		return conn;
	}

	/**
	 * With no user name the request is only routed through host and port; for url_authority and
	 * basic, the string from toAuthenticationSection is Base64-encoded and sent as a Basic
	 * Proxy-Authorization header.
	 */
	private HttpURLConnection openProxyConnection(URL url) throws IOException {
		InetSocketAddress addr=null;


		if (!this.proxy.hasUserName()) { // if there is no user account - use the simpler method
			addr = new InetSocketAddress(this.proxy.hostName,this.proxy.getPort());
			Proxy proxy=new Proxy(Proxy.Type.HTTP,addr);
			return (HttpURLConnection) url.openConnection(proxy);

		}else
			if (this.proxy.authMethod==ProxyConfiguration.AuthenticationMethod.url_authority) {
				String authorityPart=this.proxy.toAuthenticationSection();
				String b64Authority = new String(new Base64EncoderDecoder().encode(authorityPart.getBytes()));

				addr = new InetSocketAddress(this.proxy.hostName,this.proxy.getPort());
				Proxy proxy=new Proxy(Proxy.Type.HTTP,addr);
				HttpURLConnection result= (HttpURLConnection) url.openConnection(proxy);
				result.setRequestProperty("Proxy-Authorization","Basic "+b64Authority);
				return result;
			}else
				if (this.proxy.authMethod==ProxyConfiguration.AuthenticationMethod.basic) {
					String un_pw=this.proxy.toAuthenticationSection();
					Base64EncoderDecoder b64=new Base64EncoderDecoder();
					String b64Encoded = new String(b64.encode(un_pw.getBytes()));

					addr = new InetSocketAddress(this.proxy.hostName,this.proxy.getPort());
					Proxy proxy=new Proxy(Proxy.Type.HTTP,addr);
					HttpURLConnection result= (HttpURLConnection) url.openConnection(proxy);
					result.setRequestProperty("Proxy-Authorization","Basic "+b64Encoded);
					return result;
				}else {
					Proxy proxy=new Proxy(Proxy.Type.HTTP,addr);
					return (HttpURLConnection) url.openConnection(proxy);
				}

	}

	private HttpURLConnection doPost(String endPoint,PostContent content,
			Map<String,String> headerParams,
			String encType
			 ,Properties cookies,
			 int readTimeoutSecs,int connectTimeoutSecs) throws Exception
	{
		String url_safe=endPoint.replace(' ','+');

		URL url = new URL(url_safe);
		
		HttpURLConnection urlConn=null;
		if (proxy.isActive()) {
			urlConn = openProxyConnection(url);

		}else
			 urlConn = (HttpURLConnection) url.openConnection();

	  
		// Seconds are converted to milliseconds; 0 means no timeout for HttpURLConnection.
		urlConn.setReadTimeout(readTimeoutSecs*1000);
		urlConn.setConnectTimeout(connectTimeoutSecs*1000);
		urlConn.setRequestMethod("POST");
		urlConn.setUseCaches(false);
		urlConn.setDoInput(true);
		
		// Cookies are added while the following headers are set, so a same-named entry in
		// headerParams replaces Content-Type, User-Agent or Authorization.
		addCookies(cookies, urlConn);
		urlConn.setRequestProperty("Content-Type",encType); 

		if (options.addUserAgent!=null) 
			urlConn.setRequestProperty ( "User-Agent",options.addUserAgent);
		if (options.addAuthorization!=null)
			urlConn.setRequestProperty ( "Authorization",options.addAuthorization);

		
		if (headerParams!=null)
		{
			 for (String key :headerParams.keySet())
			 {	 	
				 urlConn.setRequestProperty(key,headerParams.get(key)); 			 	
			 }
		}

		
		if (content!=null) {
	
			
			// setDoOutput must come before getOutputStream, which also opens the connection; with
			// null content no body is sent.
			urlConn.setDoOutput(true);
			content.writeBytes( urlConn.getOutputStream());
		}

		
		// Opens the connection when there was no body; after getOutputStream it has no further
		// effect.
		urlConn.connect();

		return urlConn;
	}
	

	/**
	 * Each property becomes its own Cookie header; HttpCookie.toString may quote the value, so
	 * quotes are stripped, e.g. name sid and value abc give sid=abc.
	 */
	private void addCookies(Properties cookies, HttpURLConnection urlConn) {
		if (cookies==null)
			return;
	
		Enumeration<?> ckpropNames = cookies.propertyNames();
		while (ckpropNames.hasMoreElements())
		{
			Object cn=ckpropNames.nextElement();
			String cv=cookies.getProperty( cn.toString());
			HttpCookie ck=new HttpCookie(cn.toString(),cv);
			String cValue=ck.toString().replace("\"","");
			urlConn.addRequestProperty("Cookie",cValue);
		}		
	}

	public HttpURLConnection openConnectionGet(String address, int readTimeoutSecs,int connectTimeoutSecs,boolean shouldAutoFollowRedirect) throws Exception {
	
		int response;

		String url_safe=address.replace(' ','+');

		URL url = new URL(url_safe);
		
		HttpURLConnection urlConn=null;
		
		if (proxy.isActive()) {
			urlConn = openProxyConnection(url);
		}else
			urlConn = (HttpURLConnection) url.openConnection();

		
		
		
	  // Sets HTTPS connections to the JVM-wide default hostname verifier and socket factory as
	  // they are at the time of the call.
	  if (urlConn instanceof HttpsURLConnection)
	  {
		  HttpsURLConnection httpsConn=(HttpsURLConnection) urlConn;
		  httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
		  httpsConn.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
	  }
		
		if (options.addUserAgent!=null) 
			urlConn.setRequestProperty ( "User-Agent",options.addUserAgent);
		if (options.addAuthorization!=null)
			urlConn.setRequestProperty ( "Authorization",options.addAuthorization);


		
		urlConn.setReadTimeout(readTimeoutSecs*1000);
		urlConn.setConnectTimeout(connectTimeoutSecs*1000);
		urlConn.setRequestMethod("GET");
		urlConn.setUseCaches(false);
		 urlConn.setDoOutput(true);
		 // With false, 301 and 302 reach the check below; the recursive call passes true so later
		 // hops are left to HttpURLConnection itself.
		 urlConn.setInstanceFollowRedirects(shouldAutoFollowRedirect);

		addCookies(options.cookies, urlConn);
		Exception connEx=null;
		// A connect failure is held rather than thrown here; getResponseCode below reports it if
		// the connection still cannot be made.
		try {
			urlConn.connect();
		}catch(Exception ex)
		{
			connEx=ex;
		}


			response = urlConn.getResponseCode();

			if (response == HttpURLConnection.HTTP_MOVED_TEMP || response == HttpURLConnection.HTTP_MOVED_PERM	)
			{
				if (!shouldAutoFollowRedirect) // handle manually
				{
					String redirTo = urlConn.getHeaderField("Location");
						if (redirTo!=null)
						{
							if (!redirTo.startsWith("http"))
							{
								redirTo= url.getProtocol()+"://"+ url.getHost()+(url.getPort()>0? ":"+Integer.toString(url.getPort()):"")+redirTo;
							}
							return openConnectionGet(redirTo, readTimeoutSecs, connectTimeoutSecs, true);
							
						}
						
				}
			}else 
				if (response==HttpURLConnection.HTTP_UNAUTHORIZED)
				{
					// For 401 and 407 the server's challenge header and status message form the
					// exception message, and neither body is read.
					throw new InvalidResponse(response,null,null,urlConn.getHeaderField("WWW-Authenticate") +" - "+urlConn.getResponseMessage(),url_safe);
				}else
					if (response==HttpURLConnection.HTTP_PROXY_AUTH)
					{
						throw new InvalidResponse(response,null,null,urlConn.getHeaderField("Proxy-Authenticate") +" - "+urlConn.getResponseMessage(),url_safe);
					}else
					if (response != HttpURLConnection.HTTP_OK) {

						
						urlConn.getResponseMessage();
						String msgOut=null;
						String msgErr=null;
						
						// Both the error stream and the normal stream are read, each failure
						// ignored, so whichever one the server filled is kept.
						try {
	
							msgErr=CopyUtils.copyToUTF8String(urlConn.getErrorStream());

						}catch(Exception ex)
						{
							
						}
						try {
							msgOut=CopyUtils.copyToUTF8String(urlConn.getInputStream());
							
						}catch(Exception ex)
						{
							
						}
						// The error body is interpreted first and the normal body only if that
						// gives null; the result becomes the exception message.
						InterpretCommonErrors interpretError = new InterpretCommonErrors();
							
							String interpreted=null;

							interpreted= interpretError.apply(msgErr);

							if (interpreted==null)
								interpreted=interpretError.apply(msgOut);

							throw new InvalidResponse(response,msgOut,msgErr,interpreted,url_safe);

					}
			
			
			
		

		// Reached for 200, and for 301 or 302 when redirects were already automatic or no Location
		// header came back.
		return urlConn;
	}

	static class PostParamContent implements PostContent {
		private final Properties params;
		private final UnaryOperator<String> enc;

		public PostParamContent(Properties params,UnaryOperator<String> enc)
		{
			this.params=params;
			this.enc=enc;
		}
		@Override
		public void writeBytes(OutputStream out) throws Exception  {
			String content = getAddressParamsAsString();
			if (content.length()<=0)
				return;
			DataOutputStream printout = new DataOutputStream (out);
			try {
				printout.writeBytes(content);
				printout.flush();
			}finally {
				printout.close();
			}

		}

		/**
		 * Joins pairs as key=value with '&' between them, e.g. two entries give k1=v1&k2=v2 after
		 * encoding; order follows the Properties iteration, and a key or value that is not a
		 * String fails the cast.
		 */
		private String getAddressParamsAsString() {
			StringBuilder result=new StringBuilder();

			Iterator<Map.Entry<Object, Object>> it = params.entrySet().iterator();

			int countParams=0;
			while (it.hasNext())
			{
				Map.Entry<Object, Object>  next = it.next();
				if (countParams>0)
					result.append('&');

				String encodedKey = enc.apply((String)next.getKey());
				String encodedValue =enc.apply((String)next.getValue());

				result.append(encodedKey);
				result.append('=');
				result.append(encodedValue);


				countParams++;
			}


			return result.toString();
		}

	}

	static class PostStringContent implements PostContent {
		private final String data;

		PostStringContent(String params) {
			data = params;
		}

		@Override
		public void writeBytes(OutputStream out) throws IOException  {

			out.write(data.getBytes());
			out.flush();

		}

	}


	/**
	 * Carries the status code, both response bodies, the interpreted message and the requested
	 * address; e.g. code 404 with message "Not found" reads "Server returned response code 404:
	 * Not found".
	 */
	public static class InvalidResponse extends Exception {

		private static final long serialVersionUID = 1L;


		public final int  code;
		public final String originalOutput,originalError,message,address;
		private InvalidResponse(int code, String out,String err,String message,String url)
		{
			this.code=code;
			this.originalOutput=out;
			this.originalError=err;
			this.message=message;
			this.address=url;
		}

		@Override
		public String getMessage()		{
			return "Server returned response code "+this.code+": "+this.message;
		}

	}
	public static  class SSLSkipSNIHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}

	public static class SkipX509TrustManager implements X509TrustManager {
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) {
		}
	}

	/**
	 * Runs without proxy, options or timeouts; the status is stored first, and when getInputStream
	 * throws, as it does for error codes, the exception and the error stream go to acceptError.
	 */
	public static void GET(String urlString,
			String userAgent,
			AbstractHttpResponseData response
			
			) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("GET");
		if (userAgent!=null)
			con.setRequestProperty("User-Agent", userAgent);


		con.setDoInput(true);
       con.connect();
       
       
       response.responseCode=con.getResponseCode();
       
       try {
       	response.acceptResult(con.getInputStream());
       } catch(Exception e)
       {
       	response.e=e;
           response.acceptError(con.getErrorStream());
       }

	}

	/**
	 * Sends JSON encoded as UTF-8; extra headers are set before the bearer token, so
	 * HttpRequestUtils.setBearerToken is applied last.
	 */
	public static InputStream postJSONPayload(String urlString,
			String userAgent,
			String payloadStr,
			String bearerToken,
			Map<String,Object> headers) throws Exception {

		URL url = new URL(urlString);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("POST");
		if (userAgent!=null)
			con.setRequestProperty("User-Agent", userAgent);
			
	
		con.setRequestProperty("Content-Type","application/json; charset=UTF-8"); 					
		con.setRequestProperty("Accept","application/json");         

		
		byte[] payload=payloadStr.getBytes("UTF-8");

		if (headers!=null)
			for (Map.Entry<String,Object> e:headers.entrySet()) {
				con.setRequestProperty(e.getKey(),e.getValue().toString());
			}
			
		if (bearerToken!=null)
			HttpRequestUtils.setBearerToken(con, bearerToken);
				
		// The length comes from the encoded bytes, so multibyte characters count correctly; it
		// must be set before connect, and exactly that many bytes must then be written.
		con.setFixedLengthStreamingMode(payload.length);    
		con.setInstanceFollowRedirects(true);
		con.setDoInput(true);
		con.setDoOutput(true);
		
		    con.connect();
		    OutputStream os=con.getOutputStream();
		    try {
		    os.write(payload);
		    os.flush();
		    }finally {
		    	os.close();
		    }
		    
		    // Every status other than 301 goes to getInputStream, which throws IOException for
		    // error codes, so the caller gets a body stream, null, or an exception.
		    int responseCode = con.getResponseCode(); 
		    if (responseCode==HttpURLConnection.HTTP_MOVED_PERM) {
		    	// 301 moved permanently: the new location is read but not followed
		    	con.getHeaderField("Location");
		    	return null;
		    }else		    
		    return con.getInputStream();


	}
}
