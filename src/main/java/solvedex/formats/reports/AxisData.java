/*
 * Axis state for subclasses: a title, a minimum that defaults to 0, and direction, which printBody
 * uses to pick the row order.
 */
package solvedex.formats.reports;

public abstract class AxisData {
	protected String title;
	public boolean direction = true;
	private Number minimumValue = 0;

	public final Number getMinimum() {return this.minimumValue;}
	public final void setMinimum(Number value) {this.minimumValue = value;}

	public final String getTitle() {
		return this.title;
	}
	
	public void setTitle(String value) {
		this.title = value;
	}
}
