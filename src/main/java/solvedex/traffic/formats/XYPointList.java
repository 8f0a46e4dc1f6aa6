/*
 * Point list with average, end and bounding-box helpers; add and getAverage build points through
 * create, so a subclass overriding it controls the point type.
 */
package solvedex.traffic.formats;

import java.util.ArrayList;

public class XYPointList extends ArrayList<XYPoint> {
	private static final long serialVersionUID = 1L;

	public XYPoint add(double X, double Y) { XYPoint result = create(X,Y);
		super.add(result);
		return result;
	}
	protected XYPoint create(double X, double Y) { return new XYPoint(X,Y); }

	public XYPoint getAverage() {
		XYPoint result = create(0,0); 
		if (size() == 0) return null;
		// A single point is returned itself, not a copy.
		if (size() == 1) return get(0);
		for (XYPoint p : this) result.add(p);
		result.x /= size(); result.y /= size();
		return result;				
	}

	public final XYPoint getFirst() {
		if (size() == 0) return null;
		return get(0); 
	}
	
	public final XYPoint getLast() {
		if (size() == 0) return null;
		return get(size()-1); 
	}
	
	public void setMinMax(XYPoint min, XYPoint max) {
		// An empty list leaves min at Double.MAX_VALUE and max at its negative.
		min.x = Double.MAX_VALUE; min.y = Double.MAX_VALUE;
		max.x = -Double.MAX_VALUE; max.y = -Double.MAX_VALUE;
		for (XYPoint p : this) {
			if (p.x > max.x) max.x = p.x;
			if (p.x < min.x) min.x = p.x;
			if (p.y > max.y) max.y = p.y;
			if (p.y < min.y) min.y = p.y;
		}
	}
}
