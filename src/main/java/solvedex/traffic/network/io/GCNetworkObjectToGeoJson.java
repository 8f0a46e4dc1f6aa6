/*
 * Turns network objects (lines, segments, routes, route pairs, areas, addresses and plain
 * coordinates) into GeoJSON geometries paired with property maps. Geometry helpers build the
 * shapes, and property helpers start from toPointProperties and add keys for each type. The
 * element builders combine one shape and one map into a GeoJSONElement, whose toGeoJSONFeature
 * produces the feature. Coordinates are written longitude first through toLngLat, and the class
 * keeps no state between calls.
 */
package solvedex.traffic.network.io;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONGeometryType;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.network.GCAbstractPoint;
import solvedex.traffic.network.GCNetworkArea;
import solvedex.traffic.network.GCNetworkLine;
import solvedex.traffic.network.GCNetworkObject;
import solvedex.traffic.network.GCNetworkPoint;
import solvedex.traffic.network.GCNetworkRoute;
import solvedex.traffic.network.GCNetworkRouteList;
import solvedex.traffic.network.GCNetworkRoutePair;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.GCPropertyAddress;
import solvedex.traffic.network.OSM_IDSupplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

public class GCNetworkObjectToGeoJson {

    // Routines to return a GeoJSON Geometry object //
    
    public GeoJSONParser.LineString toLineString(Iterable<LatLongCoordinate> s) {
        // Coordinates are added in iteration order, each converted to [longitude, latitude].
        GeoJSONParser.LineString result = new GeoJSONParser.LineString();
        for(LatLongCoordinate o : s)
            result.coordinates.add(o.toLngLat());
        return result;
    }

    public GeoJSONParser.MultiLineString toLineStrings(Iterable<GeoJSONParser.LineString> s) {
        GeoJSONParser.MultiLineString result = new GeoJSONParser.MultiLineString();
        for(GeoJSONParser.LineString o : s)
            result.items.add(o);
        return result;
    }
    
    public GeoJSONParser.Polygon toPolygon(Iterable<LatLongCoordinate> s) {
        GeoJSONParser.Polygon result = new GeoJSONParser.Polygon();
        // Builds the open line, then the loop adds the first coordinate again and stops, closing
        // the ring: A, B, C becomes A, B, C, A. s is iterated twice, so it must be iterable more
        // than once; an empty s gives an empty ring.
        GeoJSONParser.LineString ls = toLineString(s);
        // Set first/last item to same 
        for(LatLongCoordinate o : s){
            ls.coordinates.add(o.toLngLat());
            break;
        }
        result.lines.add(ls);
        return result;
    }
    

    public GeoJSONParser.Point toPoint(GCPropertyAddress address) {
        GeoJSONParser.Point result = new GeoJSONParser.Point();
        result.coordinate.setLatLng(address.getCoordinate().getLatitude(),address.getCoordinate().getLongitude());
        return result;
    }
    
    // Routines to return a collection of GeoJSON properties //
    
    public Map<String, Object> createProperties(GCNetworkObject p, GeoType gt) {
        // The OSM ID and intersection ID are non-zero only for objects that implement
        // OSM_IDSupplier or are GCNetworkPoints. A null GeoType gives no geotype key.
        long OSM = getOSM(p);
        long intersectionID = getIntersectionID(p);
        return toPointProperties(p.getSourceID(), p.getOwner(), p.getLevel(), gt != null ? gt.name() : null, OSM, intersectionID);
    }

    private Map<String, Object> toPointProperties(String sourceID, long owner, int level, String geoType, long OSM, long intersectionID) {
        // sourceid and level are always put, sourceid possibly as null. owner, osmid and
        // intersectionid are added only when positive, and geotype only when non-null, so a zero
        // or null leaves the key out.
        Map<String, Object> result = new HashMap<>();
        result.put("sourceid", sourceID);
        if(owner>0)
            result.put("owner", owner);
        result.put("level", level);
        if(geoType!=null)
            result.put("geotype", geoType);
        if(OSM>0)
            result.put("osmid", OSM);
        if(intersectionID>0)
            result.put("intersectionid", intersectionID);
        return result;
    }
    
