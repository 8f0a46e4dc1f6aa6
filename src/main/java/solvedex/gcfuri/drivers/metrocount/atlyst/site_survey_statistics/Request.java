/*
 * Sends a JSON query for one Atlyst site's survey statistics to the site_survey_statistics
 * endpoint under the API root and passes the UTF-8 reply text to Response.parse.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst.site_survey_statistics;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfuri.drivers.metrocount.atlyst.AtlystAPI;
import solvedex.gcfuri.drivers.metrocount.atlyst.AtlystAPIRequest;

import java.io.InputStream;

public class Request extends AtlystAPIRequest {

	public Request(AtlystAPI atlystAPI) {
		super(atlystAPI);
	}

	public Response exec(int atlystSiteID, int startYear, int numberOfYears) throws Exception {
	
		String urlString = api.address.getRoot()+"/site_survey_statistics/";
		
		// The window runs from 1 January of startYear to 1 January of startYear+numberOfYears; for
		// example, 2020 and 3 give 2020-01-01 to 2023-01-01.
		String start = startYear+"-01-01";
		String end = (startYear+numberOfYears)+"-01-01";
		
		// latest_survey is always true here.
		String payloadStr = "{\"site_ids\": ["+atlystSiteID+"], \"start\": \""+start+"\", \"end\": \""+end+"\", \"latest_survey\": true}";
		

        InputStream in = super.getInputStream(urlString, payloadStr);     
        try {
     	   String res = CopyUtils.copyToUTF8String(in);
           return Response.parse(res);
        }
        finally {
      	 // Closing in finally releases the stream even when copying or parsing throws.
      	 in.close();
        }
		
	}

}
