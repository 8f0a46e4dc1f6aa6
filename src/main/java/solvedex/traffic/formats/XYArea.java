/*
 * Axis-aligned rectangle stored as its upper-left corner (inherited x, y) plus width and height,
 * with helpers returning its corners and centre as new points.
 */
package solvedex.traffic.formats;

public class XYArea extends XYPoint {

	public double width;
	public double height;

	/** "xy" upper-left corner. */
	public XYArea(double x, double y, double width, double height) {
		super(x,y);
		this.width = width;
		this.height = height;
	}

	public XYArea() { }
	
	public int getWidthAsInt() { return (int) width; }
	public int getHeightAsInt() { return (int) height; }

	public double getSize() { return width * height; }
	
	/**
	 * Returns this object itself, not a copy, so changing the result moves the area.
	 */
	public XYPoint tl() { return this; }

	public XYPoint tr() { return new XYPoint(x+width, y); }

	public XYPoint br() { return new XYPoint(x+width, y+height); }

	public XYPoint bl() { return new XYPoint(x, y+height); }

	public XYPoint mid() { return new XYPoint(x+width/2, y+height/2); }	
}
