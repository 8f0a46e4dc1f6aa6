/*
 * Serves traffic-count station data from a remote SQL-over-HTTP endpoint through the driver
 * framework. Each handler builds an SQL query string, downloads the JSON result into a scratch
 * file and parses it as a CartoDBResult. It then turns the rows into GeoJSON features, a coverage
 * calendar, or RawTrafficData written out as a text file. Geographic index requests group the
 * station reference table by one column and print one averaged point per distinct value.
 * Related-station requests filter the same table by a column and print one feature per station.
 * Annual and month count requests look the station up, convert summary or hourly rows into tallies
 * keyed by direction channel, and finish with a shared cleanup pass.
 */
package solvedex.gcfuri.drivers.au.nsw;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.CartoDBResult;
import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.gcfuri.protocol.StationCoverageCalendarData;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.WKTimelessFileID;
import solvedex.traffic.formats.operators.GeoObjectNarrative;
import solvedex.traffic.formats.operators.RemoveChannel;
import solvedex.traffic.formats.operators.RemoveChannelsWithNoVehicles;
import solvedex.traffic.formats.operators.SetSRFromCountData;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Driver whose handlers are enabled by the flags set in setSupplierInfo. Every handler reads its
 * data through simpleWebPageLoader and writes its results into paths supplied by domainDir.
 */
public class RMSTrafficVolumeViewer extends NonGCFUriFileServerDriver {
    
    /**
     * Endpoint for the reference and summary queries. It is a public, non-final field so that
     * onInit can replace it with the configured driver URL. SQL_UAT is never replaced and serves
     * the coverage and hourly month queries.
     */
    public String SQL_APPS = "https://rms-apps.cartodb.com/api/v2/sql";
    public String SQL_UAT = "https://rms-uat.carto.com/api/v2/sql";
    
    public static final String homepage = "https://roads-waterways.transport.nsw.gov.au/about/corporate-publications/statistics/traffic-volumes/aadt-map/index.html";
    
    /**
     * Assigned in setSupplierInfo. The StationsRelatedTo handlers take a parameter with the same
     * name, which hides this field inside them.
     */
    private GCFDomain domain;
    
    @Override
    protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception {
        // Without a configured driver URL, the default SQL_APPS value is kept.
        if (config.getDriverUrl() != null)
            SQL_APPS = config.getDriverUrl();
    }
    
    @Override
    public void setSupplierInfo(DomainSupplier result) throws Exception {
        domain = result.domain;
        
        // Each flag enables a request kind that a handler below serves. Segments get only related
        // stations, because no geographic index handler exists for them.
        result.supportedData.stations.index_coverage = true;
        result.supportedData.stations.counts.annual = true;
        result.supportedData.stations.counts.month = true;
        result.supportedData.regions.index_geo = true;
        result.supportedData.regions.related.stations = true;
        result.supportedData.cities.index_geo = true;
        result.supportedData.cities.related.stations = true;
        result.supportedData.routes.index_geo = true;
        result.supportedData.routes.related.stations = true;
        result.supportedData.groups.index_geo = true;
        result.supportedData.groups.related.stations = true;
        result.supportedData.segments.related.stations = true;
    }
    
    /**
     * Builds an empty container for one station. It holds channel 0 plus one channel per defined
     * direction, each with a channel ID equal to that direction's ordinal. Later,
     * direction.getChannel looks up these channels, and cleanup removes those that stay empty.
     */
    private RawTrafficData newRawTrafficData(String stationID) {
        RawTrafficData result = new RawTrafficData();
        result.header.S.SI.set(stationID);
        
        result.header.F.FV.addSource("TrafficVolumeViewer");
        result.header.F.FD = System.currentTimeMillis();
        
        // Channel 0 is the bi-directional channel. Cleanup drops it whenever a directional channel
        // survives.
        result.header.S.addChannel(0);
        for (ChannelDirEnum dir : ChannelDirEnum.values()) {
            if (dir == ChannelDirEnum.undefined)
                continue;
            
            // Each direction's channel points to that direction's code and from its opposite
            // direction, so a row's direction can be matched to a preset channel.
            ChannelData cd = result.header.S.addChannel(dir.ordinal());
            cd.setToDir(dir.getCode());
            cd.from.setDir(dir.getOppositeDir());
        }
        
        return result;
    }
    
