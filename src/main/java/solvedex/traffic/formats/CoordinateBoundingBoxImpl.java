/*
 * Tracks a latitude/longitude box as two mutable corners, bottom-left holding the smallest
 * latitude and longitude seen and top-right the largest. As a Consumer it can take
 * CoordinateObject instances directly, each routed through expand. The other two corners are built
 * fresh from the stored pair on each call.
 */
package solvedex.traffic.formats;

import java.util.function.Consumer;

public class CoordinateBoundingBoxImpl extends CoordinateBoundingBox implements Consumer<CoordinateObject> {
    /**
     * Both corners start unset; isSet stays false until expand seeds them from the first set
     * point.
     */
    private final LatLongCoordinate bottomLeft = new LatLongCoordinate();
    final public LatLongCoordinate topRight = new LatLongCoordinate();
    
    @Override 
    public LatLongCoordinate bottomLeft(){ return bottomLeft; }
    
    @Override
    public LatLongCoordinate topRight(){ return topRight; }
    
    @Override
    public LatLongCoordinate topLeft() {
        // A new object, so changing it does not move the box.
        return new LatLongCoordinate(topRight.getLatitude(), bottomLeft.getLongitude());
    }

    @Override
    public LatLongCoordinate bottomRight() {
        return new LatLongCoordinate(bottomLeft.getLatitude(), topRight.getLongitude());
    }
    
    /**
     * Copies values into the existing final corners, so references already taken from bottomLeft()
     * or topRight() see the new values.
     */
    public void setFrom( CoordinateBoundingBox o ){
        bottomLeft.setFrom(o.bottomLeft());
        topRight.setFrom(o.topRight());
    }
    
    public boolean isSet()
    {
        return bottomLeft.isSet() && topRight.isSet();
    }
    
    @Override
    public String toString()
    {
        if( !isSet() )
            return "?";
        else
            return bottomLeft.toString() + " " + topRight.toString();
    }
    
    @Override
    public void accept(CoordinateObject coordinate) {
        expand( coordinate.getCoordinate() );
    }
    
    @Override
    public boolean expand(LatLongCoordinate llc) {
        // Unset input is ignored and reported as false.
        if( !llc.isSet() )
        {
            return false;
        }
        
        if( !bottomLeft.isSet() )
        {
            bottomLeft.setFrom(llc);
        }
        else
        {
            // Example: after (10,20) then (5,30), bottom-left is (5,20) and top-right (10,30).
            if( llc.getLatitude() < bottomLeft.getLatitude() )
                bottomLeft.setLatitude( llc.getLatitude() );
            
            if( llc.getLongitude() < bottomLeft.getLongitude() )
                bottomLeft.setLongitude( llc.getLongitude() );
        }
        
        if( !topRight.isSet() )
        {
            topRight.setFrom(llc);
        }
        else
        {
            if( llc.getLatitude() > topRight.getLatitude() )
                topRight.setLatitude( llc.getLatitude() );
            
            if( llc.getLongitude() > topRight.getLongitude() )
                topRight.setLongitude( llc.getLongitude() );
        }
        
        return true;
    }
}
