/*
 * Y-axis with an integer flag; getMaximum returns null until setMaximum stores a boxed Double.
 */
package solvedex.formats.reports;

public class YAxisData extends AxisData  {

	public boolean isInteger = false;

	public YAxisData() {
	}

	private Number maximumValue;

	public Number getMaximum() {
		return maximumValue;
	}

	public void setMaximum(double value) {
		this.maximumValue = value;
	}

}
