/*
 * Maps each X-axis interval index to a group used for subtotals. A time axis is grouped by
 * stepping a calendar from the start time one regular duration per interval and starting a new
 * group whenever the grouping calendar field changes. A numeric axis is grouped by the integer
 * value of a chosen series. createFromID picks which kind of grouping to use and returns null when
 * none applies.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class AxisDataIntervalGroupFactory {
	public interface IntervalGroups {
		IntervalGroup get(int xIntervalID);
	}
	
	public static class IntervalGroup {
		public final int ID;
		private final String title;
		private IntervalGroup(int id) {
			this(id,"Group "+id);
		}
		private IntervalGroup(int id,String label) {
			this.ID = id;
			this.title = label;
		}
		public String getTitle() {
			return this.title;
		}
	}
	
	public static class TimeIntervalGroups implements IntervalGroups {
		private TallyDurationEnum TDsubtotal;
		/**
		 * Holds the group index for each regular interval; init fills it and get looks intervals
		 * up here.
		 */
		protected int[] intervalSubtotalID;
		private ArrayList<IntervalGroup> intervalGroups = new ArrayList<IntervalGroup>();

		/**
		 * Group 0 always exists and is titled with the start date. For example, if the grouping
		 * field changes at the third of three intervals, the IDs become 0, 0, 1, and group 1 is
		 * titled with the third interval's date.
		 */
		private void init(long start, TallyDurationEnum TDregular, int intervalsRegular, TallyDurationEnum TDgrouping) {
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(start);
			this.intervalSubtotalID = new int[intervalsRegular];
			int _lastSubtotalIDValue = gc.get(TDgrouping.GC_ID);
			int _intervalSubtotalID=0;
			// have AN interval subtotal group that represents the pre-group
			// data.
			this.intervalGroups.add(new IntervalGroup(_intervalSubtotalID,
					RawFmtUtils.ISO8601_DATEONLY_format(gc.getTimeInMillis())));
			for (int i=0 ; i<intervalsRegular ; i++) {
				int _currentSubtotalIDValue = gc.get(TDgrouping.GC_ID);
				if (_currentSubtotalIDValue != _lastSubtotalIDValue) {
					_lastSubtotalIDValue=_currentSubtotalIDValue;
					_intervalSubtotalID++;
					 
					this.intervalGroups.add(new IntervalGroup(_intervalSubtotalID,RawFmtUtils.ISO8601_DATEONLY_format(gc.getTimeInMillis())));
				}
				this.intervalSubtotalID[i] = _intervalSubtotalID;
				gc.add(TDregular.GC_ID, TDregular.GC_COUNT);
			}
		}

		@Override
		public IntervalGroup get(int index) {
			// index must be below the interval count given to init, or the array lookup throws.
			return intervalGroups.get(intervalSubtotalID[index]);
		}
	}
	
	/**
	 * provides interval time breakdown based on a time interval
	 * 
	 * intervals of an hour or shorter are grouped by day, days by month
	 * and months by year; any other interval gives null.
	 */
	public static IntervalGroups createFromTD(TallyDurationEnum TD,int intervals,long startTime) {
		TallyDurationEnum TDgrouping=null;
		if (TD.periodsPerHour() >= 1) {
			TDgrouping = TallyDurationEnum.day;
		} else if (TD == TallyDurationEnum.day) {
			TDgrouping = TallyDurationEnum.month;
		} else if (TD == TallyDurationEnum.month) {
			TDgrouping = TallyDurationEnum.year;
		} else
			return null;

		TimeIntervalGroups result = new TimeIntervalGroups();
		// TD supplies the calendar step taken for each interval.
		result.init(startTime, TD, intervals, TDgrouping);
		return result;
	}

	
	/**
	 * On a time axis, only the id "true" gives grouping, using the axis's tally duration and
	 * interval count and its minimum as the start time. On a numeric axis, the id names a series
	 * key. Every other case returns null.
	 */
	public static IntervalGroups createFromID(String id,NumericReportData data) {
		if (id==null)
			return null;
		
		if (data.X instanceof AxisTimeData) {
			AxisTimeData axis = (AxisTimeData)data.X;
			if (id.equalsIgnoreCase("true"))
				return createFromTD(axis.getTD(),axis.numberOfIntervals(),axis.getMinimum().longValue());
		} else if (data.X instanceof AxisNumericData) {
			NumericDataSeries s = data.getSeriesByKey(id);
			if (s!=null)
				return new SeriesIntervalGroups(s);
		}
		return null;
	}
	
	public static class SeriesIntervalGroups implements IntervalGroups {
		private final NumericDataSeries series;
		
		private SeriesIntervalGroups(NumericDataSeries s) {
			this.series = s;
		}

		@Override
		public IntervalGroup get(int xIntervalID) {
			// The series value is truncated to an int and a new group is made on each call, so a
			// value of 3.7 gives ID 3, titled with the series title followed by 3.
			int valueOfSeries = this.series.getValue(xIntervalID).intValue();
			return new IntervalGroup(valueOfSeries,this.series.getTitle()+" "+valueOfSeries);
		}
	}
	
}
