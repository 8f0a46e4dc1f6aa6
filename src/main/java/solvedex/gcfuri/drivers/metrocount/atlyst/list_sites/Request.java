/*
 * Posts an empty JSON object to the list_sites endpoint through the shared request base and parses
 * the UTF-8 reply into a Response of station records.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst.list_sites;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfuri.drivers.metrocount.atlyst.AtlystAPI;
import solvedex.gcfuri.drivers.metrocount.atlyst.AtlystAPIRequest;

import java.io.InputStream;

public class Request extends AtlystAPIRequest
{
    public Request(AtlystAPI api)
    {
        super(api);
    }
    
    public Response exec() throws Exception
    {
        String urlString = api.address.getRoot() + "/list_sites/";
        String payloadStr = "{}";
        InputStream in = super.getInputStream(urlString, payloadStr);
        try
        {
            String res = CopyUtils.copyToUTF8String(in );
            return Response.parse(res);
        }
        finally
        {
            // Closed in finally so the stream is released even when reading or parsing throws.
            in.close();
        }
    }

}