    public Map<String, Object> toLineProperties(GCNetworkLine s, GeoType gt) {
        Map<String, Object> result = createProperties(s, gt);
        if(s.getOrigin() != null)
            result.put("originid", s.getOriginPointID());
        if(s.getDestination() != null)
            result.put("destinationid", s.getDestinationPointID());
        if(s.getDirection() != null)
            result.put("dir", s.getDirection().getCode());
        // lengthm and cardir are always written, unlike the optional origin, destination and
        // direction keys above.
        result.put("lengthm", s.lengthM());
        result.put("cardir", s.getCardinality());
        long OSM = getOSM(s);
        if(OSM>0)
            result.put("osmid", OSM);
        return result;
    }

    public Map<String, Object> toSegmentProperties(GCNetworkSegment s, IntSupplier seq) {
        Map<String, Object> properties = toLineProperties(s, GeoType.segment);
        if(seq!=null)
            properties.put("seqid", seq.getAsInt());
        properties.put("origindir", s.getOriginLeg());
        properties.put("destinationdir", s.getDestinationLeg());
        properties.put("pathid", s.attributes.pathid);
        properties.put("pathname", s.attributes.pathname);
        properties.put("regionname", s.attributes.regionname);
        properties.put("description", s.attributes.description);
        properties.put("aadt", s.attributes.count.adt());
        double pctcv = s.attributes.count.pctcv;
        if(pctcv!=0) {
            // Rounds to three decimals: 0.123456 times 1000 is 123.456, which rounds to 123, and
            // divided by 1000.0 gives 0.123. Zero is written unchanged.
            pctcv = Math.round(pctcv*1000)/1000.0;
        }
        properties.put("pctcv", pctcv);
        return properties;
    }

    public Map<String, Object> toAreaProperties(GCNetworkArea a) {
        GeoType gt = null;
        // "primaryregion" maps to region and "urbanarea" to city; any other or null typeID leaves
        // the geotype key out.
        if(a.attributes.typeID!=null) {
            if(a.attributes.typeID.equals("primaryregion"))
                gt = GeoType.region;
            else if(a.attributes.typeID.equals("urbanarea"))
                gt = GeoType.city;
        }
        Map<String, Object> result = createProperties(a, gt );
        result.put("areasqm", a.attributes.areaSqM.valueAsLong());
        result.put("radiusm", a.attributes.radiusM);
        result.put("population", a.attributes.population.valueAsLong());
        return result;
    }

    public Map<String, Object> toAddressProperties(GCPropertyAddress a) {
        Map<String, Object> result = createProperties(a, null);
        // Overwrites the sourceid that createProperties took from getSourceID() with the address's
        // sourceID field.
        result.put("sourceid", a.sourceID);
        result.put("regionname", a.regionname);
        result.put("address_number", a.streetNumber.toString());
        result.put("street_name", a.getStreetName());
        result.put("street_type", a.path.type);
        result.put("city", a.getCity());
        result.put("building_type", a.buildingInfo.type);
        result.put("building_name", a.buildingInfo.name.value);
        result.put("state", a.state.toString());
        result.put("postcode", a.getPostCode());
        result.put("address", a.toString());
        return result;
    }
    
    // Combine two above routines to return Geometry Object in a Feature //

    public static class GeoJSONElement<F extends GeoJSONGeometryType> {
        /**
         * Geometry of the feature; the type parameter fixes which GeoJSON shape an element holds.
         */
        public F geo;
        public String id;
        public Map<String, Object> properties;
        
        /**
         * Geometry and id are assigned as they are; the property map is wrapped in a
         * JSONObjectFacade.
         */
        public GeoJSONFeature toGeoJSONFeature() {
            GeoJSONFeature result = new GeoJSONFeature();
            result.geometry = geo;
            result.id = id;
            result.properties = new JSONObjectFacade(properties);
            return result;
        }
        
    }
    
