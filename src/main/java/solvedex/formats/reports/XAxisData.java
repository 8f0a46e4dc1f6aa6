/*
 * Abstract x-axis made of intervals indexed from 0 to numberOfIntervals() - 1; getFirst and
 * getLast are built on get and numberOfIntervals.
 */
package solvedex.formats.reports;

public abstract class XAxisData extends AxisData {

	public abstract DimensionScale getScale();
	public abstract AxisInterval get(int xIntervalID);
	public abstract AxisInterval getAtValue(Number value);
	public abstract String getTypeID();
	public abstract String getIntervalAsString();
	public abstract CountValueFormat getLabeling();

	public final AxisInterval getFirst() {
		return get(0);
	}

	/**
	 * With zero intervals this calls get(-1), so the result depends on the subclass.
	 */
	public final AxisInterval getLast() {
		return get(numberOfIntervals()-1);
	}

	/**
	 * number of intervals on this axis
	 */
	public abstract int numberOfIntervals();
}
