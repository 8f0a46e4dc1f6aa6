/*
 * Finds, for each day of tallies, the busiest AM, PM and whole-day hour and its peak hour factor,
 * per direction and for both directions combined. operate rebuilds 15-minute tallies from vehicle
 * observations when no tallies exist; PeakHourFactorResult then sends each tally, by channel
 * direction, to a DirPeakHourData, which keeps one _DailyPeakHourData per calendar day. Each day
 * accumulates values into a ListOfHours of linked ComputedHour slots, which are hourly or
 * quarter-hourly depending on the tally duration. Once all tallies are added, reCompute picks each
 * day's maxima and folds them into the direction's overall PEAK. PHTallyComputer drives the same
 * structures from plain timestamped values.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

/**
 * Computes the peak hours for each day of data.
 * The AM Peak Hour is the hour starting between 00:00 and 11:45 that has the highest volume;
 * the PM Peak Hour is the hour starting between 12:00 and 23:45 that has the highest volume.
 * <br>
 * Results are kept for the traffic flowing in each direction and for both directions combined.
 * <br>
 * The PHF needs 15-min periods, so it is only calculated if the data has 15-min periods and is 0 otherwise.
 */
public class ComputePeakHourFactor implements RawTrafficDataOperator {
	/**
	 * Stays null when the data holds neither tallies nor observations, or when its tally duration
	 * gives zero periods per hour.
	 */
	public PeakHourFactorResult result;// constructed in 'operate' when data is supplied
	/**
	 * Selects which tally quantity is summed; it is read through field.get with the header's
	 * units.
	 */
	public TrafficMonitoringTallyFieldNamespace field=TrafficMonitoringTallyFieldNamespace.motorized; 
	public UnitsUsed units=null; 
	/**
	 * Null accepts every channel; a rejected channel's tallies are left out of its own direction
	 * and out of BOTH.
	 */
	public Predicate<ChannelData>  filterChannel=null; 
	/**
	 * Null, or a timeframe that is not completely set, accepts every period.
	 */
	public Timeframe between=null;
	
	public static PeakHourFactorResult compute(RawTrafficData data) throws Exception {
		return compute(data,null,null);
	}
 
	/**
	 * Uses a fresh operator, so the time and channel filters apply to this call only; returns null
	 * in the same cases that leave result null.
	 */
	public static PeakHourFactorResult compute(RawTrafficData data, Timeframe between, Predicate<ChannelData> filterChannel) throws Exception {
		ComputePeakHourFactor op=new ComputePeakHourFactor();
		op.between=between;
		op.filterChannel=filterChannel;
		op.operate(data);
		return op.result;
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		this.result=null;
		// With no tallies, vehicle observations are turned into 15-minute tallies first; with
		// neither there is nothing to compute.
		if (data.numberOfTallies()==0) { 
			if (data.numberOfObservations()<=0) {
				return; 
			}
			(new Rebuild15mTalliesFromVehicles()).operate(data);//rebuild tallies 
		}
		int periodsPerHour=data.header.T.TD.periodsPerHour(); 
		if (periodsPerHour==0) {
			return;
		}
		// The result reads the header's tally duration to choose hourly or quarter-hour slots, so
		// it is built after any rebuild above.
		result=new PeakHourFactorResult( this, data.header);
		List<TalliesInPeriod>  it=data.toTalliesByPeriod();
		result.addTallies( it );
	}
	
	/**
	 * Holds one day of slots, each linked to its neighbours so that a slot can sum the full hour
	 * starting at it.
	 */
	public static abstract class ListOfHours {
		protected final ComputedHour[] hourPeriods;
		public ListOfHours(int periodsPerHour) {
			super();
			ComputedHour prev=null;
			// 24 slots for hourly data and 96 for quarter-hours; the first slot has no prev and
			// the last has no next.
			hourPeriods=new ComputedHour[ periodsPerHour*24 ];
			for(int i=0;i<hourPeriods.length;i++) {
				hourPeriods[i]=new ComputedHour(periodsPerHour);
				if (prev!=null) {hourPeriods[i].prev=prev; prev.next=hourPeriods[i];}
				prev= hourPeriods[i];
			}
		}
		
		public abstract void add(int hour,int minute, double val);
		
		public ComputedHour getMax() {
			return getMax(0,24);
		}
		
		/**
		 * Takes the first slot whose start hour is in range and replaces it only on a strictly
		 * greater hour total, so ties keep the earliest start; returns null only if no slot is in
		 * range.
		 */
		public ComputedHour getMax(int fromStartHourOfDay, int toStartHourOfDayExcl) {
			double maxValue=0;
			ComputedHour result=null;
			for(ComputedHour p: hourPeriods) {
				if (p.isInside(fromStartHourOfDay, toStartHourOfDayExcl)) {
					double newValue=p.getValue();
					if (null==result) {maxValue= newValue; result= p;}
					if (newValue>maxValue) {maxValue= newValue; result= p;}
				}
			}
			return result;
		}
	}
	
