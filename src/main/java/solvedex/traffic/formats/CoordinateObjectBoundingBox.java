/*
 * Grows a latitude/longitude box from latitude-first arrays, keeping a running sum and count for
 * the centroid plus four edge trackers that each hold an extreme value and the point that set it.
 * expand, examineLngLat and the Iterable overload all funnel into examine(double[]), which skips
 * exactly-zero points before updating the sums and every edge. Corner, center and distance methods
 * read the edge values afterward, so before any point they are built from the ±Double.MAX_VALUE
 * starting values.
 */
package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

public class CoordinateObjectBoundingBox extends CoordinateBoundingBox {
    /**
     * Index 0 sums latitudes, index 1 longitudes.
     */
    private double[] sumLatLng = new double[2];
    private int countOfValidPoints;
    
    protected final LeftEdge Left = new LeftEdge();
    protected final RightEdge Right = new RightEdge();
    protected final TopEdge Top = new TopEdge();
    protected final BottomEdge Bottom = new BottomEdge();
    
    /**
     * Mean of accepted points, unlike center; with none it returns a zero coordinate. Points
     * (10,20), (12,22), (30,40) give centroid about (17.33, 27.33) but center (20, 30).
     */
    public LatLongCoordinate centroid()
    {
        double[] latLng = new double[2];
        
        if( countOfValidPoints > 0 )
        {
            latLng[0] = sumLatLng[0] / countOfValidPoints;
            latLng[1] = sumLatLng[1] / countOfValidPoints;
        }
        
        return new LatLongCoordinate(latLng);
    }
    
    public LatLongCoordinate center()
    {
        // Midpoint of the edges, written as half the span plus the lower edge.
        double averageLat = ((Top.value - Bottom.value) / 2) + Bottom.value;
        double averageLng = ((Right.value - Left.value) / 2) + Left.value;
        
        return new LatLongCoordinate( new double[] { averageLat, averageLng } );
    }
    
    public int numberOfValidPoints()
    {
        return countOfValidPoints;
    }
    
    public double getLongitudinalDistance()
    {
        double averageLat = ((Top.value - Bottom.value) / 2) + Bottom.value;
        // East-west width measured along the box's middle latitude between the left and right
        // edges.
        return CoordinateObjectComputation.getGreatCircleDistance( averageLat, Left.value, averageLat, Right.value );
    }
    
    public double getLatitudinalDistance()
    {
        double averageLng = ((Right.value - Left.value) / 2) + Left.value;
        return CoordinateObjectComputation.getGreatCircleDistance( Bottom.value, averageLng, Top.value, averageLng );
    }
    
    
    
    /**
     * Runs along the longer axis; a tie goes left-to-right. The end points are the examined points
     * that set those edges, not box corners.
     */
    public List<LatLongCoordinate> to3PointLine( )
    {
        ArrayList<LatLongCoordinate> result = new ArrayList<>();
        
        double latLen = getLatitudinalDistance();
        double lngLen = getLongitudinalDistance();
        LatLongCoordinate centroid = centroid();
        
        if( latLen > lngLen )
        {
            result.add( Bottom.getStationLatLng() );
            result.add( centroid );
            result.add( Top.getStationLatLng() );
        }
        else
        {
            result.add( Left.getStationLatLng() );
            result.add( centroid );
            result.add( Right.getStationLatLng() );
        }
        
        return result;
    }
    
    public boolean examineLngLat( double[] coordLngLat )
    {
        // Reorders a longitude-first pair into the latitude-first layout examine reads.
        return examine( new double[] { coordLngLat[1], coordLngLat[0] } );
    }
    
    public boolean examine( double[] coordLatLng )
    {
        // An exact (0,0) is treated as missing: not counted and reported as false.
        if( coordLatLng[0] == 0 && coordLatLng[1] == 0 )
            return false;
        
        sumLatLng[0] += coordLatLng[0];
        sumLatLng[1] += coordLatLng[1];
        countOfValidPoints++;
        
        // Every edge sees every accepted point; each keeps it only if it extends that edge.
        Top.examine(coordLatLng);
        Right.examine(coordLatLng);
        Left.examine(coordLatLng);
        Bottom.examine(coordLatLng);
        
        return true;
    }
    
