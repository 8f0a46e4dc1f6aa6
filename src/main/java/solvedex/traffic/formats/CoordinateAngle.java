/*
 * Holds one mutable angle in radians, measured clockwise from north, and converts it to and from
 * degrees, fractions of a turn, counterclockwise-from-east angles, XY vectors and great-circle
 * bearings. The factories and setters all write the single radians field, which turning, midpoint,
 * comparison and conversion methods then read. getPoint passes the normalized degree value to
 * CoordinateObjectComputation to project a destination coordinate.
 */
package solvedex.traffic.formats;

public class CoordinateAngle implements Comparable<CoordinateAngle>
{
    /**
     * Stored as given, not normalized; only toDegrees folds it into a degree range on read.
     */
    private double radians; // Radians, clockwise from north
                            
    public CoordinateAngle( double r ){ radians = r; }
    public static CoordinateAngle createFromXY( double x, double y ){ CoordinateAngle result = new CoordinateAngle(0); result.setFromXY(x,y); return result; }
    public static CoordinateAngle createFromXYPoint( XYPoint p ){ CoordinateAngle result = new CoordinateAngle(0); result.setFromXY(p.x,p.y); return result; }
    public static CoordinateAngle createFromDegrees( double degrees ) { return new CoordinateAngle( Math.toRadians(degrees) ); }
    
    /**
     * Sector area is the fraction of a full turn times the circle area, e.g. π/2 rad with radius 2
     * gives 0.25 × 4π = π.
     */
    public double getArea( double radius )
    {
        double totalArea = Math.PI * radius * radius;
        return this.toFraction() * totalArea;
    }
    
    // Initial great-circle bearing from start to dest
    public static CoordinateAngle create(LatLongCoordinate start, LatLongCoordinate dest)
    {
        // Coincident points yield north instead of a bearing taken from near-zero terms.
        if( start.equalsLatLong(dest) )
            return new CoordinateAngle(0);
        
        double startLat = Math.toRadians(start.getLatitude());
        double startLng = Math.toRadians(start.getLongitude());
        double destLat = Math.toRadians(dest.getLatitude());
        double destLng = Math.toRadians(dest.getLongitude());
        
        double y = Math.sin(destLng - startLng) * Math.cos(destLat);
        double x = (Math.cos(startLat) * Math.sin(destLat)) -
                   (Math.sin(startLat) * Math.cos(destLat) * Math.cos(destLng - startLng));
        // y is the east component and x the north component, so atan2 already gives
        // clockwise-from-north in (-π, π]; e.g. (0,0) to (0,10) gives y = sin 10°, x = 0, so π/2
        // (east).
        double brngRad = Math.atan2(y, x);

        return new CoordinateAngle(brngRad); // Already in our convention
    }
    
    public double getRadians( )
    {
        return radians;
    }
    
    public void setRadians( double value )
    {
        radians = value;
    }
    
    public void setDegrees( double value )
    {
        setRadians( Math.toRadians(value) );
    }
    
    /**
     * Compares the normalized fraction, so exactly 90° is neither acute nor obtuse, and obtuse
     * includes every angle past 90°, such as 270°.
     */
    public boolean isAcute( )
    {
        return this.toFraction() < 0.25;
    }
    
    public boolean isObtuse( )
    {
        return this.toFraction() > 0.25;
    }
    
    /**
     * North (0) maps to π/2 and east (π/2) maps to 0.
     */
    public double getRadiansUsingEngineeringCoordinates( )
    {
        return Math.PI / 2 - radians;
    }
    
    public double toDegrees()
    {
        double brngDeg = Math.toDegrees(radians);
        // Adding 360 before the modulo turns results in (-360, 0) positive, e.g. -90° becomes
        // 270°.
        return (brngDeg + 360) % 360 ;
    }
    
    public double toFraction( )
    {
        return Math.abs( toDegrees() / 360 );
    }
    
    public void setFromXY( double x, double y )
    {
        // A zero vector has no direction, so it is treated as north.
        if( y == 0 && x == 0 )
        {
            radians = 0;
            return;
        }
        
        // Example: (0,1) gives atan2 = π/2 and radians 0; (1,0) gives π/2. Results lie in [-π/2,
        // 3π/2).
        double a = Math.atan2( y, x );
        
        // Convert from counterclockwise-from-east to clockwise-from-north
        radians = Math.PI / 2 - a;
    }
    
    public void setFromXYPoint( XYPoint p )
    {
        setFromXY( p.x, p.y );
    }
    
    public void setFromAngleBetween( LatLongCoordinate point1, LatLongCoordinate point2 )
    {
        CoordinateAngle c = create( point1, point2 );
        this.radians = c.radians;
    }
    
    /**
     * Folds back by at most one full turn, e.g. 3π/2 + π/2 = 2π becomes 0.
     */
    public void addRadians( double radsCW )
    {
        double TWO_PI = 2 * Math.PI;
        
        radians = radians + radsCW;
        if( radians >= TWO_PI )
            radians -= TWO_PI;
        else if( radians <= -TWO_PI )
            radians += TWO_PI;
    }
    
    public void addQuarterTurns( int countClockwise )
    {
        // Positive counts turn clockwise, negative counterclockwise.
        addRadians( (double) countClockwise * Math.PI / 2 );
    }
    
    public void addClockwiseQuarterTurn( )
    {
        addQuarterTurns(1);
    }
    
    public LatLongCoordinate getPoint( LatLongCoordinate startPoint, double distanceM )
    {
        return CoordinateObjectComputation.getCoordinate( startPoint, toDegrees(), distanceM );
    }
    
    @Override
    public int compareTo( CoordinateAngle other )
    {
        // Compares raw radians, so the same direction stored a turn apart compares unequal.
        return Double.compare( radians, other.radians );
    }
    
    public CoordinateAngle getDifference( CoordinateAngle another )
    {
        return getDifferenceFromRadians( another.radians );
    }
    
    public CoordinateAngle getDifferenceFromRadians( double anotherRadians )
    {
        // Result is another minus this, not normalized: this π/4 and another π/2 give π/4.
        return new CoordinateAngle(anotherRadians - radians);
    }
    
    @Override
    public String toString( )
    {
        return Double.toString(this.radians);
    }
    
    public CoordinateAngle getMidpointPositive( CoordinateAngle another )
    {
        return getMidpoint( another, true );
    }
    
    public CoordinateAngle getMidpointNegative( CoordinateAngle another )
    {
        return getMidpoint( another, false );
    }
    
    /**
     * Rotates a copy by -π, halves the difference from that copy to another, then adds the half
     * (positive) or the half plus π (negative), so the two variants point opposite ways; e.g. this
     * 0 and another π/2 give -π/4 and 3π/4.
     */
    public CoordinateAngle getMidpoint( CoordinateAngle another, boolean positiveOrNegative )
    {
        CoordinateAngle result = new CoordinateAngle(this.radians);
        result.addRadians(-Math.PI); // Turn self by half a turn before differencing
        
        CoordinateAngle diff = result.getDifference(another);
        diff.radians /= 2;
       
        if( positiveOrNegative )
            result.addRadians(diff.radians);
        else
            result.addRadians(diff.radians + Math.PI);
       
        return result;
    }
}