	public static class ListOf24Hours extends ListOfHours {
		public ListOf24Hours() {
			super( 1 );
			for(int hour=0;hour<24;hour++) {
				this.hourPeriods[hour].starthour=hour;
			}
		}

		@Override
		public void add(int hour,int minute, double val) {
			// The minute is ignored: every value for the hour goes to its single slot, so
			// sub-hourly tallies of data that is not 15-minute data add up per hour.
			ComputedHour ch=this.hourPeriods[hour];
			ch._value+=val;
		}
	}
	
	public static class ListOf96QuarterHours extends ListOfHours {
		public ListOf96QuarterHours() {
			super( 4 );
			int index=0;
			for(int hour=0;hour<24;hour++) {
				for(int p=0;p<4;p++) { 
					this.hourPeriods[index].starthour=hour;
					this.hourPeriods[index].startminute=p*15;
					index++;
				}
			}
		}

		@Override
		public void add(int hour,int minute, double val) {
			// first quarter of the hour, then move to the quarter the minute falls in
			int period= hour*4;
			// Minute 0 stays in the hour's first quarter, e.g. 14:00 maps to slot 56; later
			// minutes add the sub-period minus one to that base.
			if (minute>0) { 
				period+=(TallyDurationEnum.m15.getHourlySubPeriod(minute)-1);
			}
			ComputedHour ch=this.hourPeriods[period];
			ch._value+=val;
		}
	}
	
	
	/**
	 * One hourly or quarter-hour slot of a day; _value holds only the sum added to this slot.
	 */
	static class ComputedHour {
		public int starthour; // 0..23
		public int startminute;  
		private double _value;
		private ComputedHour prev, next;
		private int periodsPerHour;
		@Override
		public String toString() {
			StringBuilder sb=new StringBuilder();
			sb.append( RawFmtUtils.formatHHmm(this.starthour , this.startminute) ).append(" ").append((int)this.getValue());
			return sb.toString();
		}
		private ComputedHour(int periodsPerHour) {
			this.periodsPerHour=periodsPerHour;
		}

		/**
		 * Tests the start hour alone, so a quarter-hour starting at 11:45 counts as AM although
		 * most of its hour lies after noon.
		 */
		public boolean isInside(int fromHourInc, int toHourExc) {
			if (this.starthour<fromHourInc) return false;
			if (this.starthour>=toHourExc) return false;
			return true;
		}
		
		/**
		 * Sums this slot and the following ones up to one hour's worth, skipping non-positive
		 * values and adding nothing past the day's last slot; e.g. quarters 100, 120, 90 and 90
		 * give 400.
		 */
		public double getValue() {
			ComputedHour ch=this;
			double result=0;
			for(int p=0;p<this.periodsPerHour;p++) {
				if (ch==null) continue;
				if (ch._value>0) result+=ch._value;
				ch=ch.next;
			}
			return result;	
		}
		
		/**
		 * Defined only for quarter-hour lists: the hour total divided by four times the largest
		 * quarter, e.g. 400 / (4 x 120) = 0.83.
		 */
		private double getPHF() {
			// Hourly slots have no sub-periods to compare, so their factor is 0.
			if (this.periodsPerHour!=4) return 0;
			ComputedHour ch=this;
			double max=0, total=0;
			for(int p=0;p<this.periodsPerHour;p++) {
				double v=ch._value;
				if (v>max) max=v;
				total+=v;
				ch=ch.next;
			}
			// An empty hour returns 0 instead of dividing 0 by 0.
			if (total==0) return 0;
			return total/(max*this.periodsPerHour);
		}
		
		/**
		 * Fills the output record from this slot, working out the hour total and the factor at
		 * copy time.
		 */
		public void copyTo(PeakHourDayData.PeakHourData result) {
			result.hour=this.starthour;
			result.minute=this.startminute;
			result.value=getValue();
			result.PHF=getPHF();
		}
	}
	
	/**
	 * Results for one direction: per-day peaks keyed by the day's start in milliseconds, plus
	 * PEAK, the greatest AM, PM and whole-day values over all days.
	 */
	public static class DirPeakHourData {
		private final HashMap<Long, _DailyPeakHourData> byDay=new HashMap<Long, _DailyPeakHourData>();
		public final _DailyPeakHourData PEAK; 
		private final boolean periods_24_or_96;
		private final ComputePeakHourFactor parent;
		@Override
		public String toString() {
			return "" + this.PEAK._dir+ " has "+ this.byDay.size() + " days";
		}
		private DirPeakHourData(ComputePeakHourFactor parent, int dir, boolean periods_24_or_96) {
			// PEAK is keyed to time 0 and only collects copies through updateIfGreater; its own
			// slot list stays empty.
			this.PEAK=new _DailyPeakHourData( 0,dir,periods_24_or_96);
			this.periods_24_or_96=periods_24_or_96;
			this.parent=parent;
		}
		
