/*
 * Builds a JSON query for one site's interval statistics over a range of days, posts it through
 * the shared request base, and parses the UTF-8 reply into a Response keyed by site ID. The caller
 * gives the start date as year, month and day plus a day count, and both ends of the range are at
 * midnight.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst.interval_site_statistics;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfuri.drivers.metrocount.atlyst.AtlystAPI;
import solvedex.gcfuri.drivers.metrocount.atlyst.AtlystAPIRequest;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Request extends AtlystAPIRequest
{    
    public Request(AtlystAPI api)
    {
        super(api);
    }
    
    public Response exec(int atlystSiteID, int[] ymd, int numberOfDays) throws Exception
    {
        String urlString = api.address.getRoot() + "/interval_site_statistics/";
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(ymd[0], ymd[1], ymd[2], 0);
        String start_time = RawFmtUtils.ISO8601_DATEONLY_format(gc.getTimeInMillis()) + "T00:00";
        // The end is numberOfDays later, so 1 gives midnight of the next day; adding through the
        // calendar carries across month and year ends.
        gc.add(Calendar.DATE, numberOfDays);
        String end_time = RawFmtUtils.ISO8601_DATEONLY_format(gc.getTimeInMillis()) + "T00:00";
        String interval = "15min";
        String speed_unit = "kmh";
        
        String payloadStr = "{\"site_ids\": [" + atlystSiteID + "], \"start_time\": \"" + start_time + "\", \"end_time\": \"" + end_time + "\", \"velocity_min\": 0, \"velocity_max\": 1000, \"interval\": \"" + interval + "\", \"min_headway\": 4, \"speed_unit\": \"" + speed_unit + "\"}";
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
