/*
 * Base for endpoint requests. Subclasses keep the shared api and post JSON payloads through
 * getInputStream, which adds the token as an APIKEY parameter only when one is set.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst;

import solvedex.gcfuri.drivers.SimpleWebPageLoader;

import java.io.InputStream;
import java.util.HashMap;

public abstract class AtlystAPIRequest {
	protected final AtlystAPI api;
	
	protected AtlystAPIRequest(AtlystAPI atlystAPI) {
		api = atlystAPI;
	}
	
	/**
	 * A no-op hook that subclasses may override.
	 */
	protected void debug(String value) {}
	
	protected InputStream getInputStream(String urlString, String payloadStr) throws Exception {
			
		HashMap<String,Object> params = new HashMap<String,Object>();

		if (api.address.token!=null) {
			params.put("APIKEY", api.address.token);
		}
		return SimpleWebPageLoader.postJSONPayload(			
				urlString,
				null,
				payloadStr,
				api.address.token,
				params);
	}
}