		private void add(VehicleTallyRec vtr, Number value) {
			long date=RawFmtUtils.trimDay(vtr.getTime()).getTimeInMillis();
			int hour=RawFmtUtils.getHour(vtr.getTime());
			// A sub-hourly tally starts at (sub-period - 1) x tally minutes, e.g. the third
			// 15-minute tally starts at minute 30; hourly or longer tallies start at minute 0.
			int minute=( (vtr.getTD().periodsPerHour()>1) ?  
					( (vtr.getHourlySubPeriod()-1) *vtr.getTD().minutes )
					:
					0 );
			add(date,hour,minute,value);
		}

		private void add(long date, int hour, int minute, Number value) {
			_DailyPeakHourData dayData=this.byDay.get(date);
			// A day is created on its first tally even when the value is null, so it still appears
			// among the days, with empty totals.
			if (dayData==null) {
				dayData=new _DailyPeakHourData( date, 0, periods_24_or_96);
				this.byDay.put(date, dayData); 
			}
			if (value!=null) dayData.computed.add(hour, minute, value.doubleValue());
		}
		
		/**
		 * Among the days falling on this weekday (Sunday is 1), returns the chosen period of the
		 * day with the largest value for it, or null if no day matches; ties keep whichever day
		 * the hash map yields first.
		 */
		public PeakHourDayData.PeakHourData getForDayOfWeek(int dowSunEq1, PeakHourDayData.PeakTimePeriod period) {
			_DailyPeakHourData best=null;
			double bestValue=-Double.MAX_VALUE;
			for(_DailyPeakHourData d: this.byDay.values()) {
				if ( (d.DOW==dowSunEq1) && 
						(d.getPeriod(period).value>bestValue) ) {best= d; bestValue=d.getPeriod(period).value;} 
			}
			return best!=null ?
					best.getPeriod(period) 	:
					null;
		}
 
		/**
		 * Each day must be recomputed before the fold, because updateIfGreater compares the AM, PM
		 * and ALL values the day has just copied.
		 */
		private void reCompute() {
			for(_DailyPeakHourData oneday: this.byDay.values()) {
				oneday.reCompute();
			}
			for(_DailyPeakHourData oneday: this.byDay.values()) {
				this.PEAK.updateIfGreater(oneday);
			}
		}
	}
	
	/**
	 * Holds one DirPeakHourData per direction plus BOTH, all using the same slot size.
	 */
	public static class PeakHourFactorResult
	// represents the results for a station  
	{
		public final DirPeakHourData N_E;
		public final DirPeakHourData S_W;
		public final DirPeakHourData BOTH;
		
		private final boolean periods_24_or_96;
		private final RawTrafficDataHeader header;
		private final ComputePeakHourFactor parent;
		
		private PeakHourFactorResult( ComputePeakHourFactor parent, RawTrafficDataHeader header) {
			this.parent=parent;
			// Only exactly 15-minute data gets quarter-hour slots and a nonzero factor; every
			// other duration is summed per hour.
			this.periods_24_or_96= (header.T.TD.minutes!=15);
			this.header=header; 
			this.N_E=new DirPeakHourData(parent, ChannelDirEnum.n.getCode(), this.periods_24_or_96);
			this.S_W=new DirPeakHourData(parent, ChannelDirEnum.s.getCode(), this.periods_24_or_96);
			this.BOTH=new DirPeakHourData(parent, 0, this.periods_24_or_96);
		}
		private boolean acceptTime(long value) {
			if (this.parent.between==null) return true;
			if (!this.parent.between.isCompletelySet()) return true;
			return this.parent.between.isBetween(value);
		}

		private void addTallies(  List<TalliesInPeriod>  it) throws Exception
		{
			for(TalliesInPeriod t: it) {
				if (!acceptTime(t.getTime())) continue; 
 
				for(VehicleTallyRec vtr: t) {
					boolean canUse=true;
					// The channel is looked up even when no filter is set, since its direction
					// picks the bucket.
					ChannelData cd=this.header.S.getChannel(vtr.channelID);
					if (this.parent.filterChannel!=null) {
						canUse=this.parent.filterChannel.test(cd);
					}
					DirPeakHourData dir=S_W;
					// Channels with an undefined direction fall into S_W along with those going
					// south or west.
					if ( (cd.to1.getDir()!=ChannelDirEnum.undefined) && cd.to1.getDir().isNorthOrEast()) {
						dir=N_E;
					}
	 				Number value=parent.field.get(vtr,this.header.F.FU);
					if (canUse) {
		 				dir.add(vtr, value);
		 				BOTH.add(vtr, value);
					}
				}
			}
			// Peaks are picked only after every tally has been added.
			N_E.reCompute(); 
			S_W.reCompute();
			BOTH.reCompute();
		}
	}
	
