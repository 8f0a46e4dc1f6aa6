package solvedex.traffic.formats;

public class XYPoint {
	public double x;
	public double y;

	/**
	 * Treats x and y as side lengths, as for a size or distance, not a position.
	 */
	public double getArea() { return x*y; }

	public double getHypotenuse() { return Math.sqrt(x*x + y*y); }

	public XYPoint() { }

	public XYPoint(double X, double Y) { x=X; y=Y; }

	public int getXAsInt() { return (int) x; }

	public int getYAsInt() { return (int) y; }
	
	public double[] toDoubleArray() { return new double[] {x,y}; }
	
	public final void copyFrom(XYPoint o) { x=o.x; y=o.y; }

	public void add(XYPoint rhs) { x += rhs.x; y += rhs.y; }
	
	public XYPoint getMidpoint(XYPoint b) {
		return getFractionPoint(b, 0.5);
	}

	/** Point on the line from this to b.
	 * @param b the end point.
	 * @param fraction of the way from this to b. f>1 is past b. f<0 is before this. */
	public XYPoint getFractionPoint(XYPoint b, double fraction) {
		XYPoint result =  new XYPoint();
		// Example: from 0,0 to 10,4 with fraction 0.25 gives 2.5,1.
		result.x = x +  (b.x - x) * fraction;
		result.y = y + (b.y - y) * fraction;		
		return result;
	}

	/**
	 * Returns the offset b minus this, not a scalar; use getHypotenuse on it for the length.
	 */
	public XYPoint getDistanceTo(XYPoint b) {
		XYPoint result =  new XYPoint();
		result.x = b.x - x;
		result.y = b.y - y;		
		return result;
	}

	public String toString() {
		return x+","+y;
	}
}
