/*
 * Holds the servlet's configuration properties and builds one CountServer per request. The
 * CountServer is wired with a file-server config and implementation, and the request's security
 * key is validated before the server is returned.
 */
package solvedex.countserver;

import solvedex.gcfuri.protocol.GCFUri;

import java.util.Properties;

public class CountServerServletFoundation {
	protected final Properties configProps;
	
	public CountServerServletFoundation(Properties props) {
		this.configProps = props;
	}
	
	public CountServer createCountServer(CountServerServletHelper.UriPathData params) throws Exception {
        return createCountServer(params.projectID, params.uri, params.securityKey);
	}
   
   public final CountServer createCountServer(String forProjectID, GCFUri forUri, String securityKey) throws Exception {
	   CountServer result = new CountServer();
	   result.countServerConfig = new GCFUriFileServerConfig(configProps, forProjectID, forUri.getPropertiesAsString());
	   
	   GCFUriFileServerImpl si = new GCFUriFileServerImpl(result.countServerConfig);
	   
	   // Validate the key for the signature
	   si.validateSecurity(forUri, securityKey);
	   
       // Assigned only after validateSecurity returns, so a rejected key throws before a server is
       // returned, and doGet reports it as a setup error.
       result.serverImpl = si;
       return result;
   }
	
	
   public CountContentServer createContentServer(String fileFormatID) {
	   return new CountContentServer();
   }
}