    public GeoJSONElement<GeoJSONParser.LineString> networkLineToLineString(GCNetworkLine s, GeoType gt) {
        GeoJSONElement<GeoJSONParser.LineString> result = new GeoJSONElement<>();
        result.geo = toLineString(s);
        result.id = s.getIDAsString();
        result.properties = toLineProperties(s, gt);
        return result;
    }

    /**
     * Each route becomes one line string inside a multi-line string. The geotype is "network", and
     * OSM and intersection IDs are passed as 0 so those keys are omitted.
     */
    public GeoJSONElement<GeoJSONParser.MultiLineString> networkLinesToLineStrings(GCNetworkRouteList network) {
        List<GeoJSONParser.LineString> lines = new ArrayList<>();
        for(GCNetworkRoute rt : network) {
            GeoJSONParser.LineString ls = toLineString(rt);
            lines.add(ls);
        }
        GeoJSONElement<GeoJSONParser.MultiLineString> result = new GeoJSONElement<>();
        result.geo = toLineStrings(lines);
        result.id =  network.getIDAsString();
        result.properties = toPointProperties(network.getSourceID(), network.getOwner(), network.getLevel(), GeoType_Additional.network.getId(), 0, 0);
        return result;
    }

    public GeoJSONElement<GeoJSONParser.MultiPoint> coordinatesToPoint(String sourceID, Iterable<? extends CoordinateObject> coordinates) {
        return coordinatesToGeoPoint(sourceID, 0, coordinates, GeoType_Additional.point.getId());
    }

    public GeoJSONElement<GeoJSONParser.MultiPoint> coordinatesToIntersection(String sourceID, Iterable<? extends CoordinateObject> coordinates) {
        return coordinatesToGeoPoint(sourceID, 0, coordinates, GeoType_Additional.intersection.getId());
    }

    /**
     * Coordinates whose isSet() is false are skipped, so the multipoint can hold fewer points than
     * the input. Owner, OSM and intersection IDs are passed as 0, so those keys are left out, and
     * no element ID is set. coordinatesToPoint and coordinatesToIntersection call this with level
     * 0 and geotype "point" or "intersection".
     */
    public GeoJSONElement<GeoJSONParser.MultiPoint> coordinatesToGeoPoint(String sourceID, int level, Iterable<? extends CoordinateObject> coordinates, String geoType) {
        GeoJSONElement<GeoJSONParser.MultiPoint> element = new GeoJSONElement<>();
        element.geo = new GeoJSONParser.MultiPoint();
        for(CoordinateObject co:coordinates) {
            LatLongCoordinate coord = co.getCoordinate();
            if(coord.isSet())
                element.geo.coordinates.add(coord.toLngLat());
        }
        element.properties = toPointProperties(sourceID, 0, level, geoType, 0, 0);
        return element;
    }

    public GeoJSONElement<GeoJSONParser.LineString> networkSegmentToLineString(GCNetworkSegment s, IntSupplier seq) {
        GeoJSONElement<GeoJSONParser.LineString> result = new GeoJSONElement<>();
        result.geo = toLineString(s);
        result.id = s.getIDAsString();
        result.properties = toSegmentProperties(s, seq);
        return result;
    }

    public GeoJSONElement<GeoJSONParser.LineString> networkRouteToLineString(GCNetworkRoute r) {
        GeoJSONElement<GeoJSONParser.LineString> result = new GeoJSONElement<>();
        result.geo = toLineString(r);
        result.id = r.getIDAsString();
        result.properties = toLineProperties(r, GeoType.route);
        return result;
    }

