/*
 * Parses the site list reply into AtlystStationRecord objects keyed by numeric Atlyst site ID and
 * offers lookups over them. parse screens the raw text. toResponse then walks each site object,
 * filling coordinates, labels, survey periods and the vehicle class scheme. The resulting map
 * backs the lookup methods and the iterator.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst.list_sites;

import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Response implements Iterable<AtlystStationRecord>
{
    public static Response parse(String data) throws Exception
    {
        // Null or empty text yields null rather than an empty Response, so callers must check for
        // it.
        if (data == null) return null;
        if (data.length() == 0) return null;

        // Anything not starting with '[' is taken as an error reply and thrown with its whole text
        // as the message.
        if (data.charAt(0) != '[')
        {
            throw (new Exception(data));
        }
        List m = SimpleJSONParser.parseStringAsArray(data);
        return toResponse(m);
    }

    public static Response toResponse(List lines) throws Exception
    {
        Response response = new Response();

        for (int i = 0; i < lines.size(); i++)
        {
            JSONObject o = (JSONObject) lines.get(i);
            AtlystStationRecord site = new AtlystStationRecord(o.get("site_id").toString(), o.get("name").toString());
            site.getCoordinate().setLatLng(Double.parseDouble(o.get("latitude").toString()), Double.parseDouble(o.get("longitude").toString()));
            site.setDescription((String) o.get("description"));
            site.setAssetManagementID((String) o.get("asset_management_id"));
            JSONArray survey_periods = (JSONArray) o.get("survey_periods");
            // survey_periods and classifications must both be present, since a missing one makes
            // the size call throw.
            for (int c = 0; c < survey_periods.size(); c++)
            {
                JSONObject survey_period = (JSONObject) survey_periods.get(c);
                String start_time = survey_period.get("start_time").toString();
                String end_time = survey_period.get("end_time").toString();
                double speed_limit = Double.parseDouble(survey_period.get("speed_limit").toString());
                site.addSurvey(start_time, end_time, speed_limit);
                // The site's own speed limit is taken from the first survey period only.
                if (c == 0)
                {
                    site.setSpeedLimit(speed_limit);
                }
            }
            // Starting at -1 lets an empty classifications array give a zero-length cols array;
            // indices 1 and 4 give a length of 5 with slots 0, 2 and 3 left null.
            int max_class_index = -1;
            JSONArray classifications = (JSONArray) o.get("classifications"); 
            // Sized by the highest class_index, so every index fits; gaps stay null.
            for (int c = 0; c < classifications.size(); c++)
            {
                int class_index = Integer.parseInt(((JSONObject) classifications.get(c)).get("class_index").toString());
                if (class_index > max_class_index) max_class_index = class_index;
            }
            String[] cols = new String[max_class_index + 1];
            for (int c = 0; c < classifications.size(); c++)
            {
                JSONObject classInfo = (JSONObject) classifications.get(c);
                int class_index = Integer.parseInt(classInfo.get("class_index").toString());
                // Names are trimmed, and a repeated class_index keeps the last name.
                String class_name = classInfo.get("name").toString().trim();
                cols[class_index] = class_name;
                if (class_index > max_class_index) max_class_index = class_index;
            }
            site.setVC(o.get("class_scheme_name").toString(), max_class_index, cols);
            // A repeated site ID replaces the earlier record.
            response.stations_by_atlystid.put(site.getAtlystSiteID(), site);
        }
        return response;
    }

    public final Map<Integer, AtlystStationRecord> stations_by_atlystid = new HashMap<Integer, AtlystStationRecord>();

    public RawTrafficDataHeader getHeader(int atlyst_site_id)
    {
        // Throws NullPointerException for an ID that is not in the map.
        return stations_by_atlystid.get(atlyst_site_id).header;
    }

    public AtlystStationRecord getByClientSiteID(String id)
    {
        for (AtlystStationRecord r : stations_by_atlystid.values())
        {
            // Compares ignoring case and returns the first match in hash-map order, or null when
            // none match.
            if (r.getClientSiteID().equalsIgnoreCase(id)) return r;
        }
        return null;
    }

    public int getSiteID(RawTrafficDataHeader header)
    {
        // SI holds the client site ID taken from the site's name, so this throws unless that name
        // is an integer.
        return Integer.parseInt(header.S.SI.getValue());
    }

    public Collection<AtlystStationRecord> getStations()
    {        
        // Returns the map's live values view, which reflects later changes to the map.
        return stations_by_atlystid.values();
    }

    @Override
    public Iterator<AtlystStationRecord> iterator()
    {
        return getStations().iterator();
    }
}
