/*
 * Point with a z coordinate; toString appends it as a third comma-separated value.
 */
package solvedex.traffic.formats;

public class XYZPoint extends XYPoint {
	public XYZPoint() { }
	public XYZPoint(double[] xyz) { super(xyz[0],xyz[1]); z = xyz[2]; }
	public double z;
	public String toString() {
		return super.toString()+","+z;
	}
}
