package solvedex.formats.reports;

/**
 * A single interval of an axis.  The value is the
 * measure of the interval, such as a time or a
 * distance, wheras intervalID is its position
 * within the series.
 *
 */
public class AxisInterval {
	private final Number value;
	public final Number getValue() {return this.value;}
 public final int intervalID;
 
 protected String label;
 /**
  * Without a label, the value's own text is shown.
  */
 public String getLabel() {
 	return this.label != null ? this.label : this.value.toString();
 }
 
 protected AxisInterval(Number value,int intervalID) {
 	this.value = value;
 	this.intervalID = intervalID;
 }
 
 public String toString() { return this.getLabel(); }
}
