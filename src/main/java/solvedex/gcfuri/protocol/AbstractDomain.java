/*
 * Abstract base for a named geographic domain that holds a name, a position and a public radius in
 * kilometres. It reports the name as its IdDesc description and the position as its
 * CoordinateObject coordinate. getDescription is final, so it always returns getName.
 * getCoordinate returns the same stored LatLongCoordinate on every call, so callers set the
 * position by changing that object, and toLngLat reads from it.
 */
package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.Serializable;

/**
 * Base class for domains
 */
public abstract class AbstractDomain implements CoordinateObject, Serializable, IdDesc {
    /**
     * Fixed serialization version; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID=1L;

    //--------------------------------------------------------------------------
    //
    //  Fields: Descriptions
    //
    //--------------------------------------------------------------------------

    /** The domain name e.g. oh_hamilton_hamilton */
    private String _name;
    
    //--------------------------------------------------------------------------
    //
    //  Accessors: Descriptions
    //
    //--------------------------------------------------------------------------

    /** The descroption */
    public String getName() { return _name; }
    /** The descroption */
    public void setName(String value) { this._name = value; }

    //--------------------------------------------------------------------------
    //
    //  Fields: Descriptions
    //
    //--------------------------------------------------------------------------

    @Override
    public final String getDescription() { return getName(); }
    
    //--------------------------------------------------------------------------
    //
    //  Accessors: Position
    //
    //--------------------------------------------------------------------------

    private final LatLongCoordinate latlng=new LatLongCoordinate();
    
    /** The position */
    @Override
    public LatLongCoordinate getCoordinate() { return latlng; }
    /** longitude, latitude */
    public double[] toLngLat() { return latlng.toLngLat(); }

    /** The radius of the domain */
    public double radiusKm;
}
