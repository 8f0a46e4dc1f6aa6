/*
 * Time x-axis whose interval starts are all computed in the constructor by stepping a calendar
 * from the start time by the duration's calendar field and count, so months and years take their
 * calendar lengths. Each start is stored both in an array and in a map from timestamp to index, so
 * getAtValue finds only exact interval starts. getTime labels each interval with a
 * DateTimeValueFormat chosen from the duration, and setLabeling can replace its pattern. Iteration
 * yields the stored starts in ascending order.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Time xAxis
 */
public class AxisTimeData extends XAxisData implements Iterable<Long>{
	
	private final TallyDurationEnum TD;
	protected final long[] intervals;
	/**
	 * Upper limit for the number of intervals on the axis
	 */
	public int MAX_INTERVALS = 10000; 

	private final HashMap<Long,Integer> indexOfIntervals = new HashMap<Long,Integer>();
	
	private final CountValueFormatFactory.DateTimeValueFormat format;
	private final DimensionScale scale;
	
	@Override
	public DimensionScale getScale() {
		return scale;
	}
	
	/**
	 * C'tor
	 * @param TD time interval
	 * @param start start time in Java time
	 * @param intervals number of time intervals
	 */
	public AxisTimeData(TallyDurationEnum TD, long start, int intervals, String title, DimensionScale scale){
		this.TD = TD;
		
		// With no explicit title, sub-hour durations are titled "Time" and all other durations
		// take the duration's own axis label.
		if (title==null){
			if (TD.isSubHour()){
				this.title = "Time";
			}
			else{
				this.title = TD.getAxisLabel();
			}
		}
		else{
			this.title = title;
		}
		super.setMinimum(Long.valueOf(start));
		final GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(start);
		if (intervals > MAX_INTERVALS){
			intervals = MAX_INTERVALS;
		}
		this.intervals = new long[intervals];
		for(int i = 0; i < intervals; i++){
			// The current calendar time is recorded before the calendar is advanced, so index 0 is
			// exactly the start time.
			this.intervals[i] = gc.getTimeInMillis(); 
			gc.add(TD.GC_ID, TD.GC_COUNT);
			indexOfIntervals.put(Long.valueOf(this.intervals[i]), Integer.valueOf(i));
		}
		this.format = new CountValueFormatFactory.DateTimeValueFormat(TD);
		this.scale = scale;
	}
	
	@Override
	public String getTypeID(){
		return "time";
	}

	@Override
	public AxisInterval get(int index){
		return this.getTime(index);
	}
	
	public long getSpan(){
		// With one interval or none the span is 0. Otherwise it is the difference in milliseconds
		// between the values of the last and first intervals.
		if (numberOfIntervals() <= 1)
			return 0;
		return this.getLast().getValue().longValue() - this.getFirst().getValue().longValue();
	}
	
	public long getSpanInDays(){
		return getSpan() / RawFmtUtils.MSEC_IN_DAY;
	}
	
	public AxisTimeInterval getTime(int index){
		AxisTimeInterval result = new AxisTimeInterval(intervals[index], index);
		final StringBuilder l = new StringBuilder();
		this.format.format(index, Long.valueOf(this.intervals[index]), l);
		result.label = l.toString();
		return result;
	}
	
	public Integer getIndexOfTime(long time){
		return this.indexOfIntervals.get(Long.valueOf(time));
	}

	@Override
	public AxisInterval getAtValue(Number value){
    	Integer i = getIndexOfTime(value.longValue());
    	return i != null ? getTime(i.intValue()) : null;
	}
	
	@Override
	public int numberOfIntervals() {
		return this.intervals.length;
	}

	@Override
	public final String getIntervalAsString(){
		return this.TD.getId();
	}
	
	public TallyDurationEnum getTD(){
		return this.TD;
	}

	@Override
	public CountValueFormat getLabeling(){
		return this.format;
	}

	public void setLabeling(String formatData){
		this.format.setFormatData(formatData);
	}

	@Override
	public String toString(){
		return "'" + this.title + "': " + this.intervals.length + " every " + this.TD;
	}

	@Override
	public Iterator<Long> iterator(){
		final ArrayList<Long> dates = new ArrayList<Long>();
		dates.addAll(indexOfIntervals.keySet());
		Collections.sort(dates);
		return dates.iterator();
	}
}
