/*
 * Keeps the map geometry of a coverage calendar entry as one GeoJSON object: a point, a set of
 * points, a line, a polygon or a bounding box. Each setter replaces the stored geometry with a new
 * object. The getters derive positions from the geometry's center. GeoJSON positions are longitude
 * first, so the setters build lng/lat pairs, while the point setters take latitude first.
 */
package solvedex.gcfuri.protocol;

import com.vaultagemedia.io.json.GeoJSONGeometryType;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.CoordinateObjectBoundingBox;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;

public class CoverageCalendarShape implements CoordinateObject {

    /**
     * Starts as a point built with no arguments until a setter replaces it.
     */
    private GeoJSONGeometryType _geotype=new GeoJSONParser.Point();

    public GeoJSONGeometryType getGeometryType() { return _geotype; }

    @Override
    public LatLongCoordinate getCoordinate() {
        // Builds a new coordinate object from the geometry's center on each call.
        return new LatLongCoordinate(_geotype.getCenter().toLatLngHeight());
    }

    public double[] getLngLat() {
        return _geotype.getCenter().toLngLat();
    }

    public double[] getLatLng() {
        double[] result=getLngLat();
        // Swaps the longitude-first pair, e.g. {-84.5, 39.4} becomes {39.4, -84.5}.
        return new double[]{result[1],result[0]};
    }

    public void setAsPoint(CoordinateObject coord) {
        LatLongCoordinate c=coord.getCoordinate();
        // Only latitude and longitude are used, so any height in the source coordinate is dropped.
        this.setAsPoint(c.getLatitude(), c.getLongitude());
    }

    public void setAsPoint(double[] latLng) {
        // Expects latitude at index 0 and longitude at index 1, the reverse of the pairs the other
        // setters store.
        setAsPoint(latLng[0], latLng[1]);
    }

    public void setAsPoint(double lat, double lng) {
        _geotype=new GeoJSONParser.Point(lat, lng);
    }

    public void setAsMultiPoint(Iterable<LatLongCoordinate> coords) {
        GeoJSONParser.MultiPoint mp=new GeoJSONParser.MultiPoint();
        _geotype=mp;
        for(LatLongCoordinate llc:coords) {
            // Stored longitude first, as GeoJSON positions require.
            mp.coordinates.add(new double[]{llc.getLongitude(),llc.getLatitude()});
        }
    }

    public void setAsLineString(Iterable<LatLongCoordinate> coords) {
        ArrayList<double[]> lngLats=new ArrayList<>();
        for(LatLongCoordinate llc:coords) {
            lngLats.add(new double[]{llc.getLongitude(),llc.getLatitude()});
        }
        _geotype=new GeoJSONParser.LineString(lngLats);
    }

    /**
     * Works like setAsLineString but accepts any coordinate holder and takes each pair from its
     * toLngLat.
     */
    public void setCoordinateObjectsAsLineString(Iterable<? extends CoordinateObject> coords) {
        ArrayList<double[]> lngLats=new ArrayList<>();
        for(CoordinateObject llc:coords) {
            lngLats.add(llc.getCoordinate().toLngLat());
        }
        _geotype=new GeoJSONParser.LineString(lngLats);
    }

    public void setAsPolygon(Iterable<LatLongCoordinate> coords) {
        GeoJSONParser.Polygon p=new GeoJSONParser.Polygon();
        _geotype=p;
        ArrayList<double[]> lngLats=new ArrayList<>();
        for(LatLongCoordinate llc:coords) {
            lngLats.add(new double[]{llc.getLongitude(),llc.getLatitude()});
        }
        // The points become the exterior ring in the given order, and no holes are added.
        p.setExteriorRing(lngLats);
    }

    public void setAsBoundingRectangle(Iterable<LatLongCoordinate> points) {
        CoordinateObjectBoundingBox box=new CoordinateObjectBoundingBox();
        box.examine(points);
        // With no valid points the current geometry is left unchanged, so a previously set shape
        // stays.
        if (box.numberOfValidPoints()==0) {
            // nothing found
        } else if (box.numberOfValidPoints()==1) {
            // A single valid point yields a point at that position instead of a zero-size
            // rectangle.
            setAsPoint(box.center().toLatLngHeight());
        } else {
            // Two or more valid points yield the enclosing box as a polygon.
            setAsPolygon(box.toRectangle(true));
        }
    }

    /**
     * True for the default geometry and after setAsPoint or a single-point bounding box.
     */
    public boolean isPoint() { return _geotype instanceof GeoJSONParser.Point; }
}
