/*
 * Builds time axes for reports. Axes from tally records collect the distinct start times, trimmed
 * to month or day where the duration calls for it. computeAxis then sorts them, can pad them back
 * to the day's midnight, and steps by the tally duration from the first stamp to the last. The
 * fixed-calendar builders fill both stamp lists directly with every month of a year or every day
 * of a month. The daily, hourly and 15-minute builders instead take their span from
 * ComputeAxisInfo, which rounds start and end out to whole days. timeStampsInData holds the sorted
 * stamps and timeStampsInAxis the evenly stepped ones; createTimeAxis reads the first of the
 * former and the count of the latter.
 */
package solvedex.formats.reports.numeric;

import static solvedex.traffic.formats.RawFmtUtils.daysDifference;
import static solvedex.traffic.formats.RawFmtUtils.newGregorianCalendar;
import static solvedex.traffic.formats.RawFmtUtils.trimDay;
import static solvedex.traffic.formats.RawFmtUtils.trimMonth;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.DimensionScale;
import solvedex.traffic.formats.ObservationRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataTrafficElement;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

//=================================================================================================
public class TimeStampedAxisInformation
{
	public static AxisTimeData createAxisData(RawTrafficData data, boolean startAtMidnight)
	{
		// The step size comes from the duration in the data header's tally definition.
		TimeStampedAxisInformation axis = new TimeStampedAxisInformation(data.header.T.TD);

		axis.startAtMidnight = startAtMidnight;

		// This must run before createTimeAxis, which reads the first data stamp and fails on an
		// empty list.
		axis.computeAxis_YMDH(data.tallies());

		return axis.createTimeAxis();
	}
	//-------------------------------------------------------------------------------------------------------------
	/**
	 * @return axis of ordinal months Jan-Dec for year
	 */
	public static AxisTimeData createYearOfMonths(final int year)
	{
		TimeStampedAxisInformation axis = new TimeStampedAxisInformation(TallyDurationEnum.month);

		axis.startAtMidnight = true;

		// One stamp is added per month until the year rolls over, giving 12. computeAxis is not
		// called, so both lists are filled here.
		GregorianCalendar gc = newGregorianCalendar(year, GregorianCalendar.JANUARY, 1, 0);

		while (gc.get(GregorianCalendar.YEAR) == year)
		{
			axis.timeStampsInData.add(gc.getTimeInMillis());
			axis.timeStampsInAxis.add(gc.getTimeInMillis());

			gc.add(GregorianCalendar.MONTH, 1);
		}

		return axis.createTimeAxis();
	}
	//-------------------------------------------------------------------------------------------------------------
	
	//-------------------------------------------------------------------------------------------------------------
	/**
	 * @return axis of ordinal days (at 12a) 1-n for year, month referenced to Jan==0
	 */
	public static AxisTimeData createMonthOfDays(final int year, final int monthJanEq0)
	{
		TimeStampedAxisInformation axis = new TimeStampedAxisInformation(TallyDurationEnum.day);

		axis.startAtMidnight = true;

		GregorianCalendar gc = newGregorianCalendar(year, monthJanEq0, 1, 0);

		// The loop ends when the month changes, so February 2024 yields 29 midnight stamps.
		while (gc.get(GregorianCalendar.MONTH) == monthJanEq0)
		{
			axis.timeStampsInData.add(gc.getTimeInMillis());
			axis.timeStampsInAxis.add(gc.getTimeInMillis());

			gc.add(GregorianCalendar.DATE, 1);
		}

		return axis.createTimeAxis();
	}
	//-------------------------------------------------------------------------------------------------------------
	
	private boolean startAtMidnight = false;
	
	private final TallyDurationEnum TD;
	
	public TimeStampedAxisInformation(final TallyDurationEnum TD)
	{
		this.TD = TD;
	}
	
	private final List<Long> timeStampsInData = new ArrayList<>();
	
	public long getFirstTime()	{ return timeStampsInData.get(0); }
	public long getLastTime()	{ return timeStampsInData.get(timeStampsInData.size() - 1);	}
	
	public void computeAxis_YMDH(Iterable<? extends VehicleTallyRec> records)
	{
		// Year durations use the month axis, and any duration without its own case falls back to
		// the hour axis.
		switch(TD)
		{
		case hr	: computeHourAxis(records);
		break;
		case day: computeDayAxis(records);
		break;
		case month: computeMonthAxis(records);
		break;
		case year: computeMonthAxis(records);
		break;
		default	: computeHourAxis(records);
		break;
		}
	}
	