    // Escapes a value for use inside a single-quoted SQL string literal
    private static String sqlEscape(String value) {
        if (value == null)
            return null;
        // Doubling quotes keeps a value such as O'Connell inside its SQL literal as O''Connell. A
        // null input returns null, which string concatenation then renders as the text null.
        return value.replace("'", "''");
    }
    
    // Maps a value to a single file name component for scratch files
    private static String scratchName(String value) {
        if (value == null)
            return null;
        // Turns both slash kinds into underscores, so an ID such as "a/b" gives "a_b" and cannot
        // name a subdirectory. All other characters pass through unchanged.
        return value.replace('/', '_').replace('\\', '_');
    }
    
    @Override
    public File doGetCoverageStation(GCFIndexCoverageUri gcf,
            GCFUriGetListener listener) throws Exception {
        // Passing true matches on station_id. The hourly table is keyed by station_key, so the key
        // is read from the reference row found here.
        ds_aadt_reference station = queryStation(true, gcf.getObjectID());

        File result = domainDir.getCoverageFile(gcf);
        StationCoverageCalendarData coverage = new StationCoverageCalendarData(gcf.getObjectID());
        
        // The coverage is filled from the station first, then marked as having an annual history
        // file, and then the hourly dates are added to it.
        station.setCoverage(coverage);

        coverage.annual.setAnnualHistoryFile();
        
        // Only dates that have a daily_total are counted, with each date returned once and in
        // ascending order.
        String q = "SELECT DISTINCT(date) FROM ds_aadt_permanent_hourly_data WHERE daily_total IS NOT NULL AND station_key = '" + sqlEscape(station.station_key) + "' ORDER BY date";
        // The current time is added as an extra parameter, so no two coverage requests share the
        // same URL.
        String url = SQL_UAT+"?_="+System.currentTimeMillis()+"&q="+q;
        
        File saveToFilename = domainDir.getScratchData(scratchName(station.station_key)+"_cov.json");
        saveToFilename.getParentFile().mkdirs();
        
        simpleWebPageLoader.download(url, saveToFilename, 20);
        
        CartoDBResult cartoResult = CartoDBResult.fromFile(saveToFilename);
        
        // The rows are already held in cartoResult, so the scratch file is not needed after
        // parsing.
        saveToFilename.delete();
        
        for (int i=0; i < cartoResult.rows(); i++) {
            Object date = cartoResult.getRow(i).get("date");
            if (date == null)
                continue;
            // A value such as "2019-03-07" splits into {2019, 3, 7}. Any value that does not split
            // into exactly three parts is skipped.
            int[] ymd = RawFmtUtils.splitInt(date.toString(), '-');
            if (ymd.length != 3)
                continue;
            
            // Months are zero-based here. In the example above, month 3 goes to months[2], and day
            // 7 is marked with 0L.
            coverage.getOrCreate(ymd[0]).months[ymd[1]-1].setMonthFile(ymd[2], 0L);
        }
        
        printTime(coverage, result);
        return result;
    }
    