    /**
     * Adds the positive side, then the negative one; a null side is left out, so the result holds
     * zero to two lines. No id or properties are set.
     */
    public GeoJSONElement<GeoJSONParser.MultiLineString> networkRoutePairToLineStrings(GCNetworkRoutePair r) {
        GeoJSONElement<GeoJSONParser.MultiLineString> element = new GeoJSONElement<>();
        element.geo = new GeoJSONParser.MultiLineString();
        if(r.positive!=null) {
            GeoJSONParser.LineString pos = toLineString(r.positive);
            element.geo.items.add(pos);
        }
        if(r.negative!=null) {
            GeoJSONParser.LineString neg = toLineString(r.negative);
            element.geo.items.add(neg);
        }
        return element;
    }

    /**
     * Copies the lines of the polygon built by toPolygon, giving one closed ring, and adds the
     * area's id and properties.
     */
    public GeoJSONElement<GeoJSONParser.Polygon> areaToPolygon(GCNetworkArea area) {
        GeoJSONParser.Polygon geo = new GeoJSONParser.Polygon();
        for(GeoJSONParser.LineString o:toPolygon(area))
            geo.lines.add(o);
        GeoJSONElement<GeoJSONParser.Polygon> element = new GeoJSONElement<>();
        element.geo = geo;
        element.id = area.getIDAsString();
        element.properties = toAreaProperties(area);
        return element;
    }

    /**
     * Wraps the single area polygon in a multipolygon with the area's id and properties.
     */
    public GeoJSONElement<GeoJSONParser.MultiPolygon> areaToMulti(GCNetworkArea area) {
        GeoJSONParser.MultiPolygon geo = new GeoJSONParser.MultiPolygon();
        geo.items.add(toPolygon(area));
        GeoJSONElement<GeoJSONParser.MultiPolygon> element = new GeoJSONElement<>();
        element.geo = geo;
        element.id = area.getIDAsString();
        element.properties = toAreaProperties(area);
        return element;
    }

    /**
     * Collects every area's polygon into one multipolygon; no id or properties are set, since no
     * single area owns the result.
     */
    public GeoJSONElement<GeoJSONParser.MultiPolygon> areasToMulti(Iterable<GCNetworkArea> areas) {
        GeoJSONParser.MultiPolygon geo = new GeoJSONParser.MultiPolygon();
        for(GCNetworkArea area : areas)
            geo.items.add(toPolygon(area));
        GeoJSONElement<GeoJSONParser.MultiPolygon> element = new GeoJSONElement<>();
        element.geo = geo;
        return element;
    }

    public GeoJSONElement<GeoJSONParser.Point> addressToPoint(GCPropertyAddress address) {
        GeoJSONElement<GeoJSONParser.Point> element = new GeoJSONElement<>();
        element.geo = toPoint(address);
        element.id = address.getIDAsString();
        element.properties = toAddressProperties(address);
        return element;
    }
    
    /**
     * Returns 0 for objects without an OSM ID, which makes toPointProperties drop the osmid key.
     */
    private long getOSM(GCNetworkObject p) {
        if(p instanceof OSM_IDSupplier osm)
            return osm.getOSM();
        return 0;
    }
    
    /**
     * Only GCNetworkPoints carry an intersection ID; anything else gives 0, which omits the key.
     */
    private long getIntersectionID(GCNetworkObject o) {
        if(o instanceof GCNetworkPoint p)
            return p.intersectionID;
        return 0;
    }

    /**
     * Reads sourceID and owner fields directly and uses the enum name as geotype, which here
     * equals getId(). No element ID is set.
     */
    public GeoJSONElement<GeoJSONParser.Point> networkPointToIntersection(GCAbstractPoint p) {
        GeoJSONElement<GeoJSONParser.Point> result = new GeoJSONElement<>();
        result.geo = new GeoJSONParser.Point(p.getCoordinate().getLatitude(), p.getCoordinate().getLongitude());
        long OSM = getOSM(p);
        long intersectionID = getIntersectionID(p);
        result.properties = toPointProperties(p.sourceID, p.owner, p.getLevel(), GeoType_Additional.intersection.name(), OSM, intersectionID);
        return result;
    }

}
