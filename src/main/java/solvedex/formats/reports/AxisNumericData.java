/*
 * Numeric x-axis made of equal-width intervals that start at a minimum. Interval i begins at
 * minimum + i * width, and the axis ends at minimum + intervals * width. get builds an
 * AxisInterval for an index, turning the value into an Integer when start and width are both whole
 * numbers. It adds a label only when a CountValueFormat has been set. getAtValue maps a value back
 * to the interval that contains it.
 */
package solvedex.formats.reports;

/**
 * Axis of interval type 'Number'
 */
public class AxisNumericData extends XAxisData{
	
	private final int intervals;
	private final double intervalWidth;
	protected CountValueFormat labelSystem;
	private final boolean isInt;
	private final DimensionScale scale;
	
	@Override
	public DimensionScale getScale() {
		return scale;
	}
	
	/**
	 * C'tor 
	 * @param start first value
	 * @param intervals number of intervals
	 * @param intervalWidth width of each interval
	 */
	public AxisNumericData(String title, double start, int intervals,
			double intervalWidth, DimensionScale scale) {
		this.title = title;
		super.setMinimum(start);
		this.intervals = intervals;
		this.intervalWidth = intervalWidth;
		this.scale = scale;
		// True only if both start and width are whole numbers. For example, start 0 and width 5
		// give the values 0, 5, 10 and so on as Integers, while start 0.5 keeps them as doubles.
		this.isInt = Math.floor(start) == start && Math.floor(intervalWidth) == intervalWidth;
	}

	@Override
	public String getTypeID(){
		return "numeric";
	}

	public final boolean isInteger(){
		return this.isInt;
	}

	@Override
	public AxisInterval get(int index){
		Number value = getValue(index);
		AxisInterval result = new AxisInterval(
				isInt ? Integer.valueOf(value.intValue()) : value,
				index);
		if (labelSystem != null){
			StringBuilder l = new StringBuilder();
			labelSystem.format(index, value, l);
			result.label = l.toString();
		}
		return result;
	}

	protected final double getValue(int index){
		return getMinimum().doubleValue() + index * intervalWidth;
	}

	public Number getMaximum(){
		return this.getMinimum().doubleValue() + intervalWidth * this.intervals;
	}

	public double getIntervalWidth(){
		return this.intervalWidth;
	}

	@Override
	public String getIntervalAsString(){
		return Double.toString(intervalWidth);
	}

	@Override
	public AxisInterval getAtValue(Number value){
    	if (value.doubleValue() <= this.getMinimum().doubleValue())
    		return get(0);
   	    final double dist = value.doubleValue() - this.getMinimum().doubleValue();
   	    if (dist < 0)
   	    	return null;
   	    // Floor division picks the interval whose start is at or below the value. For example,
   	    // minimum 10, width 5 and value 22 give a dist of 12 and index 2.
   	    final int index = (int)Math.floor(dist / this.intervalWidth); 
   	    return get(index);
	}
	
	@Override
	public int numberOfIntervals(){
		return this.intervals;
	}

	@Override
	public CountValueFormat getLabeling(){
		return this.labelSystem;
	}

	public void setLabeling(CountValueFormat value){
		this.labelSystem = value;
	}

}
