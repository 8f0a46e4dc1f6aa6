/*
 * Holds one station reference record and copies its values into other structures. setHeader writes
 * the position, station labels and device type into a traffic data header. setAttributes puts
 * trimmed text values into a property map under fixed keys. setCoverage marks the coverage shape
 * as a single point. setHeader and setCoverage read wgs84_latitude and wgs84_longitude with
 * doubleValue, so both fields must be non-null before either method is called.
 */
package solvedex.gcfuri.drivers.au.nsw;

import solvedex.gcfuri.protocol.StationCoverageCalendarData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.operators.GeoObjectNarrative;

import java.util.Map;

public class ds_aadt_reference {

    public double cartodb_id;

    public String the_geom, the_geom_webmercator;

    public String record_id, station_key, station_id;

    public String name, road_name, full_name, common_road_name, secondary_name, road_name_base, road_name_type;
    public String intersection, distance_to_intersection, road_number, link_number, mab_way_type, mab_way_number;
    public String mab_identifier, road_functional_hierarchy, road_on_type, lane_count, road_classification_type, road_classification_admin;
    public String rms_region, lga, suburb, post_code;
    public String device_type, heavy_vehicle_checking_station, permanent_station;
    public String vehicle_classifier, lambert_easting, lambert_northing;
    public Number wgs84_latitude, wgs84_longitude;
    public String direction_seq, quality_rating, publish;

    protected void setHeader(RawTrafficDataHeader header) {
        // The array is latitude first, then longitude.
        header.S.SG.setLatLng(new double[] {wgs84_latitude.doubleValue(), wgs84_longitude.doubleValue()});
        // The station key and road number are stored as labels of other systems under their own
        // keys, apart from the standard label fields.
        header.S.SL.addOtherSystemStationLabel("rmstvv_station_key", station_key);
        header.S.SL.addStationLabel(StationLabelElementField.regionname, lga);
        header.S.SL.addStationLabel(StationLabelElementField.urbanareaname, suburb);
        header.S.SL.addOtherSystemStationLabel("tsroute2", road_number);
        header.S.SL.addStationLabel(StationLabelElementField.pathid, mab_identifier);
        header.S.SL.addStationLabel(StationLabelElementField.pathlrs, link_number);
        header.S.SL.addStationLabel(StationLabelElementField.pathname, road_name);
        // The intersection is used as the description when present, and the secondary name is used
        // otherwise.
        header.S.SL.addStationLabel(StationLabelElementField.description, (intersection != null) ? intersection : secondary_name);
        // A value of "1" marks the station as continuous and "0" as short term. Null or any other
        // value leaves the device type as it was.
        if (permanent_station != null) {
            if (permanent_station.equals("1")) {
                GeoObjectNarrative.DevType.continuous.setFromTSStationLabel(header);
            } else if (permanent_station.equals("0")) {
                GeoObjectNarrative.DevType.short_term.setFromTSStationLabel(header);
            }
        }

    }

    protected void setAttributes(Map<String, Object> properties) {
        // Only "route" depends on a null check. The other keys are always put, with each value
        // passed through RMSTrafficVolumeViewer.trim.
        if (mab_identifier != null) {
            properties.put("route", RMSTrafficVolumeViewer.trim(mab_identifier));
        }
        properties.put("tsroute2", RMSTrafficVolumeViewer.trim(road_number));
        properties.put("region", RMSTrafficVolumeViewer.trim(lga));
        properties.put("city", RMSTrafficVolumeViewer.trim(suburb));
        properties.put("description", RMSTrafficVolumeViewer.trim(secondary_name));
        properties.put("pathname", RMSTrafficVolumeViewer.trim(road_name));
        properties.put("segment", RMSTrafficVolumeViewer.trim(link_number));
        try {
            // For example, "Sensys" gives "EQ-S". For an unknown or null device_type, fromName
            // returns null and getGroupID throws, so the catch leaves "group" out of the map.
            properties.put("group", EquipmentTypeEnum.fromName(device_type).getGroupID());
        } catch (Exception ex) {
        }
        // The device type and measurement type IDs come from RMSTrafficVolumeViewer, derived from
        // permanent_station and vehicle_classifier.
        properties.put("tsdevtype", RMSTrafficVolumeViewer.getDevTypeID(permanent_station));
        properties.put("tsmeastype", RMSTrafficVolumeViewer.getMeasTypeID(vehicle_classifier));
    }


    public void setCoverage(StationCoverageCalendarData coverage) {
        // Sets the point as latitude, then longitude.
        coverage.shape.setAsPoint(wgs84_latitude.doubleValue(), wgs84_longitude.doubleValue());
    }


}