    @Override
    public void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf,
            GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
        // Regions are the distinct values of the lga column.
        doGetIndex_Geo("lga", response);
    }
    
    @Override
    public void doGetIndex_GeoPrimaryCity(GCFIndexAllOfTypeUri gcf,
            GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
        doGetIndex_Geo("suburb", response);
    }
    
    @Override
    public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf,
            GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
        doGetIndex_Geo("road_number", response);
    }
    
    /**
     * Groups combine two groupings into one file: the permanent_station values and the device_type
     * values. Both are printed through the same printer, and it is closed even if either query
     * fails.
     */
    @Override
    public void doGetIndex_GeoPrimaryGroup(GCFIndexAllOfTypeUri gcf,
            GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
        File geojsonFile = domainDir.getScratchData("GeoPrimaryGroups.geojson");
        GeoJSONPrinter out = new GeoJSONPrinter(geojsonFile);
        try { doGetIndex_Geo("permanent_station", out);
        doGetIndex_Geo("device_type", out); }
        finally { out.close(); }
        response.setRawFile(geojsonFile, false, domainDir.getID());
    }
    
    /**
     * Writes one field's index to its own file, for example "lgas.geojson" for lga. It closes the
     * printer even on failure and then hands the file to the response as not cached.
     */
    private void doGetIndex_Geo(String searchField, GCFUriGetGeoResponse response) throws Exception {
        File geojsonFile = domainDir.getScratchData(searchField+"s.geojson");
        GeoJSONPrinter out = new GeoJSONPrinter(geojsonFile);
        try { doGetIndex_Geo(searchField, out); }
        finally { out.close(); }
        response.setRawFile(geojsonFile, false, domainDir.getID());
    }
    
    /**
     * searchField goes into the SQL as a column name rather than as a quoted literal. Callers
     * therefore pass only the fixed column names used above.
     */
    private void doGetIndex_Geo(String searchField, GeoJSONPrinter out
            ) throws Exception {
        
        // Coordinates are cast to FLOAT before averaging, giving one centre point per value. For
        // example, two stations at latitudes -33.8 and -33.9 give -33.85. COUNT(*) comes back
        // under the key count.
        String q = "SELECT DISTINCT " + searchField + ", AVG(cast(wgs84_latitude AS FLOAT)) AS wgs84_latitude, AVG(cast(wgs84_longitude AS FLOAT)) AS wgs84_longitude, COUNT(*) "
                + "FROM ds_aadt_reference GROUP BY "+searchField+" ORDER BY " + searchField;
        String url = SQL_APPS + "?q="+q;
        
        File saveToFilename = domainDir.getScratchData(searchField+"s.json");
        saveToFilename.getParentFile().mkdirs();
        
        simpleWebPageLoader.download(url, saveToFilename, 20);
        
        CartoDBResult cartoResult = CartoDBResult.fromFile(saveToFilename);
        
        saveToFilename.delete();
        
        for (int i=0; i < cartoResult.rows(); i++) {
            Map geoObject = cartoResult.getRow(i);

            String ID = (String) geoObject.get(searchField);
            Number lat = (Number) geoObject.get("wgs84_latitude");
            Number lng = (Number) geoObject.get("wgs84_longitude");
            Number count = (Number) geoObject.get("count");
            
            Map<String,Object> properties = new HashMap<>();
            // A value with 12 stations gets the description "12 stations".
            properties.put("description", count+" stations");
            out.printFeature(ID, lat, lng, properties);
        }
    }
    
    @Override
    public void doGetIndex_StationsRelatedToCity(GCFDomain domain,
            String ID, String[] properties,
            GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
        doGetIndex_StationsRelatedTo("suburb", ID, GeoType.city, response);
    }
    
    @Override
    public void doGetIndex_StationsRelatedToRegion(GCFDomain domain,
            String ID, String[] properties,
            GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
        doGetIndex_StationsRelatedTo("lga", ID, GeoType.region, response);
    }
    
    @Override
    public void doGetIndex_StationsRelatedToRoute(GCFDomain domain,
            String ID, String[] properties,
            GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
        doGetIndex_StationsRelatedTo("mab_identifier", ID, GeoType.route, response);
    }
    
    @Override
    public void doGetIndex_StationsRelatedToSegment(GCFDomain domain,
            String ID, String[] properties,
            GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
        // Segments match on link_number but are filed under GeoType.route, the same as routes.
        doGetIndex_StationsRelatedTo("link_number", ID, GeoType.route, response);
    }
    
    @Override
    public void doGetIndex_StationsRelatedToGroup(GCFDomain domain,
            String ID, String[] properties,
            GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
        // A null ID returns without setting any file on the response.
        if (ID == null)
            return;
        
        // "CCS" matches in any case and selects stations whose permanent_station is "1". An ID
        // that starts with "EQ" (matched case-sensitively) has its first three characters dropped,
        // and the rest must name an EquipmentTypeEnum constant, otherwise valueOf throws
        // IllegalArgumentException. Any other one-character ID is matched against
        // permanent_station, and longer IDs are matched against device_type.
        if (ID.equalsIgnoreCase("CCS")) {
            doGetIndex_StationsRelatedTo("permanent_station", "1", GeoType.group, response);
        } else if (ID.startsWith("EQ")) {
            EquipmentTypeEnum dt = EquipmentTypeEnum.valueOf(ID.substring(3));
            doGetIndex_StationsRelatedTo("device_type", dt.name, GeoType.group, response);
        } else {
            if (ID.length() == 1) {
                doGetIndex_StationsRelatedTo("permanent_station", ID, GeoType.group, response);
            } else {
                doGetIndex_StationsRelatedTo("device_type", ID, GeoType.group, response);
            }
        }
    }
    
    /**
     * Column list shared by station_id, station_key and related-station queries. The coordinates
     * are cast to FLOAT because toStation casts them to Number.
     */
    private String STATION_FIELDS = 
            "station_key, station_id, lga, suburb, road_name, road_number, road_name_type, intersection, mab_identifier, secondary_name, link_number, device_type, permanent_station, vehicle_classifier, lane_count, "
            + "cast(wgs84_latitude AS FLOAT) AS wgs84_latitude, "
            + "cast(wgs84_longitude AS FLOAT) AS wgs84_longitude";
    
    private void doGetIndex_StationsRelatedTo(String searchField, String ID, 
            GeoType geotype, GCFUriGetGeoResponse response
            ) throws Exception {
        // ILIKE makes the match case-insensitive. For example, ID "ryde" matches a suburb stored
        // as "RYDE".
        String q = "SELECT " + STATION_FIELDS + " FROM ds_aadt_reference WHERE " + searchField + " ILIKE '" + sqlEscape(ID) + "'";
        String url = SQL_APPS + "?q="+q;
        
        boolean wasCached = true;
        // The scratch name combines field and ID, for example "suburb_Ryde_stationsindata.json".
        // This keeps concurrent lookups for different IDs apart.
        File saveToFilename = domainDir.getScratchData(scratchName(searchField+"_"+ID)+"_stationsindata.json");
        saveToFilename.getParentFile().mkdirs();
        // This scratch file name depends on the search field and ID, and the data is always
        // downloaded, so wasCached reports false to the response.
        simpleWebPageLoader.download(url, saveToFilename, 20);
        wasCached = false;
        CartoDBResult cartoResult = CartoDBResult.fromFile(saveToFilename);
        
        // The scratch file is deleted after reading.
        saveToFilename.delete();
        
        GCFIndexRelatedUri uri = new GCFIndexRelatedUri(geotype, ID, GeoType.station);
        // The output goes to the geo file domainDir assigns to this related-stations URI, not to a
        // scratch file.
        File geojsonFile = domainDir.getGeoFile(uri);
        GeoJSONPrinter out = new GeoJSONPrinter(geojsonFile);
        try {
        
            for (int i=0; i < cartoResult.rows(); i++) {
                // Each row becomes one feature keyed by station_id, with properties filled by the
                // station itself.
                ds_aadt_reference station = toStation(cartoResult.getRow(i));
                HashMap<String,Object> properties = new HashMap<>();
                station.setAttributes(properties);

                out.printFeature(station.station_id, station.wgs84_latitude, station.wgs84_longitude, properties);
            }

        } finally {
            out.close();
        }
        
        response.setRawFile(geojsonFile, wasCached, domainDir.getID());
    }
    
    /**
     * Returns null for null and for the text "null" in any case, and otherwise returns the trimmed
     * text. For example, " 12 " gives "12" and "NULL" gives null. An empty string stays empty.
     */
    protected static String trim(Object value) {
        if (value == null)
            return null;
        String result = value.toString().trim();
        if (result.equalsIgnoreCase("null"))
            return null;
        return result;
    }
    
    static enum LaneCount {
        NULL, 
        OneLane,
        TwoOrMoreLanes
        ;
    }
    
    /**
     * "0" maps to short_term and "1" maps to continuous. Null or any other value maps to
     * undefined. The result is the ordinal, not the constant.
     */
    static int getDevTypeID(String permanent_station_value) {
        if (permanent_station_value == null)
            return GeoObjectNarrative.DevType.undefined.ordinal();
        
        if (permanent_station_value.equals("0"))
            return GeoObjectNarrative.DevType.short_term.ordinal();
        else if (permanent_station_value.equals("1")) {
            return GeoObjectNarrative.DevType.continuous.ordinal();
        }
        return GeoObjectNarrative.DevType.undefined.ordinal();
    }
    
    /**
     * "0" maps to volvehicle and "1" maps to classified. Null or any other value maps to
     * undefined. The result is the ordinal.
     */
    static int getMeasTypeID(String vehicle_classifier_value) {
        if (vehicle_classifier_value == null)
            return GeoObjectNarrative.MeasType.undefined.ordinal();
        if (vehicle_classifier_value.equals("0"))
            return GeoObjectNarrative.MeasType.volvehicle.ordinal();
        else if (vehicle_classifier_value.equals("1"))
            return GeoObjectNarrative.MeasType.classified.ordinal();
        return GeoObjectNarrative.MeasType.undefined.ordinal();
    }
    
    /**
     * Text columns pass through trim, so "null" text becomes null. Coordinates are cast straight
     * to Number, so a row whose coordinates arrive as strings throws ClassCastException.
     */
    private ds_aadt_reference toStation(Map json) {
        ds_aadt_reference result = new ds_aadt_reference();
        
        result.station_key = trim(json.get("station_key"));
        result.station_id = trim(json.get("station_id"));
        
        result.lga = trim(json.get("lga"));
        result.suburb = trim(json.get("suburb"));
        
        result.road_name = trim(json.get("road_name"));
        result.road_number = trim(json.get("road_number"));
        result.road_name_type = trim(json.get("road_name_type"));
        result.intersection = trim(json.get("intersection"));
        
        result.link_number = trim(json.get("link_number"));
        result.mab_identifier = trim(json.get("mab_identifier"));
        result.secondary_name = trim(json.get("secondary_name"));
        
        result.device_type = trim(json.get("device_type"));
        result.lane_count = trim(json.get("lane_count"));
        result.permanent_station = trim(json.get("permanent_station"));
        result.vehicle_classifier = trim(json.get("vehicle_classifier"));
        
        result.wgs84_latitude = (Number) json.get("wgs84_latitude");
        result.wgs84_longitude = (Number) json.get("wgs84_longitude");
        
        // The value "-10" is treated as having no road number.
        if (result.road_number != null && result.road_number.equals("-10")) {
            result.road_number = null;
        }
        
        return result;
    }
    
    /**
     * year and traffic_count are parsed from toString, so numeric and string JSON values both
     * work, but a missing value throws NullPointerException. The remaining fields are cast to
     * String, so a numeric JSON value there throws ClassCastException.
     */
    private ds_aadt_summary_data toSummaryData(Map json) {
        ds_aadt_summary_data result = new ds_aadt_summary_data();
        result.year = Integer.parseInt(json.get("year").toString());
        result.traffic_count = Integer.parseInt(json.get("traffic_count").toString());  //daily traffic
        result.period = (String) json.get("period");  //"ALL DAYS"
        result.traffic_direction_seq = (String) json.get("traffic_direction_seq");
        result.traffic_direction_name = (String) json.get("traffic_direction_name");
        result.direction.cardinal_direction_seq = (String) json.get("cardinal_direction_seq");
        result.direction.cardinal_direction_name = (String) json.get("cardinal_direction_name");
        result.classification.classification_seq = (String) json.get("classification_seq");
        result.classification.classification_type = (String) json.get("classification_type");
        result.count_type = (String) json.get("count_type");
        return result;
    }
    
    private ds_aadt_permanent_hourly_data toPermanentHourlyData(Map json) {
        ds_aadt_permanent_hourly_data result = new ds_aadt_permanent_hourly_data();
        
        result.yyyyMMdd[0] = Integer.parseInt(json.get("year").toString());
        result.yyyyMMdd[1] = Integer.parseInt(json.get("month").toString());
        // The day is taken from position 8 of the date text. For example, "2020-02-14" gives "14",
        // which parses as 14.
        result.yyyyMMdd[2] = Integer.parseInt(json.get("date").toString().substring(8));
        
        result.daily_total = Integer.parseInt(json.get("daily_total").toString());  //daily traffic
        
        result.direction.cardinal_direction_seq = json.get("cardinal_direction_seq").toString();
        result.classification.classification_seq = json.get("classification_seq").toString();

        // Any holiday value above zero counts as a holiday. A value that is not an integer throws
        // NumberFormatException.
        result.public_holiday = Integer.parseInt(json.get("public_holiday").toString()) > 0;
        result.school_holiday = Integer.parseInt(json.get("school_holiday").toString()) > 0;
        
        // hourly fields are named hour_00 .. hour_23
        for (int h=0; h < 24; h++) {
            StringBuilder fieldName = new StringBuilder("hour_");
            if (h < 10)
                fieldName.append('0');
            fieldName.append(h);
            String value = trim(json.get(fieldName.toString()));
            // A missing or "null" hour leaves hour[h] unset. The converter then skips that hour
            // instead of creating a tally for it.
            if (value != null)
                result.hour[h] = Integer.parseInt(value);
        }
        
        return result;
    }
    
    /**
     * true matches on station_id and false on station_key. Only the first matching row is used,
     * and no match returns null.
     */
    private ds_aadt_reference queryStation(final boolean stationID_or_Key,
            String value) throws Exception {
        String STATION_FIELD = stationID_or_Key ? "station_id" : "station_key";
        
        String q = "SELECT " + STATION_FIELDS + " FROM ds_aadt_reference WHERE " + STATION_FIELD + " = '" + sqlEscape(value) + "'";
        String url = SQL_APPS + "?q="+q;
        File saveToFilename = domainDir.getScratchData(scratchName(value)+"_aadtreference.json");
        saveToFilename.getParentFile().mkdirs();
        
        simpleWebPageLoader.download(url, saveToFilename, 20);
        
        CartoDBResult cartoResult = CartoDBResult.fromFile(saveToFilename);
        saveToFilename.delete();
        if (cartoResult.rows() > 0) {
            return toStation(cartoResult.getRow(0));
        }
        return null;
    }
    
    @Override
    public File doGetCounts_Annual(GCFCountsSelectedPeriodUri gcf,
            GCFUriGetListener listener) throws Exception {
        
        // getAADT builds both the data and its timeless file name. The file is written under
        // domainDir's directory for this request.
        RawTrafficDataPlusFilename dataPlusFilename = getAADT(gcf.getObjectID());
        
        File gcfFile = new File(domainDir.getDir(gcf), dataPlusFilename.fileName.toString());
        RawTrafficDataFileTXTEncoder.writeData(gcfFile, dataPlusFilename.data);
        return gcfFile;
    }
    
    
    /**
     * Give the station ID, e.g. "6" or "6-05-0317 Ramp C of Parramatta Rapid Transit", the annual data will be returned
     * @param stationID
     * @return
     * @throws Exception 
     */
    public RawTrafficDataPlusFilename getAADT(String stationID) throws Exception {
        // Keeps only "ALL DAYS" rows whose cardinal_direction_seq casts to an integer below 9,
        // ordered by year.
        String q = "SELECT * FROM ds_aadt_summary_data WHERE station_id = '" + sqlEscape(stationID) + "' AND period = 'ALL DAYS' AND CAST(cardinal_direction_seq AS INTEGER) < 9 ORDER BY year";
        String url = SQL_APPS + "?q="+q;
        File saveToFilename = domainDir.getScratchData(scratchName(stationID)+"_annualdata.json");
        saveToFilename.getParentFile().mkdirs();
        
        simpleWebPageLoader.download(url, saveToFilename, 20);
        
        CartoDBResult cartoResult = CartoDBResult.fromFile(saveToFilename);
        RawTrafficData gcfData = newRawTrafficData(stationID);
        // Each tally covers a year and carries the aadt field.
        gcfData.header.T.TD = TallyDurationEnum.year;
        gcfData.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadt);

        for (int i=0; i < cartoResult.rows(); i++) {
            ds_aadt_summary_data sd = toSummaryData(cartoResult.getRow(i));
            // Each row is stamped with the calendar time built from its year, so all of a year's
            // rows share one time.
            GregorianCalendar cal = RawFmtUtils.newGregorianCalendar(sd.year, 0, 1, 0);
            ChannelData cd = sd.direction.getChannel(gcfData.header);
            
            boolean hasData = false;
            // The tally is created before the class is checked but added only when hasData is set.
            // Heavy-vehicle rows, and rows of any other class, therefore add nothing.
            VehicleTallyRec vtr = gcfData.header.T.create(cd.getChannelID(), 0, cal.getTimeInMillis());
            
            ClassificationSequence.ClassificationSequenceEnum e = sd.classification.asEnum();
            
            // Unclassified and all-vehicles rows both set aadt. If both exist for the same year
            // and channel, each adds its own tally.
            if (e == ClassificationSequence.ClassificationSequenceEnum.UNCLASSIFIED) {
                vtr.trafficmonitoring.aadt = sd.traffic_count.doubleValue();
                hasData = true;
            } else if (e == ClassificationSequence.ClassificationSequenceEnum.ALL_VEHICLES) {
                vtr.trafficmonitoring.aadt = sd.traffic_count.doubleValue();
                hasData = true;
            } else if (e == ClassificationSequence.ClassificationSequenceEnum.HEAVY_VEHICLES) {
            }
            
            if (hasData)
                gcfData.addTally(vtr);
        }
        cleanup(gcfData);
        
        // The station lookup runs after cleanup, and its result is applied to the header only when
        // the station exists.
        ds_aadt_reference station = queryStation(true, stationID);
        if (station != null)
            station.setHeader(gcfData.header);
        
        RawTrafficDataFilename gcfFilename = RawTrafficDataFilename.createTimeless(stationID, WKTimelessFileID.annualhistory);
        return new RawTrafficDataPlusFilename(gcfData, gcfFilename);
    }
    
    /**
     * The steps run in a fixed order. Empty channels go first, so the bi-directional check sees
     * only channels with data. Without that step, the directional channels preset by
     * newRawTrafficData would always remove channel 0.
     */
    private void cleanup(RawTrafficData gcfData) throws Exception {
        RemoveChannelsWithNoVehicles op = new RemoveChannelsWithNoVehicles();
        op.checkTalliesOrVehicles = true;
        op.operate(gcfData);            
         
        // Remove 0:Bi-directional channel if there are other channels
        boolean hasDir = false;
        // Any surviving channel above 0 counts as directional.
        for (ChannelData cd : gcfData.header.S.getAllChannels())
            if (cd.getChannelID() > 0) {
                hasDir = true;
                break;
            }
        if (hasDir) {
            RemoveChannel op2 = new RemoveChannel(0);
            op2.operate(gcfData);
        }
        
        // If vehicle classes are present, set each tally's total motorized count that is 0 to the sum of its vehicle classes
        boolean hasClasses = false;
        for (VehicleTallyRec vtr : gcfData.tallies()) {
            // Class index 0 is not checked; only classes from 1 upward decide whether classes are
            // present.
            for (int vc=1; vc < vtr.countsVehType.length; vc++) {
                if (vtr.countsVehType.getInt(vc) > 0) {
                    hasClasses = true;
                    break;
                }
            }
        }
        if (hasClasses) {
            for (VehicleTallyRec vtr : gcfData.tallies()) {
                // Only a zero total is replaced. For example, light 120 plus heavy 15 gives 135,
                // while a tally that already has a total keeps it.
                if (vtr.trafficmonitoring.totalMotorized == 0) {
                    // then set total motorized counts to the sum of the vehicle classes
                    int countFromTallies = 0;
                    for (int vc=1; vc < vtr.countsVehType.length; vc++) {
                        countFromTallies += vtr.countsVehType.getInt(vc);
                    }
                    vtr.trafficmonitoring.totalMotorized = countFromTallies;
                }
            }
        } else {
            // If there are no vehicle classes, then make all tallies non-classified
            gcfData.header.T.TC.setAll(null, -1, 0);
        }
        
        // reset time range
        gcfData.sortTallies();
        // Sorting first makes the first and last tallies the earliest and latest, so the range
        // runs from the first start to the last actual end.
        if (gcfData.numberOfTallies() > 0) {
            VehicleTallyRec f = gcfData.getFirstTally();
            VehicleTallyRec l = gcfData.getLastTally();
            gcfData.header.S.SR.set(f.getTime(), l.getTimeActualEnd());
        } else {
            gcfData.header.F.FE = "File contains no data";
        }
    }
    
    /**
     * Builds the month filter. Month 3 with duration 1 gives "month = '3'". Month 11 with duration
     * 3 clips 13 to 12 and gives "(month = '11' OR month = '12')". Month 12 always gives a single
     * month.
     */
    private String getOrMonthParam(int month, int numberOfMonths) {
        String firstMonth = "month = '"+month+"'";
        
        if (numberOfMonths <= 1 || month >= 12)
            return firstMonth; // just one month
    
        int maxMonth = month+numberOfMonths-1;
        if (maxMonth > 12)
            maxMonth = 12;
        
        month++;
        StringBuilder result = new StringBuilder("("+firstMonth);
        for (; month <= maxMonth; month++)
            result.append(" OR month = '"+month+"'");
        result.append(")");
        return result.toString();
    }
    
    @Override
    public File doGetCounts_Month(GCFCountsSelectedPeriodUri gcf,
            GCFUriGetListener listener) throws Exception {

        // The station is looked up by ID because the hourly query below needs its station_key.
        ds_aadt_reference station = queryStation(true, gcf.getObjectID());
        
        String monthParam = getOrMonthParam(gcf.getMonth(), gcf.getDuration());
        
        String q = "SELECT year, month, date, cardinal_direction_seq, classification_seq, daily_total, hour_00, hour_01, hour_02, hour_03, hour_04, hour_05, hour_06, hour_07, hour_08, hour_09, "
                + "hour_10, hour_11, hour_12, hour_13, hour_14, hour_15, hour_16, hour_17, hour_18, hour_19, hour_20, hour_21, hour_22, hour_23, "
                + "public_holiday, school_holiday, day_of_week "
                + "FROM ds_aadt_permanent_hourly_data WHERE station_key = '" + sqlEscape(station.station_key) + "' AND year = '"+gcf.getYear()+"' AND " + monthParam + " ORDER BY date";
        // Goes to SQL_UAT, with the time parameter making each URL unique.
        String url = SQL_UAT+"?_="+System.currentTimeMillis()+"&q="+q;
        
        File saveToFilename = domainDir.getScratchData(scratchName(gcf.getObjectID())+"_permanenthourlydata.json");
        saveToFilename.getParentFile().mkdirs();
        
        simpleWebPageLoader.download(url, saveToFilename, 20);
        
        // Parsing and tally building happen in the converter, which reads the downloaded scratch
        // file directly.
        RawTrafficData gcfData = convert_ds_aadt_permanent_hourly_data(gcf.getObjectID(), saveToFilename);
        if (station != null)
            station.setHeader(gcfData.header);

        RawTrafficDataFilename gcfFilename = RawTrafficDataFilename.create(gcf.getObjectID(), gcf.getStartTimeCalendar(), 1L);
        File gcfFile = new File(domainDir.getDir(gcf), gcfFilename.toString());
        RawTrafficDataFileTXTEncoder.writeData(gcfFile, gcfData);
        return gcfFile;
    }
    
    /**
     * Builds hourly tallies with two vehicle classes. Rows for the same channel and hour merge
     * into one tally through getOrCreate. Light vehicles go to class 1, heavy vehicles to class 2,
     * and all-vehicles or unclassified rows set totalMotorized. Cleanup later fills any zero
     * totals from the classes.
     */
    public RawTrafficData convert_ds_aadt_permanent_hourly_data(String stationID, File saveToFilename) throws Exception {
        CartoDBResult result = CartoDBResult.fromFile(saveToFilename);
        RawTrafficData gcfData = newRawTrafficData(stationID);
        gcfData.header.T.TD = TallyDurationEnum.hr;
        gcfData.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
        
        WKClassificationSystemName._cartruck.set(gcfData.header.T);
        
        // Keys have the form "channelID_time" and hold the tallies created so far for this
        // conversion.
        HashMap<String,VehicleTallyRec> talliesByChannelAndTime = new HashMap<>();
        
        for (int rowid=0; rowid < result.rows(); rowid++) {
            ds_aadt_permanent_hourly_data r = toPermanentHourlyData(result.getRow(rowid));
            ChannelData cd = r.direction.getChannel(gcfData.header);
            ClassificationSequence.ClassificationSequenceEnum e = r.classification.asEnum();
            
            // A null hour is skipped before getOrCreate is called, so it creates no tally.
            for (int h=0; h < 24; h++) {
                if (r.hour[h] == null)
                    continue;
                
                // The tally is fetched or created before the class is checked. A row of any other
                // class still creates a tally, but leaves it unfilled.
                VehicleTallyRec vtr = getOrCreate(gcfData, cd.getChannelID(),
                        r.getTime(h), talliesByChannelAndTime);
                
                if (e == ClassificationSequence.ClassificationSequenceEnum.LIGHT_VEHICLES) {
                    vtr.countsVehType.set(1, r.hour[h].intValue());
                } else if (e == ClassificationSequence.ClassificationSequenceEnum.HEAVY_VEHICLES) {
                    vtr.countsVehType.set(2, r.hour[h].intValue());
                } else if (e == ClassificationSequence.ClassificationSequenceEnum.ALL_VEHICLES) {
                    vtr.trafficmonitoring.totalMotorized = r.hour[h].intValue();
                } else if (e == ClassificationSequence.ClassificationSequenceEnum.UNCLASSIFIED) {
                    vtr.trafficmonitoring.totalMotorized = r.hour[h].intValue();
                }
            }
        }

        SetSRFromCountData setSR = new SetSRFromCountData();
        // The range is set from the tallies here, and cleanup sets it again after pruning
        // channels.
        setSR.resetFromTallies(gcfData);

        cleanup(gcfData);
        return gcfData;
    }

    private VehicleTallyRec getOrCreate(RawTrafficData gcfData, int channelID,
            long time, HashMap<String, VehicleTallyRec> talliesByChannelAndTime) throws Exception {
        // For example, channel 3 at time 1580000000000 gives the key "3_1580000000000".
        String key = channelID+"_"+time;
        VehicleTallyRec result = talliesByChannelAndTime.get(key);
        if (result != null)
            return result;
        
        result = gcfData.header.T.create(channelID, 0, time);
        talliesByChannelAndTime.put(key, result);
        // added once, when first made; later rows of the same channel and hour fill it in place
        gcfData.addTally(result);
        return result;
    }

}
