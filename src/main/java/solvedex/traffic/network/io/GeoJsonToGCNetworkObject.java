/*
 * Reads GeoJSON files back into network objects, using the property keys GCNetworkObjectToGeoJson
 * writes. parse accepts either a single feature or a feature collection. parseFeature turns
 * geometries reporting two dimensions into areas, and features with geotype "segment" into
 * segments; anything else gives null, which parseCollection filters out. Property readers chain
 * point, then line, then segment, each filling its own keys. Coordinates arrive as [longitude,
 * latitude] and are swapped into LatLongCoordinate.
 */
package solvedex.traffic.network.io;

import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.network.GCNetworkArea;
import solvedex.traffic.network.GCNetworkLine;
import solvedex.traffic.network.GCNetworkObject;
import solvedex.traffic.network.GCNetworkObjectImpl;
import solvedex.traffic.network.GCNetworkPoint;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.GCNetworkSegmentList;
import solvedex.traffic.network.GCPropertyAddress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GeoJsonToGCNetworkObject {

    /* Parse GeoJSON and create GCNetworkObjects (areas or segments) */ 
    
    public Object parse(File geofile) throws Exception {
        GeoJSONAbstractType geoJson = GeoJSONParser.parse(geofile);
        // A single feature returns a GCNetworkObject that may be null; a collection returns a
        // List, so callers must check the returned type.
        if(geoJson.featureOrCollection()) {
            GeoJSONFeature feature = (GeoJSONFeature) (Object) geoJson;
            return parseFeature(feature);
        } else {
            GeoJSONFeatureCollection features = (GeoJSONFeatureCollection) (Object) geoJson;
            return parseCollection(features);
        }
    }
    
    public List<GCNetworkObject> parseCollection(GeoJSONFeatureCollection features) throws Exception {
        List<GCNetworkObject> result = new ArrayList<>();
        for(GeoJSONFeature feature:features) {
            GCNetworkObject o = parseFeature(feature);
            if(o!=null)
                result.add(o);
        }
        return result;
    }
    
    public GCNetworkSegmentList parseGCNetworkSegments(File geofile) throws Exception {
        GeoJSONAbstractType geoJson = GeoJSONParser.parse(geofile);
        // Treats the file as a collection and parses every feature as a segment whatever its
        // geotype, casting each geometry to a line string.
        GeoJSONFeatureCollection features = (GeoJSONFeatureCollection) (Object) geoJson;
        GCNetworkSegmentList result = new GCNetworkSegmentList();
        for(GeoJSONFeature feature:features) {
            GCNetworkSegment o = parseGCNetworkSegment(feature);
            if(o!=null)
                result.add(o);
        }
        return result;
    }
    
    public GCNetworkObject parseFeature(GeoJSONFeature feature) {
        if(feature.geometry.numberOfDimensions()==2) {
            // The area gets ID 0 and takes its type from the geotype property. Only the exterior
            // ring is read. Each pair is swapped: [-0.1, 51.5] becomes latitude 51.5, longitude
            // -0.1.
            GCNetworkArea area = new GCNetworkArea(0, feature.properties.getString("geotype"));
            GeoJSONParser.Polygon poly = (GeoJSONParser.Polygon)feature.geometry;
            for(double[]lngLat : poly.getExteriorRing())
                area.add(new LatLongCoordinate(lngLat[1], lngLat[0]));
            return area;
        } else {
            String geotype = feature.properties.getString("geotype");
            if(geotype==null)
                return null;
            if(geotype.equals("segment"))
                return parseGCNetworkSegment(feature);
        }
        return null;
    }

    private GCNetworkSegment parseGCNetworkSegment(GeoJSONFeature feature) {
        // The segment ID comes from the feature ID, and properties are applied before the points
        // are set.
        GCNetworkSegment s = new GCNetworkSegment(feature.getID_AsLong());
        fromSegmentProperties(s, feature.properties);
        GeoJSONParser.LineString line = (GeoJSONParser.LineString)feature.geometry;
        LatLongCoordinate[] items = new LatLongCoordinate[line.coordinates.size()];
        for(int i = 0;i<line.coordinates.size();i++) {
            double[]lngLat = line.coordinates.get(i);
            items[i] = new LatLongCoordinate(lngLat[1], lngLat[0]);
        }
        s.setPoints(items);
        return s;
    }

    private void fromPointProperties(JSONObjectFacade props, GCNetworkObjectImpl s) {
        s.sourceID = props.getString("sourceid");
        // An osmid of 0 or a missing osmid is ignored; otherwise it is stored on a point's OSM
        // field or a segment's attributes, and other types drop it.
        long OSM = props.getLong("osmid", 0);
        if(OSM!=0) {
            if(s instanceof GCNetworkPoint p)
                p.OSM = OSM;
            else if(s instanceof GCNetworkSegment p)
                p.attributes.OSM = OSM;
        }
    }

    public void fromLineProperties(JSONObjectFacade props, GCNetworkLine s) {
        fromPointProperties(props, s);
        s.sequenceID = props.getInt("seqid", 0);
        String originid = props.getString("originid");
        String destinationid = props.getString("destinationid");
        // Endpoint IDs are set on the line's existing origin and destination objects; non-numeric
        // text throws NumberFormatException.
        if(originid!=null)
            s.getOrigin().setID(Long.parseLong(originid));
        if(destinationid!=null)
            s.getDestination().setID(Long.parseLong(destinationid));
        // Missing keys fall back to length 0, cardinality false and, above, seqid 0.
        s.setLengthM(props.getLong("lengthm", 0));
        s.setCardinality(props.getBoolean("cardir", false));
    }

    public void fromSegmentProperties(GCNetworkSegment s, JSONObjectFacade properties) {
        fromLineProperties(properties, s);
        s.attributes.pathid = properties.getString("pathid");
        s.attributes.pathname = properties.getString("pathname");
        s.attributes.regionname = properties.getString("regionname");
        s.attributes.description = properties.getString("description");
    }

    /**
     * Reads only these address fields. The sourceid, state and address keys the writer emits, and
     * the coordinate, are not read here.
     */
    public void fromAddressProperties(JSONObjectFacade properties, GCPropertyAddress result) {
        result.regionname = properties.getString("regionname");
        result.streetNumber.set(properties.getString("address_number"));
        result.path.name = properties.getString("street_name");
        result.path.type = properties.getString("street_type");
        result.place.postCode = properties.getString("postcode");
        result.place.name = properties.getString("city");
        result.buildingInfo.type = properties.getString("building_type");
        result.buildingInfo.name.set(properties.getString("building_name"));
    }

}
