package solvedex.gcfuri.drivers.iteris.vantagelive;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.JSONUtils;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.drivers.iteris.vantagelive.VLCountData.MovementEnum;
import solvedex.gcfuri.drivers.iteris.vantagelive.VLCountData.VLClass;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * PREMISE
 * <p>Iteris VantageLive provides access to simple sensor data,
 * such as count reporting.
 * Data is read in 15 minute increments.
 * 
 * Data and metadata is accessed through a URL-based API.</p>
 * 
 * STEPS
 *  <ol>
 *      <li>Load list of intersections from VL server</li>
 *      <li>Request set of counts from VL server for specific intersection for specific month</li>
 *  </ol>
 * 
 * <h3>Files</h3>
 * <p>The VL json responses are converted into VantageLive Java classes and then into a single GCF file.</p>
 * 
 * <h3>GCF Properties</h3>
 * <p>We use these properties to construct a VLConnection object.
 * These are set in the GCF properties of the request.</p>
 *
 */
public class Get extends NonGCFUriFileServerDriver
{
    @Override
    public void setSupplierInfo(DomainSupplier result) throws Exception
    {
        result.operator = "Iteris VantageLive";
        result.setRegionDomain("us");
        
        // new capabilities
        result.supportedData.stations.counts.month = true;
        result.supportedData.groups.index_geo = true;
        result.supportedData.groups.related.stations = true;
    }
    