    @Override
    public final boolean expand( LatLongCoordinate coordinate )
    {
        // examine reads only indices 0 and 1 of the array.
        return examine( coordinate.toLatLngHeight() );
    }
    
    /**
     * Returns how many points were accepted, skipping unset or zero ones.
     */
    public final int examine( Iterable<LatLongCoordinate> points )
    {
        int result = 0;
        
        for( LatLongCoordinate c : points )
        {
            if( expand(c) )
                ++result;
        }
        
        return result;
    }
    
    @Override
    public LatLongCoordinate topLeft()
    {
        return new LatLongCoordinate( new double[] { Top.value, Left.value } );
    }
    
    @Override
    public LatLongCoordinate bottomLeft()
    {
        return new LatLongCoordinate( new double[] { Bottom.value, Left.value } );
    }
    
    @Override
    public LatLongCoordinate bottomRight()
    {
        return new LatLongCoordinate( new double[] { Bottom.value, Right.value } );
    }
    
    @Override
    public LatLongCoordinate topRight()
    {
        return new LatLongCoordinate( new double[] { Top.value, Right.value } );
    }
    
    /**
     * Corners run bottom-left, bottom-right, top-right, top-left; closing repeats the same
     * bottom-left object to make a ring.
     */
    public Iterable<LatLongCoordinate> toRectangle( boolean closeLastPoint )
    {
        ArrayList<LatLongCoordinate> result = new ArrayList<>();
        
        LatLongCoordinate bottomLeft = bottomLeft();
        result.add( bottomLeft );
        result.add( bottomRight() );
        result.add( topRight() );
        result.add( topLeft() );
        
        if( closeLastPoint )
            result.add( bottomLeft );
        
        return result;
    }
    
    /**
     * value is the extreme seen so far; stationLatLng is the array that last set it.
     */
    abstract static class BoxEdge
    {
        public double value;
        private double[] stationLatLng;
        public BoxEdge( )
        {
            
        }
        
        public LatLongCoordinate getStationLatLng()
        {
            return new LatLongCoordinate(stationLatLng);
        }
        
        protected abstract boolean doExamine(double[] latLng );
        
        public final void examine( double[] latLng )
        {
            // The array itself is kept, so a caller that reuses and rewrites it changes the
            // recorded station.
            if( doExamine(latLng) )
                stationLatLng = latLng;
        }
        
        public final void examine( LatLongCoordinate coord )
        {
            examine( coord.toLatLngHeight() );
        }
    }
    
    static class LeftEdge extends BoxEdge
    {
        public LeftEdge()
        {
            // Starts at the largest double so the first point always sets it.
            value = Double.MAX_VALUE;
        }
        
        @Override 
        protected boolean doExamine( double[] latLng )
        {
            // The <= (>= in the max edges) lets ties replace the station, so the latest point at
            // the extreme wins.
            if( latLng[1] <= this.value ) {
                this.value = latLng[1];
                return true;
            }
            else
                return false;
        }
    }
    
    static class TopEdge extends BoxEdge
    {
        public TopEdge()
        {
            // Starts at the most negative finite double so the first point always sets it.
            value = -Double.MAX_VALUE;
        }
        
        @Override
        protected boolean doExamine( double[] latLng )
        {
            if( latLng[0] >= this.value ) {
                this.value = latLng[0];
                return true;
            }
            else
                return false;
        }
    }
    
    static class BottomEdge extends BoxEdge
    {
        public BottomEdge()
        {
            value = Double.MAX_VALUE;
        }
        
        @Override
        protected boolean doExamine( double[] latLng )
        {
            if( latLng[0] <= this.value ) {
                this.value = latLng[0];
                return true;
            }
            else
                return false;
        }
    }
    
    static class RightEdge extends BoxEdge
    {
        public RightEdge( )
        {
            value = -Double.MAX_VALUE;
        }
        
        @Override
        protected boolean doExamine( double[] latLng )
        {
            if( latLng[1] >= this.value ) {
                this.value = latLng[1];
                return true;
            }
            else
                return false;
        }
    }
}