	private void computeMonthAxis(final Iterable<? extends RawTrafficDataTrafficElement> records)
	{
		// This local set hides the field and drops records that trim to the same month.
		final HashSet<Long> timeStampsInData = new HashSet<>(); 

		for(RawTrafficDataTrafficElement rec: records)
		{
			final long time = trimMonth(rec.getTime()).getTimeInMillis();
			timeStampsInData.add(time);
		}

		computeAxis(timeStampsInData);
	}
	//-------------------------------------------------------------------------------------------------------------
	private void computeDayAxis(final Iterable<? extends RawTrafficDataTrafficElement> records)
	{
		final HashSet<Long> timeStampsInData = new HashSet<>(); 

		for(RawTrafficDataTrafficElement rec: records)
		{
			// Day axes trim to the day, so all hours in a day collapse to one
			// stamp.
			final long time = trimDay(rec.getTime()).getTimeInMillis();
			timeStampsInData.add(time);
		}

		computeAxis(timeStampsInData);
	}
	//-------------------------------------------------------------------------------------------------------------
	private void computeHourAxis(final Iterable<? extends VehicleTallyRec> records)
	{
		final HashSet<Long> timeStampsInData = new HashSet<>(); 

		// Hour stamps are the raw actual start times and are not trimmed.
		for(VehicleTallyRec rec: records)
			timeStampsInData.add(rec.getTimeActualStart());

		computeAxis(timeStampsInData);
	}
	//-------------------------------------------------------------------------------------------------------------
	
	public void computeAxis(final Collection<Long> _timeStampsInData)
	{
		// An empty input is rejected because the first and last stamps are read below.
		if (_timeStampsInData.size() == 0)
			throw new RuntimeException("No time stamps presented");

		// Clearing first lets a new call replace the data stamps rather than add to them.
		timeStampsInData.clear();
		timeStampsInData.addAll(_timeStampsInData);

		Collections.sort(timeStampsInData);

		// Padding steps forward from the earliest stamp's midnight and adds each step that is
		// before it. For an hourly axis starting at 06:00, this adds 00:00 to 05:00, which is six
		// stamps. If the start is 06:30, it adds 00:00 to 06:00, which is seven.
		if (startAtMidnight)
		{
			final long earliest = timeStampsInData.get(0);

			GregorianCalendar gc = trimDay(earliest);

			while (gc.getTimeInMillis() < earliest)
			{
				timeStampsInData.add(gc.getTimeInMillis());
				gc.add(TD.GC_ID, TD.GC_COUNT);
			}

			// The padded stamps were appended after the data, so the list is sorted again.
			Collections.sort(timeStampsInData);
		}

		GregorianCalendar gc = newGregorianCalendar(getFirstTime());

		final long lastTime = getLastTime();

		// The last stamp is included, and every step in between is added even where the data has
		// gaps. An hourly span from 00:00 to 23:00 gives 24 intervals.
		while (gc.getTimeInMillis() <= lastTime )
		{
			timeStampsInAxis.add(gc.getTimeInMillis());
			gc.add(TD.GC_ID, TD.GC_COUNT);
		}
	}
	//-------------------------------------------------------------------------------------------------------------

	public final List<Long> timeStampsInAxis = new ArrayList<>();
	
	public int numberOfIntervals() { return timeStampsInAxis.size(); }

	public AxisTimeData createTimeAxis()
	{
		// The axis has no title and uses the Interval scale, unlike the daily, hourly and
		// 15-minute builders below.
		return new AxisTimeData(TD,
				                this.getFirstTime(),
				                this.numberOfIntervals(),
				                null,
				                DimensionScale.Interval
				                );
	}
	//-------------------------------------------------------------------------------------------------------------

	protected static AxisTimeData createDailyAxis(RawTrafficData data)
	{
		ComputeAxisInfo info = new ComputeAxisInfo(data);
		
		// Unlike createTimeAxis, this is a Ratio-scale axis titled "Date" spanning whole days.
		return new AxisTimeData(TallyDurationEnum.day, info.firstTime.getTimeInMillis(), info.days, "Date", DimensionScale.Ratio);
	}
	//-------------------------------------------------------------------------------------------------------------