    /** RELATED TO GROUP, onIndex_geo
     * groups/ID/index[.geo]
     *  Start by getting list of intersections.
     * 
     * NOTES
     * Since it's all one big document,
     * you get them all and write them as a single GeoJSON file.
     */
    @Override
    protected void doGetIndex_StationsRelatedToGroup(GCFDomain domain, String groupID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception
    {
        // Only the application key is needed to reach VantageLive; the group ID doubles as that
        // key for the intersection list.
        VLConnection connection = new VLConnection();
    	connection.appKey = groupID;
    	
    	List<VLIntersection> ints = getIntersectionList(connection);
        // The output location is derived from the intersections request for this key, so each key
        // gets its own cached GeoJSON file.
        File resultFile = domainDir.getGeoFile(VLURLBuilder.getIntersections(groupID));
        GeoJSONFeatureCollection features = toFeatures(ints);
        resultFile.getParentFile().mkdirs();
        GeoJSONPrinter.printFeatures(resultFile, features);
        geo_response.setRawFile(resultFile, false, getCacheID());
    }
    private GeoJSONFeatureCollection toFeatures(List<VLIntersection> ints)
    {
        GeoJSONFeatureCollection result = new GeoJSONFeatureCollection();
        for(VLIntersection i:ints)
        {
            GeoJSONFeature f = new GeoJSONFeature();
            // Latitude is passed first, then longitude.
            f.geometry = new GeoJSONParser.Point(i.latitude, i.longitude);
            f.id = i.ID;
            // Only street1 is used as the path name, and only when the response included it.
            if (i.street[0] != null)
                f.setProperty("pathname", i.street[0]);
            f.setProperty("description", i.getDescription());
            result.features.add(f);
        }
        return result;
    }

    /**
     * Downloads bicycle and vehicle counts for one intersection and month and writes them as a GCF file.
     */
    @Override
    protected File doGetCounts_Month(GCFCountsSelectedPeriodUri gcfuri, GCFUriGetListener listener) throws Exception
    {
        VLConnection connection = new VLConnection();
        connection.appKey = gcfuri.getSecurityKey();
        
        GregorianCalendar gc  = gcfuri.getStartTimeCalendar();
        long startTime        = gc.getTimeInMillis();
        // The window is the whole calendar month: start of the month to start of the next, e.g. 1
        // April 00:00 to 1 May 00:00.
        gc.add(GregorianCalendar.MONTH, 1); long endTime = gc.getTimeInMillis();
        Map<Long, VLCountData> counts = new HashMap<>();
        
        // Download data from VL
        VLIntersection intersectionBicycles    = new VLIntersection();
        VLIntersection intersectionVehicleCounts    = new VLIntersection();
        getBicycles(connection, gcfuri.getObjectID(), startTime, endTime, counts, intersectionBicycles);
        getVehicleCounts(connection, gcfuri.getObjectID(), startTime, endTime, counts, intersectionVehicleCounts);
        
        // Convert to GCF
        RawTrafficData gcf = toGCF(counts.values());
        
        // Assign intersection details to the Vehicle count response
        assignIntersection(intersectionVehicleCounts, gcf.header.S);
        
        // Write to file
        File resultFile = domainDir.getGCF(gcfuri);
        RawTrafficDataFileTXTEncoder.writeData(resultFile, gcf);
        return resultFile;
    }
    
    /**
     * We want to assign the intersection details to the station.
     */
    private void assignIntersection(VLIntersection intersection, RawTrafficDataStation target)
    {
        target.SG.setLatLng(new double[] { intersection.latitude, intersection.longitude });
        target.SI.set(intersection.ID);
        // This assumes street[0] is present; VLIntersection.setStreets decides what an absent
        // street1 becomes.
        target.SL.addStationLabel(StationLabelElementField.pathname, intersection.street[0]);
        target.SL.addStationLabel(StationLabelElementField.description, intersection.getDescription());
    }
    
    /**
     * We convert the specified collection of VantageLive counts into a GCF.
     */
    private RawTrafficData toGCF(Collection<VLCountData> counts) throws Exception
    {
        RawTrafficData result = new RawTrafficData();
        result.header.F.FV.producerVersion = "vantagelive 1.0";
        
        // assign station channels
        // 1. FIRST ASSIGN ALL CHANNELS
        HashSet<MovementEnum> allDirs = new HashSet<>();
        for (VLCountData vlc:counts)
            allDirs.addAll(vlc.getMovements());
        
        // Each movement maps to one channel; when no channel already exists for its approach and
        // departure, one is added by approach and turn. The departure is the one of the turn (nbl
        // leaves to the west), as the added channel has it, so the channel found does not depend on
        // the order of the set.
        HashMap<MovementEnum,ChannelData> channelMvmtIndex = new HashMap<>();
        for (MovementEnum m:allDirs)
        {
            ChannelData cd = result.header.S.getChannel(m.getApproach(), m.getTurn().getDepart(m.getApproach()), ChannelLaneData.undefined);
            if (cd == null)
                cd = Intersection.addChannel(m.getApproach(), m.getTurn(), result.header.S);
            channelMvmtIndex.put(m,cd);
        }
        
        // assign tally fields
        // CAREFUL IF YOU CHANGE THINGS IN RECORD PARSING
        result.header.T.TD = TallyDurationEnum.m15;
        result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
        result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.bike);

        // Parse tallies
        HashMap<Long,VehicleTallyRec> talliesByTimeIndex = new HashMap<>();
        for (VLCountData vlc:counts)
        {
            for (MovementEnum mvt:vlc.getMovements())
            {
                ChannelData cd = channelMvmtIndex.get(mvt);
                
                // Lookup key is the count time plus the channelID
                long TIME_INDEX = vlc.time + cd.getChannelID();
                
                VehicleTallyRec vtr = talliesByTimeIndex.get(TIME_INDEX);
                if (vtr == null)
                {
                    // A record is keyed by the start of its hour plus a sub-period index; for
                    // example 10:45 gives hour 10:00 with the sub-period for minute 45.
                    long timeAtHour      = RawFmtUtils.trimHour(vlc.time).getTimeInMillis();
                    int  numberOfMins    = RawFmtUtils.getMinute(vlc.time);
                    int  period          = result.header.T.TD.getHourlySubPeriod(numberOfMins);
                    vtr                  = result.header.T.create(cd.getChannelID(), period, timeAtHour);
                    result.addTally(vtr);
                    talliesByTimeIndex.put(TIME_INDEX, vtr);
                }
                
                // Accumulates because several movements, such as nb and nbt, can map to the same
                // channel and time.
                vtr.trafficmonitoring.totalBicycles     += vlc.get(mvt, VLClass.bike);
                vtr.trafficmonitoring.totalMotorized    += vlc.get(mvt, VLClass.motorized);
            }
        }
        
        // asign start and end time
        if (result.numberOfTallies() > 0)
        {
            result.sortTallies();
            VehicleTallyRec minT = result.getFirstTally();
            VehicleTallyRec maxT = result.getLastTally();

            // The range runs from the start of the earliest tally to the actual end of the latest,
            // so it covers that last 15-minute block.
            result.header.S.SR.set(minT.getTime(), maxT.getTimeActualEnd());
        }
        return result;
    }
    
    
    /**
     * Get list of intersections from the Vantage live interface.
     */
    public List<VLIntersection> getIntersectionList(VLConnection connection) throws Exception
    {
        VLURLBuilder builder = new VLURLBuilder();
        String address       = builder.get(VLRequest.getList(connection.appKey));

        // Opens with timeouts of 10 and 10; a server error surfaces as an exception from
        // getInputStream.
        HttpURLConnection conn = simpleWebPageLoader.openConnectionGet(address, 10, 10, true);
        InputStream in = conn.getInputStream();
        try
        {
            return parseIntersections(in);
        }
        finally
        {
            in.close();
        }
    }
    /**
     * Get bike count data.
     */
    public void getBicycles(VLConnection connection, String ID, long startTime, long endTime, Map<Long,VLCountData> result, VLIntersection intersection) throws Exception
    {
        VLURLBuilder builder = new VLURLBuilder();
        String address       = builder.get(VLRequest.getBicyclesByIntersection(connection.appKey, ID, startTime, endTime));

        HttpURLConnection conn = simpleWebPageLoader.openConnectionGet(address, 10, 10, true);
        InputStream in = conn.getInputStream();
        try
        {
            Map json = JSONUtils.streamToJSONObj(in);
            parseCounts(json, VLClass.bike, "bicycleCount", result);
            toVLIntersection((Map)json.get("intersection"), intersection);
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * Gets vehicle counts for the specified interval.
     */
    public void getVehicleCounts(VLConnection connection, String ID, long startTime, long endTime, Map<Long,VLCountData> result, VLIntersection intersection) throws Exception
    {
        VLURLBuilder builder = new VLURLBuilder();
        String address       = builder.get(VLRequest.getCountsByIntersection(connection.appKey, ID, startTime, endTime));

        HttpURLConnection conn = simpleWebPageLoader.openConnectionGet(address, 10, 10, true);
        InputStream in = conn.getInputStream();
        try
        {
            Map json = JSONUtils.streamToJSONObj(in);
            parseCounts(json, VLClass.motorized, "vehicleCount", result);
            toVLIntersection((Map)json.get("intersection"), intersection);
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * 
     * <h3>JSON</h3>
<pre>
{
   "intersectionList":{
      "timeOfResponse":"2015-04-14T21:54:37.667+0000",
      "intersection":[
         {
            "id":"1",
            "latitude":38.832637,
            "longitude":-76.846731,
            "state":"DC",
            "color":"green",
            "timeZone":"America/New_York",
            "reactionSeconds":0
         },
         ...
      ]
   }
} 
     </pre>
     */
    private List<VLIntersection> parseIntersections(InputStream in) throws Exception
    {
        Map json = JSONUtils.streamToJSONObj(in);
        // The list is read from the top-level object's "intersection" key, not from inside
        // "intersectionList" as the sample shows.
        List intersections = (List)json.get("intersection");
        ArrayList<VLIntersection> result = new ArrayList<>();
        for(int i = 0; i < intersections.size(); i++)
            result.add(toVLIntersection( (Map)intersections.get(i) ));
        return result;
    }
    
    private VLIntersection toVLIntersection(Map json)
    {
        VLIntersection result = new VLIntersection();
        toVLIntersection(json, result);
        return result;
    }
    /**
<pre>
        {
            "id": "6",
            "latitude": 35.000824,
            "longitude": -85.29105,
            "state": "TN",
            "color": "green",
            "timeZone": "America/New_York",
            "reactionSeconds": 0
        }, 
</pre>
     */
    private void toVLIntersection(Map json, VLIntersection result)
    {
        result.ID        = (String)json.get("id");
        // Cast to Double, so a coordinate given as a JSON integer or a missing coordinate fails
        // with an exception.
        result.latitude   = (Double)json.get("latitude");
        result.longitude = (Double)json.get("longitude");
        result.timeZone  = (String)json.get("timeZone");
        result.setStreets((String)json.get("street1"), (String)json.get("street2"));
    }
    /**
     * 
     * <h3>JSON</h3>
<pre>
{
    "vehicleCounts": {
        "intersection": {
            "id": "6",
            "latitude": 35.000824,
            "longitude": -85.29105,
            "street1": "brainream rd",
            "street2": "radnor lake rd",
            "vehicleCount": [
                {
                    "time": "2015-04-01T00:00:00.000-0600",
                    "eb": 0,
                    "nb": 0,
                    "sb": 0,
                    "wb": 3,
                    "ebl": 0,
                    "ebt": 0,
                    "ebr": 0,
                    "nbl": 0,
                    "nbt": 0,
                    "nbr": 0,
                    "sbl": 0,
                    "sbt": 0,
                    "sbr": 0,
                    "wbl": 0,
                    "wbt": 3,
                    "wbr": 0
                }, 
                ...
            ]
        }
    }
}
 * </pre>
     */
    private void parseCounts(Map json, VLClass vehClass, String arrayID, Map<Long, VLCountData> result) throws Exception
    {
        Map intersection  = (Map)json.get("intersection");
        // A response without the count array makes counts null and the loop throws; an empty array
        // adds nothing.
        List counts       = (List)intersection.get(arrayID);
        
        // Add to resultant counts, merging counts with the same time
        for(int i = 0; i < counts.size(); i++)
        {
            VLCountData vlc = toVLCountData(vehClass, (Map)counts.get(i));
            VLCountData existing = result.get(vlc.time);
            if (existing == null)
                result.put(vlc.time, vlc);
            else existing.merge(vlc);
        }
    }
    
    /**
     * REFERENCE
     * "time": "2015-04-01T00:00:00.000-0600",
     */
    private VLCountData toVLCountData(VLClass vehClass, Map json) throws Exception
    {
        VLCountData result = new VLCountData();
        String time = (String)json.get("time");
        // Only the first 19 characters are kept, so the fraction and the time-zone offset are
        // dropped; the local wall-clock time is then read in the parser's own zone. Strings
        // shorter than 19 characters throw.
        String T = time.substring(0,19) + ".000";
        result.time = RawFmtUtils.ISO8601_MSECS().parse(T).getTime();
        for(MovementEnum mvt:MovementEnum.values())
        {
            Number n = (Number)json.get(mvt.name());
            // Absent movements are skipped, so getMovements lists only the keys that appeared in
            // the JSON.
            if (n != null)
                result.add(mvt, vehClass, n.intValue());
        }
        return result;
    }
}
