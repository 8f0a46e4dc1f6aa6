/*
 * Turns a JSON array of per-site interval statistics into OneSiteStats records keyed by numeric
 * site ID. Each site object fills the shared station header fields. Each entry of its stats array
 * becomes a directional stat. That stat is grouped by its parsed timeslot time into one timed
 * bucket with three slots: all directions, south-or-west, and north-or-east.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst.interval_site_statistics;

import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.AtlystStationRecord;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Response
{

    public static Response parse(String data) throws Exception
    {
        List items = SimpleJSONParser.parseStringAsArray(data);
        Response result = new Response();
        for (Object o : items)
        {
            OneSiteStats oneSite = parse((JSONObject) o);
            // A repeated site ID replaces the earlier entry; getAtlystSiteID parses the label set
            // from site_id, so a non-numeric site_id throws here.
            result.data.put(oneSite.getAtlystSiteID(), oneSite);
        }

        return result;
    }

    private static OneSiteStats parse(JSONObject o) throws Exception
    {
        OneSiteStats site = new OneSiteStats(o.get("site_id").toString(), o.get("name").toString());
        site.getCoordinate().setLatLng(Double.parseDouble(o.get("latitude").toString()), Double.parseDouble(o.get("longitude").toString()));
        site.setDescription((String) o.get("description"));
        // Only the class scheme name is set, with max index 0 and a one-slot array whose label is
        // null, since this reply carries no class names.
        site.setVC(o.get("class_scheme").toString(), 0, new String[1]);
        JSONArray statsArray = (JSONArray) o.get("stats");
        // A missing stats key leaves the site with no timed buckets.
        if (statsArray != null)
        {
            for (int i = 0; i < statsArray.size(); i++)
            {
                MCAtlystDirectionalStat stat = parseDirectionalStats((JSONObject) statsArray.get(i));
                site.add(stat);
            }
        }
        return site;
    }

    private static MCAtlystDirectionalStat parseDirectionalStats(JSONObject o) throws Exception
    {
        MCAtlystDirectionalStat result = new MCAtlystDirectionalStat();
        result.heading = (String) o.get("heading");
        result.heading_code = ((Number) o.get("heading_code")).intValue();
        result.timeslot = o.get("timeslot").toString();
        result.volume = ((Number) o.get("volume")).intValue();
        // Speeds stay as Number and are null when the key is absent, while volume and heading_code
        // are unboxed, so their absence throws.
        result.avg_speed = (Number) o.get("avg_speed");
        result.the_85th = (Number) o.get("the_85th");
        result.the_99th = (Number) o.get("the_99th");
        // Time comes from the timeslot text; text whose start does not match yyyy-MM-ddTHH:mm:ss
        // throws.
        result.time = RawFmtUtils.simpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(result.timeslot).getTime();
        return result;
    }

    public final Map<Integer, OneSiteStats> data = new HashMap<Integer, OneSiteStats>();

    public static class OneSiteStats extends AtlystStationRecord
    {
        private OneSiteStats(String siteID, String name)
        {
            super(siteID, name);
        }

        public final Map<Long, MCAtlystTimedStat> stats = new HashMap<Long, MCAtlystTimedStat>();

        /**
         * Buckets by time so the directional rows for one slot meet in one object. heading_code -1
         * goes to all, 4 to 7 go to south_or_west, and every other code, for example 0 or 2, goes
         * to north_or_east. A later row with the same time and slot overwrites the earlier one.
         */
        private void add(MCAtlystDirectionalStat stat)
        {
            MCAtlystTimedStat timed = stats.get(stat.time);
            if (timed == null)
            {
                timed = new MCAtlystTimedStat();
                timed.time = stat.time;
                stats.put(timed.time, timed);
            }
            if (stat.heading_code == -1)
            {
                timed.all = stat;
                return;
            }
            if ((stat.heading_code >= 4) && (stat.heading_code <= 7))
            {
                timed.south_or_west = stat;
                return;
            }
            timed.north_or_east = stat;
        }
    }

    /**
     * Holds the directional rows that share one start time; a slot stays null if the reply had no
     * row for it.
     */
    public static class MCAtlystTimedStat
    {

        public long time;
        MCAtlystDirectionalStat north_or_east;
        MCAtlystDirectionalStat south_or_west;
        MCAtlystDirectionalStat all;
    }

    public static class MCAtlystDirectionalStat
    {
        public String timeslot;
        public long time;
        public int volume;
        public Number the_85th;
        public Number the_99th;
        public Number avg_speed;
        public String heading;
        public int heading_code;
    }
}