	/**
	 * The same three directions without an operator or header, fed by PHTallyComputer instead of
	 * by tallies.
	 */
	public static class PeakHourFactorResultForSimpleMethod
	// represents the results for a station  
	{
		public final DirPeakHourData N_E;
		public final DirPeakHourData S_W;
		public final DirPeakHourData BOTH;
		
		private PeakHourFactorResultForSimpleMethod(boolean periods_24_or_96) {
			this.N_E=new DirPeakHourData(null, ChannelDirEnum.n.getCode(), periods_24_or_96);
			this.S_W=new DirPeakHourData(null, ChannelDirEnum.s.getCode(), periods_24_or_96);
			this.BOTH=new DirPeakHourData(null, 0, periods_24_or_96);
		}
		
		private void reCompute() {
			this.N_E.reCompute();
			this.S_W.reCompute();
			this.BOTH.reCompute();
		}
	}
	
	
	/**
	 * Lets a caller pick one direction of a PeakHourFactorResult by name; each constant returns
	 * the matching bucket.
	 */
	public enum DirOptions {
		NE("North or East") {
			@Override
			public DirPeakHourData getDir(PeakHourFactorResult result) {
				return result.N_E;}
		},
		SW("South or West") {
			@Override
			public DirPeakHourData getDir(PeakHourFactorResult result) {
				return result.S_W;}
		},
		BOTH("All Directions") {
			@Override
			public DirPeakHourData getDir(PeakHourFactorResult result) {
				return result.BOTH;}
		};
		private final String description;
		DirOptions(String d) {
			 this.description=d;
		}
		public String getDescription() {return this.description;}
		abstract public DirPeakHourData getDir(PeakHourFactorResult result);
	};
	
	/**
	 * One day's AM, PM and whole-day peaks, together with the slot list they are computed from.
	 */
	public static class _DailyPeakHourData
					extends PeakHourDayData {
		private final ListOfHours computed;
		private int _dir;
		private _DailyPeakHourData(long d, int dir, boolean periods_24h_or_96) {
			// The weekday is derived from the day key d.
			super(d, RawFmtUtils.getDOW(d) );
			this._dir=dir;
			this.computed=(periods_24h_or_96? new ListOf24Hours():  new ListOf96QuarterHours());
		}
 
		public int getDir() {return this._dir;}
		
		private void reCompute() {
			// AM is the peak hour starting 00:00 to 11:45, PM the one starting 12:00 to 23:45, and
			// ALL the one with any start in the day.
			this.computed.getMax(0,12).copyTo( this.AM );
			this.computed.getMax(12,24).copyTo( this.PM );			
			this.computed.getMax().copyTo( this.ALL );
		}

		/**
		 * Each period is compared on its own, so the AM, PM and ALL of PEAK may come from
		 * different days; a tie keeps the value already held.
		 */
		private void updateIfGreater(PeakHourDayData dphd) {
			if (dphd.AM.value>AM.value) this.AM.copyFrom(dphd.AM);
			if (dphd.PM.value>PM.value) this.PM.copyFrom(dphd.PM);
			if (dphd.ALL.value>ALL.value) this.ALL.copyFrom(dphd.ALL);
		}
		
	}

	/**
	 * For callers with bare timestamped values instead of RawTrafficData; true selects hourly
	 * slots, false quarter-hours.
	 */
	public static PHTallyComputer createTallyComputer(boolean periods_24_or_96) {
		return new PHTallyComputer(periods_24_or_96);
	}
	
	public static class PHTallyComputer
	{
		private PeakHourFactorResultForSimpleMethod result;

		private PHTallyComputer(boolean periods_24_or_96) {
			this.result=new PeakHourFactorResultForSimpleMethod(periods_24_or_96);
		}
		
		/**
		 * @param value number of vehicles, autos, etc.
		 */
		public void add(boolean directionNE_or_SW,long time, double value) {
			long date=RawFmtUtils.trimDay(time).getTimeInMillis();
			int hour=RawFmtUtils.getHour(time);
			// The minute is taken from the timestamp itself rather than from a tally sub-period.
			int minute=RawFmtUtils.getMinute(time);
			
			Number motorized=value;
			// true goes to N_E and false to S_W; every value also counts toward BOTH.
			if (directionNE_or_SW) result.N_E.add(date, hour, minute, motorized);
			else result.S_W.add(date, hour, minute, motorized);
			result.BOTH.add(date, hour, minute, motorized);
		}
		
		/**
		 * Recomputes on each call, so values added after an earlier call are included.
		 */
		public PeakHourFactorResultForSimpleMethod getResult() {
			result.reCompute();
			return result;
		}
	}
}
