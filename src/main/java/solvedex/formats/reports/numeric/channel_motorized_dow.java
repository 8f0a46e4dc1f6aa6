/*
 * Builds a day-of-week profile of motorized counts for each channel series, from hourly or
 * sub-hour tallies. A channel_motorized_time delegate handles initialisation and may rebuild
 * hourly tallies from vehicles before the tally duration is checked. compute puts each tally into
 * per-series [day][hour] arrays of vehicles and tally counts. The result object turns those arrays
 * into hourly averages, daily totals, direction totals, an ADT and a report with one value per
 * series and weekday.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.function.Predicate;

public class channel_motorized_dow extends CountTallyReport {

	/**
	 * Supplies the tallied field, the tally rebuild and the vehicle filter.
	 */
	private final channel_motorized_time delegate = new channel_motorized_time();

	@Override
	public TallyCountField getTalliedProperty() { return delegate.getTalliedProperty(); }

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		
		// This call may rebuild tallies into data, so the duration check below reads the header
		// after any rebuild.
		boolean result = delegate.doInit(fileName, data, computationOptions);
		if (!result) return false;

		// A tally must fit inside one hour-of-day cell, so any other duration is rejected.
		return (data.header.T.TD==TallyDurationEnum.hr || data.header.T.TD.isSubHour());
	
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		channel_motorized_dow_result result = compute(fileName.getStationID(), data); 

		return result.toReport();		
	}

	/**
	 * count sums vehicles and hours sums tally counts for getTotalForDirection.
	 */
	public static class TotalForDirectionResult {
		public int count, hours;
		
		private void addCounts(int...data) {
			for(final int d:data)
				count+=d;
		}
		private void addHours(int...data) {
			for(final int d:data)
				hours+=d;
		}

		
	}
	
	public static class channel_motorized_dow_result {
		private final channel_motorized_dow parent;
		public final String stationID;
		public final RawTrafficDataHeader header;
		
		/** number of tallies per [series][day of week][hour of day] */
		public final int[][][] hours;
		public final int[][][] vehicles;
		
		/**
		 * A channel without a series ID is left out of the arrays and out of every sum.
		 */
		public final NumericReportHelper.SeriesComputerFromChannel s;
		
		private channel_motorized_dow_result(channel_motorized_dow owner,final String stationID,final RawTrafficDataHeader header) {
			this.parent=owner;
			this.stationID=stationID;
			this.header=header;
			
			s = new NumericReportHelper.SeriesComputerByChannel();
			s.init(header);
			
			final int channels=header.getNumberOfChannels();
			this.hours = new int[channels][7][24];
			this.vehicles = new int[channels][7][24];
		}
				
		/**
		 * Returns false and drops the tally when its channel has no series.
		 */
		private boolean addMotorized(final int channelID, final int dowSunEq0, final int hod, final long motorized) {
			Integer seriesID = s.getSeriesID(channelID);
			if(seriesID!=null) {
				hours[seriesID][dowSunEq0][hod]++;
				vehicles[seriesID][dowSunEq0][hod] += motorized;
				
				return true;
			}
			else return false;
		}

		/**
		*weekdayOrWeekend=true gives you the totals for Mon-Fri.
		*weekdayOrWeekend=false gives you the totals for Sat-Sun.
		*
		*/
		public TotalForDirectionResult getTotalForDirection(boolean NE_or_SW, boolean weekdayOrWeekend) {
			// Tally counts come only from the first matching channel, while vehicles are summed
			// over all of them. For example, two northbound channels with 120 weekday tallies each
			// give hours 120, not 240.
			boolean isFirstChannelInDir=true;
			TotalForDirectionResult result = new TotalForDirectionResult();
			
			for(ChannelData ch: header.S.getAllChannels()) {
				if (ch.to1.getDir()==ChannelDirEnum.undefined) continue;
				if (NE_or_SW!=ch.to1.getDir().isNorthOrEast()) continue;
				
				Integer seriesID = s.getSeriesID(ch.getChannelID());
				
				if (weekdayOrWeekend) {
					//Mon-Fri
					for(int hod=0; hod<24; hod++)
						result.addCounts(vehicles[seriesID][1][hod],vehicles[seriesID][2][hod],vehicles[seriesID][3][hod],vehicles[seriesID][4][hod],vehicles[seriesID][5][hod]);
				}
				else {
					//Sat-Sun
					for(int hod=0; hod<24; hod++)
						result.addCounts(vehicles[seriesID][0][hod],vehicles[seriesID][6][hod]);					
				}
				
				if (isFirstChannelInDir) {
					if (weekdayOrWeekend) {
						//Mon-Fri
						for(int hod=0; hod<24; hod++)
							result.addHours(hours[seriesID][1][hod],hours[seriesID][2][hod],hours[seriesID][3][hod],hours[seriesID][4][hod],hours[seriesID][5][hod]);
					}
					else { 
						//Sat-Sun
						for(int hod=0; hod<24; hod++)
							result.addHours(hours[seriesID][0][hod],hours[seriesID][6][hod]);	
					}
					
					isFirstChannelInDir=false;
				}				
			}			
			
			return result;
		}
		
		/**
		 * Each hour ends up as the sum, over matching channels and all seven weekdays, of the
		 * hourly averages.
		 */
		public _dayresult getAvgWeekForDirection(boolean NE_or_SW) {
			_dayresult result = new _dayresult(-1); //no single day of week
			for(ChannelData ch: header.S.getAllChannels()) {
				if (ch.to1.getDir()==ChannelDirEnum.undefined) continue;
				if (NE_or_SW!=ch.to1.getDir().isNorthOrEast()) continue;
				
				_dayresult incData = getChannelSumWeek(ch.getChannelID());
				result.add(incData);
			}
			
			return result;
		}

		/**
		 * The false return of add is ignored here, so channels with gaps still contribute the
		 * hours they have filled.
		 */
		public _dayresult getAvgDayForDirection(boolean NE_or_SW,int dowSunEq0) {
			_dayresult result = new _dayresult(-1); //no single day of week
			for(ChannelData ch: header.S.getAllChannels()) {
				if (ch.to1.getDir()==ChannelDirEnum.undefined) continue;
				if (NE_or_SW!=ch.to1.getDir().isNorthOrEast()) continue;
				
				_dayresult incData = getChannelAvgDay(ch.getChannelID(), dowSunEq0);
				result.add(incData);
			}
			
			return result;
		}
		
		/**
		 * Each hour holds vehicles times tallies per hour, divided by tallies in that cell; hours
		 * with no tallies stay null. An unknown channel gives an all-null result.
		 */
		public _dayresult getChannelAvgDay(final int channelID, final int dowSunEq0) {
			// With sub-hour tallies the multiplication scales the per-tally mean up to an hourly
			// volume. For example, 100 vehicles over 4 tallies give 100*4/4 = 100.0 when
			// periodsPerHour() returns 4.
			Integer seriesID = s.getSeriesID(channelID);
			int numberSet=0;
			_dayresult result = new _dayresult(dowSunEq0);
			if (seriesID!=null) {
				for(int hod=0; hod<24; hod++) {
					// Example: 300 vehicles over 3 Monday 08:00 hourly tallies gives 100.0 for hour 8.
					boolean didSet = result.set(hod, vehicles[seriesID][dowSunEq0][hod] * header.T.TD.periodsPerHour(), hours[seriesID][dowSunEq0][hod]);
					if (didSet) numberSet++;
				}
			}
			return result;
		}		
		
		/**
		 * An hour stays null only if every weekday lacked tallies there; a missing day simply adds
		 * nothing.
		 */
		public _dayresult getChannelSumWeek(final int channelID) {
			_dayresult result = new _dayresult(-1);
			for(int dowSunEq0=0; dowSunEq0<7; dowSunEq0++)
			{
				_dayresult d = getChannelAvgDay(channelID, dowSunEq0);
				result.add(d);
			}
			return result;
		}
		
		/**
		 * Covers all channels, with or without a direction. Returns null as soon as any channel
		 * has a null hour, including a channel with no series, so only complete days give a
		 * result.
		 */
		public _dayresult getAvgDay(int dowSunEq0) {
			_dayresult result = new _dayresult(dowSunEq0);
			for(ChannelData ch: header.S.getAllChannels()) {
				_dayresult r = getChannelAvgDay(ch.getChannelID(), dowSunEq0);
				if (!result.add(r)) return null; 
			}
			return result;
		}

		public Number getAvgDayTotal(int dowSunEq0) {
			_dayresult dr = getAvgDay(dowSunEq0);
			if(dr==null) return null;
			else return dr.getTotal();
		}

		/**
		 * Takes the mean of the daily totals over weekdays that have a complete total. Totals of
		 * 1000, 1200 and 1100 with the other four days null give 1100.0; the result is null when
		 * no day is complete.
		 */
		public Double getADT() {
			double total=0;
			int countDays=0;
			for(int dowSunEq0=0; dowSunEq0<7; dowSunEq0++) {
				Number t = getAvgDayTotal(dowSunEq0);
				if (t==null) continue;
				countDays++;
				total+=t.doubleValue();
			}
			return countDays>0 ? (total/countDays) : null;
		}
		
		
		/**
		 * A weekday whose profile has any null hour is left unset rather than written as zero.
		 */
		public NumericReportData toReport() {
			AxisNumericData X = AxisFactory.createDOWAxis();
			
			NumericReportData nrd = new NumericReportData(parent.getKey(), stationID, X, WKAxisFieldEnum.count, this.s);
			
			for(ChannelData ch: header.S.getAllChannels()) {
				Integer seriesID = s.getSeriesID(ch.getChannelID());
				if (seriesID!=null) {
					for(int dow=0; dow<7; dow++) {
						Number dayAvgTotal = getChannelAvgDay(ch.getChannelID(), dow).getTotal();
						if (dayAvgTotal!=null)
							nrd.setValue(seriesID, dow, dayAvgTotal.doubleValue());
					}
				}
			}			
			return nrd;
		}		
	}
	
	protected channel_motorized_dow_result compute(String stationID, RawTrafficData data) {
		channel_motorized_dow_result result = new channel_motorized_dow_result(this, stationID, data.header);
		
		boolean didAdd=false;
		for(VehicleTallyRec tally:data.tallies()) {
			// Subtracting one turns the value of getDOW into the 0..6 index; the weekday sums read
			// 1..5 as Mon-Fri and 0 and 6 as Sat-Sun.
			int dowSunEq0 = RawFmtUtils.getDOW(tally.getTime())-1;
			int hod = RawFmtUtils.getHour(tally.getTime());
			
			didAdd = result.addMotorized(tally.channelID,dowSunEq0,hod, tally.trafficmonitoring.totalMotorized);
		}
		
		return result;
	}

	/**
	 * Sets the filter on the delegate before doInit so any rebuild applies it, and returns null
	 * when initialisation fails.
	 */
	public static channel_motorized_dow_result compute(RawTrafficDataFilename fileName, RawTrafficData data, Predicate<VehicleRec> filter) throws Exception {
		channel_motorized_dow c = new channel_motorized_dow();		
		c.delegate.filter=filter;
		
		if (c.doInit(fileName, data, c.createComputationOptions())) {
			channel_motorized_dow_result result = c.compute(fileName.getStationID(), data); 
			return result;			
		}
		else return null;
	}
	
	/**
	 * Holds 24 nullable hourly averages, where null means no data; dowSunEq0 is -1 for profiles
	 * that combine several days.
	 */
	public static class _dayresult {
		public final int dowSunEq0;

		private _dayresult(final int dowSunEq0) { this.dowSunEq0=dowSunEq0; }
		
		public final Double[] avgHourVols = new Double[24];
		
		/**
		 * The range runs from fromHour inclusive to toHour exclusive, and one null hour in it
		 * makes the whole total null.
		 */
		public Double getTotal(final int fromHour, final int toHour) {
			double result=0;
			for(int hod=fromHour; hod<toHour; hod++) {
				if (avgHourVols[hod]==null) return null;
				
				result+=avgHourVols[hod].doubleValue();
			}
			return result;
		}

		public Double getTotal() { return this.getTotal(0,24); }

		/**
		 * A zero tally count leaves the hour null and returns false instead of dividing.
		 */
		private boolean set(final int hod, final int vehicles, final int hoursInResult) {
			if (hoursInResult<=0) return false;
			avgHourVols[hod] = vehicles/(double)hoursInResult;
			return true;
		}
		
		/**
		 * A null hour in this profile counts as 0. Null hours in incData are skipped but make the
		 * result false, which getAvgDay uses to reject incomplete data.
		 */
		private boolean add(final _dayresult incData) {
			boolean result=true;
			
			for(int hod=0; hod<24; hod++) {
				if (incData.avgHourVols[hod]!=null) {
					double currentVal = (avgHourVols[hod]!=null) ? avgHourVols[hod] : 0d;
					avgHourVols[hod] = currentVal + incData.avgHourVols[hod];
				}
				else
					result=false;
			}
			
			return result;
		}
	}
}
