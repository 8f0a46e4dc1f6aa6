/*
 * Distance X axis with a fixed number of intervals, each created with value 1 and its own index.
 * setValue replaces an interval with a new position in meters, and getDistance turns positions
 * into widths. getAtValue and getLabeling return null.
 */
package solvedex.formats.reports;

public class AxisDistanceData extends XAxisData {
	protected final AxisInterval[] intervals;
	
	private final DimensionScale scale;
	
	@Override
	public DimensionScale getScale() { return scale; }

	public AxisDistanceData(double startM,int intervals,String title,DimensionScale scale) {
		super.setMinimum(startM);
		this.title=title;
		this.scale = scale;
		this.intervals = new AxisInterval[intervals];
		for (int i=0;i<this.intervals.length;i++) {
			this.intervals[i] = new AxisInterval(1,i);
		}
	}
	
	public AxisInterval get(int xIntervalID) {
		return this.intervals[xIntervalID];
	}

	public void setLabel(int xIntervalID,String value) {
		this.intervals[xIntervalID].label = value;
	}
	
	

	/**
	 * The interval's value is final, so a new interval is built and the old label is copied over.
	 */
	public void setValue(int xIntervalID,int distMeters) {
		AxisInterval oldInt = this.intervals[xIntervalID];
		this.intervals[xIntervalID] = new AxisInterval(distMeters,xIntervalID);
		this.intervals[xIntervalID].label = oldInt.label;
	}
	
	@Override
	public AxisInterval getAtValue(Number n) {
		return null;
	}

	@Override
	public int numberOfIntervals() {
		return this.intervals.length;
	}

	@Override
	public String getTypeID() {
		return "distance";
	}
	
	@Override
	public String getIntervalAsString() {
		return "meter";
	}

	/**
	 * Index 0 returns the axis minimum; any other index returns the difference from the previous
	 * position, so positions 100 and 250 give 150.
	 */
	public double getDistance(int xIntervalID) {
		if (xIntervalID==0)
			return this.getMinimum().doubleValue();
		else
			return this.intervals[xIntervalID].getValue().doubleValue()-this.intervals[xIntervalID-1].getValue().doubleValue();
	}

	@Override
	public CountValueFormat getLabeling() {
		return null;
	}


}
