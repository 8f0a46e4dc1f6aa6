/*
 * Wraps a RawTrafficDataHeader as the station record shared by the site list and statistics
 * replies. The client site ID goes into the header's SI field and the numeric Atlyst ID into an
 * other-system station label. Most accessors read and write named station labels on that header.
 * Survey periods are kept in a list of AtlystSurvey entries, and each entry's index is its
 * position in that list.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst.list_sites;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TimedObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AtlystStationRecord implements CoordinateObject
{

    public final RawTrafficDataHeader header;

    public AtlystStationRecord(String atlyst_site_id, String client_site_id)
    {
        header = new RawTrafficDataHeader();
        header.S.SI.set(client_site_id);
        header.S.SL.addOtherSystemStationLabel("atlyst", atlyst_site_id);
    }

    public void addSurvey(String start_time, String end_time, double speed_limit) throws Exception
    {
        SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Only the first 19 characters are parsed, so any fraction or zone suffix is dropped, and
        // a shorter string throws.
        long startTime = sdf.parse(start_time.substring(0, 19)).getTime();
        // The index is the list size before adding, so surveys are numbered 0, 1, 2 in insertion
        // order.
        AtlystSurvey s = new AtlystSurvey(this, surveys.size(), startTime);
        s.endTime = sdf.parse(end_time.substring(0, 19)).getTime();
        s.speedLimit = speed_limit;
        surveys.add(s);
    }

    public int getAtlystSiteID()
    {
        // Throws NumberFormatException if the atlyst label is absent or not an integer.
        return Integer.parseInt(header.S.SL.getOtherSystemStationLabel("atlyst"));
    }

    public String getClientSiteID()
    {
        return header.S.SI.getValue();
    }

    @Override
    public LatLongCoordinate getCoordinate()
    {
        return header.S.SG.getCoordinate();
    }

    public void setDescription(String value)
    {
        header.S.SL.addStationLabel(StationLabelElementField.description, value);
    }

    public String getDescription()
    {
        return header.S.SL.getStationLabel(StationLabelElementField.description);
    }

    public void setAssetManagementID(String value)
    {
        header.S.SL.addStationLabel(StationLabelElementField.pathlrs, value);
    }

    public String getAssetManagementID()
    {
        return header.S.SL.getStationLabel(StationLabelElementField.pathlrs);
    }

    public void setSpeedLimit(double value)
    {
        // Stored truncated to an int, so 59.9 becomes 59.
        header.S.SL.addStationLabel(StationLabelElementField.speedlimit, (int) value);
    }

    public int getSpeedLimitKph()
    {
        // Reads the label back with 0.0 as the default when it is unset.
        return header.S.SL.getStationLabel(StationLabelElementField.speedlimit, 0.0).intValue();
    }

    /**
     * Writes the class names as station labels, then records the scheme name and highest class
     * index in the header's TC field.
     */
    public void setVC(String class_scheme_name, int max_class_index, String[] cols)
    {
        StationLabelElementField.TC.setLabels(header.S.SL, cols);
        header.T.TC.setAll(class_scheme_name, max_class_index, 0);
    }
    public final List<AtlystSurvey> surveys = new ArrayList<AtlystSurvey>();

    public static class AtlystSurvey implements TimedObject
    {

        public final long startTime;
        public long endTime;
        public double speedLimit;
        private final AtlystStationRecord parent;
        private int index;

        public AtlystSurvey(AtlystStationRecord station, int ind, long t)
        {
            startTime = t;
            index = ind;
            parent = station;
        }

        @Override
        public long getTime()
        {
            return startTime;
        }

        public int getStartYear()
        {
            return RawFmtUtils.getYear(getTime());
        }

        public int getStartMonth()
        {
            return RawFmtUtils.getMonth(getTime());
        }

        /**
         * Combines the site ID and survey index, so site 42 with index 3 gives 42003; IDs stay
         * distinct within a site only while it has fewer than 1000 surveys.
         */
        public long getID()
        {
            return parent.getAtlystSiteID() * 1000 + index;
        }
    }
}