	protected static AxisTimeData createDailyAxis(Timeframe SR)
	{
		ComputeAxisInfo info = new ComputeAxisInfo(SR);
		
		return new AxisTimeData(TallyDurationEnum.day, info.firstTime.getTimeInMillis(), info.days, "Date", DimensionScale.Ratio);
	}
	//-------------------------------------------------------------------------------------------------------------

	protected static AxisTimeData createHourlyAxis(RawTrafficData data)
	{
		ComputeAxisInfo info = new ComputeAxisInfo(data);
		
		return new AxisTimeData(TallyDurationEnum.hr, info.firstTime.getTimeInMillis(), info.hours, "Hour",DimensionScale.Ratio);
	}

	//-------------------------------------------------------------------------------------------------------------
	public static AxisTimeData create15MinAxis(RawTrafficData data)
	{
		ComputeAxisInfo info = new ComputeAxisInfo(data);
		
		return new AxisTimeData(TallyDurationEnum.m15, info.firstTime.getTimeInMillis(), info.get15MPeriods(), "Time",DimensionScale.Ratio);
	}
	
	/**
	 * Works out a whole-day span and its day and hour counts from a timeframe or from a data set's
	 * station record, tallies and observations.
	 */
	static class ComputeAxisInfo
	{

		GregorianCalendar firstTime = null;
		GregorianCalendar lastTime = null;

		final int days;
		final int hours;
		
		/**
		 * There are four 15-minute periods per hour.
		 */
		public int get15MPeriods() { return hours*4; }
		
		private ComputeAxisInfo(Timeframe SR)
		{
			firstTime = trimDay(SR.getTime());
			
			boolean addDay = false;

			lastTime = trimDay(SR.getEndTime());
			// An end that is not at midnight counts its partial day as whole. A span from Jan 1
			// 08:00 to Jan 3 10:00 becomes Jan 1 00:00 to Jan 4 00:00.
			addDay = SR.getEndTime() != lastTime.getTimeInMillis();

			if (addDay)
				lastTime.add(GregorianCalendar.DATE, 1);

			days = daysDifference(firstTime.getTimeInMillis(),lastTime.getTimeInMillis()); 
			
			hours = RawFmtUtils.hoursDifference(firstTime.getTimeInMillis(),lastTime.getTimeInMillis());
		}
		private ComputeAxisInfo(RawTrafficData data)
		{
			ObservationRec[] firstAndLast = data.getFirstAndLastObservation();
			
			// The start is taken from the station record's start time if present, else from the
			// first observation.
			if (data.header.S.SR.hasStartTime())
			{
				firstTime = trimDay(data.header.S.SR.getStartTime());
			}
			else
			{
				if (firstAndLast[0] == null)
				{
					// With neither a start time nor any observation, every count is zero at time
					// 0.
					firstTime = newGregorianCalendar(0L);
					lastTime = newGregorianCalendar(0L);
					days = 0;
					hours = 0;
					return;
				}

				firstTime = trimDay(firstAndLast[0].getTime());
			}

			boolean addDay = false;

			if (data.header.S.SR.hasEndTime())
			{
				lastTime = trimDay(data.header.S.SR.getEndTime());
				addDay = data.header.S.SR.getEndTime() != lastTime.getTimeInMillis();
			}
			else
			{
				// With no recorded end, the last tally's actual end is preferred over the last
				// observation.
				if (data.numberOfTallies() > 0)
				{
					lastTime = trimDay(data.getLastTally().getTimeActualEnd());
					addDay = data.getLastTally().getTimeActualEnd() != lastTime.getTimeInMillis();
				}
				else
				if (data.numberOfObservations() > 0)
				{
					lastTime = trimDay(firstAndLast[1].getTime());
					addDay = firstAndLast[1].getTime() != lastTime.getTimeInMillis();
				}
			}
			
			// With no end source at all, the axis is zeroed just like the no-start case.
			if (lastTime == null)
			{
				firstTime = newGregorianCalendar(0L);
				lastTime = newGregorianCalendar(0L);
				days = 0;
				hours = 0;
				return;
			}
			
			if (addDay)
				lastTime.add(GregorianCalendar.DATE, 1);

			days = daysDifference(firstTime.getTimeInMillis(),lastTime.getTimeInMillis()); 
			
			hours = RawFmtUtils.hoursDifference(firstTime.getTimeInMillis(),lastTime.getTimeInMillis());
		}
	}
	
}
