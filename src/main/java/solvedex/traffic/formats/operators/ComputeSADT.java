/*
 * Computes a seasonal average daily traffic by ranking months on their average daily traffic
 * (madt), taking the busiest until their sum reaches a given fraction of the yearly total, and
 * using their mean as the station's sadt. Monthly tallies supply madt directly from each tally's
 * aadt; other durations are first reduced to per-month, per-weekday totals and then averaged. The
 * months chosen for the station are recorded in monthsUsed and reused for every channel, whose
 * sadt is the mean of its own madt over exactly those months. A SADTReportLocalization creates the
 * lane records and applies channel labels to them.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.StationLabels;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ComputeSADT implements RawTrafficDataOperator {

	private final SADTResult result;
	/**
	 * Indexed by calendar month (0..11); it is filled by the station-wide selection and then read
	 * for each lane, so the station must be processed before its channels.
	 */
	private final boolean[] monthsUsed; 
	/**
	 * Share of the yearly madt total that the chosen months must reach; e.g. 0.5 stops once the
	 * busiest months add up to half of it.
	 */
	private final double fraction;
	/**
	 * Channel source used only for monthly data; when it is null, monthly data yields no lane
	 * records.
	 */
	private final RawTrafficData dataChannels;
	private SADTReportLocalization localization;
	
	public ComputeSADT(double fraction,SADTReportLocalization loc) {
		this(fraction,loc, null);
	}

	/**
	 * @param dataChannels can be null : detailed information about channels
	 */
	public ComputeSADT(double fraction, SADTReportLocalization loc, RawTrafficData dataChannels) {
		this.dataChannels=dataChannels; 
		this.localization=loc;
		this.result=new SADTResult(localization);
		this.monthsUsed=new boolean[12];
		for(int idx=0;idx<this.monthsUsed.length;idx++) this.monthsUsed[idx]=false;
		this.fraction=fraction;
	}
	
	
	@Override
	public void operate(RawTrafficData dataStation) throws Exception {
		// Monthly tallies already hold one average per month; every other duration goes through
		// the raw reduction.
		if (dataStation.header.T.TD==TallyDurationEnum.month) {
			operateMonths(dataStation);
		} else {
			operateRaw(dataStation);
		}
	}

	private void operateMonths(RawTrafficData dataStation) throws Exception {
		double stationTotal=operateMADT(dataStation,this.result.summary,-1);
		// Sorting descending by madt reorders the array, so a position no longer equals its month;
		// monthidx keeps the month.
		Arrays.sort(this.result.summary.months, Collections.<SADTMonth>reverseOrder() );
		double threshold=stationTotal*this.fraction;
		double x=0;
		for(int month=0;month<this.result.summary.months.length;month++) {
			x+= this.result.summary.months[month].madt;
			this.result.summary.months[month].used=true;
			monthsUsed[this.result.summary.months[month].monthidx]=true;
			// E.g. a total of 10000 with fraction 0.5 and sorted madts 1200, 1100, 1000, 900, 800
			// first reaches 5000 at the fifth month, giving sadt 5000 / 5 = 1000; if the threshold
			// is never reached, every month is marked used and sadt keeps its prior value.
			if (x>=threshold) {
				this.result.summary.sadt = x/(month+1);
				break;
			}
		}
		
		if (dataChannels!=null) {
			for(ChannelData channel: dataChannels.header.getAllChannels() ) {
				this.result.lanes.put(channel.getChannelID(), localization.newLaneRecord() );
				SADTLaneRecord lr=this.result.lanes.get( channel.getChannelID());
				operateMADT(dataChannels,lr,channel.getChannelID() );
		 		this.localization.apply(channel.getLabels() ,lr);
				int numberOfMonthsUsed=0;
				double total=0;
				// Lane months are not sorted, so here the index is the calendar month, matching
				// monthsUsed.
				for(int month=0;month<this.result.summary.months.length;month++) {
					if (monthsUsed[month]) {total+=lr.months[month].madt; numberOfMonthsUsed++;}
				} 
				lr.sadt=total/numberOfMonthsUsed;
			}
		}
	
		
	}

	private void operateRaw(RawTrafficData data) throws Exception {
		ReducedData reducedData=reduceRaw(data,-1); 
		double yearlyTotal=operateRaw(reducedData,this.result.summary, -1);
		Arrays.sort(this.result.summary.months, Collections.<SADTMonth>reverseOrder() );
		double threshold=yearlyTotal*this.fraction;
		double x=0;
		for(int month=0;month<this.result.summary.months.length;month++) {
			x+= this.result.summary.months[month].madt;
			this.result.summary.months[month].used=true;
			monthsUsed[this.result.summary.months[month].monthidx]=true;
			if (x>=threshold) {
				this.result.summary.sadt = x/(month+1);
				break;
			}
		}
		// Channels come from the station data itself here, and each lane is reduced again from its
		// own tallies only.
		for(ChannelData channel: data.header.getAllChannels() ) {
			ReducedData reducedDataChannel=reduceRaw(data,channel.getChannelID());
			this.result.lanes.put(channel.getChannelID(), localization.newLaneRecord() );
			SADTLaneRecord lr=this.result.lanes.get( channel.getChannelID());
			operateRaw(reducedDataChannel,lr, channel.getChannelID());
 			this.localization.apply(channel.getLabels(),lr);
			int numberOfMonthsUsed=0;
			double total=0;
			for(int month=0;month<this.result.summary.months.length;month++) {
				if (monthsUsed[month]) {total+=lr.months[month].madt; numberOfMonthsUsed++;}
			} 
			lr.sadt=total/numberOfMonthsUsed;
		}
		
	}

	
	/**
	 * Computes the madt of each month from the day-of-week averages of the reduced raw data.
	 * @return the sum of the computed madt values
	 */
	public double operateRaw(ReducedData reducedData, SADTLaneRecord summary, int channelID) throws Exception {
		double yearlyTotal=0;
		// A month found unusable keeps madt 0 and still takes part in the descending sort.
		for(int month=0;month<reducedData.dataBlock.length;month++) {
			summary.channelID=channelID;
			double[] dowForMonth = reducedData.getAverageDOW(month);
			if (dowForMonth!=null) {
				for(int dow=0;dow<dowForMonth.length; dow++) {
					summary.months[month].madt+=dowForMonth[dow];
				}
				// Mean of the seven weekday averages, e.g. five weekdays at 1000, Saturday at 700
				// and Sunday at 600 give 6300 / 7 = 900.
				summary.months[month].madt/=7;
				yearlyTotal+=summary.months[month].madt;
			}

		}
		return yearlyTotal;
	}

	
	/**
	 * Takes the madt of every month from monthly tallies.
	 * @return the sum of the madt values
	 */
	public double operateMADT(RawTrafficData data, SADTLaneRecord summary,int channelID) throws Exception
	{
		double result=0;
		HashSet<Integer> monthsUsed=new HashSet<Integer>();
		Iterable<VehicleTallyRec> tallies;
		// Channel -1 means all tallies of the station.
		if (channelID==-1) tallies=data.tallies(); else tallies=data.tallies(channelID);
		for(VehicleTallyRec vtr: tallies) {
			int month=RawFmtUtils.getMonth(vtr.getTime());
			if (!monthsUsed.contains(month)) monthsUsed.add(month);
			// Each tally sets its month's madt, replacing any earlier tally of that month, and
			// adds its aadt to the returned total.
			summary.months[month].madt= vtr.trafficmonitoring.aadt;
			result+=vtr.trafficmonitoring.aadt;
 		}
		return result;
	}
	
 	
	
	/**
	 * reduces raw data to DayOfWeek for every month 
	 */
	private ReducedData reduceRaw(RawTrafficData data, int channelID)
	{
		ReducedData result=new ReducedData();
		Iterable<VehicleTallyRec> tallies;
		if (channelID==-1) tallies=data.tallies(); else tallies=data.tallies(channelID);
		for(VehicleTallyRec vtr: tallies) {
			long total = vtr.trafficmonitoring.totalMotorized;
			long time=vtr.getTime();

			int month=RawFmtUtils.getMonth(time);
			// The weekday is shifted from Sunday-is-1 to a 0-based array index, while the month is
			// used directly as a 0-based index.
			int dow=RawFmtUtils.getDOW(time)-1;
			int doy=RawFmtUtils.getDOY(time);
			
			result.dataBlock[month][dow]+=total;
			// doy marks each calendar day once, so numDays counts distinct days per month and
			// weekday rather than tallies; dates in different years with the same day number count
			// as one day.
			if (result.doy[doy-1]==0) {
				result.doy[doy-1]++;
				result.numDays[month][dow]++;
			}
 		}
		return result;
	}
	
	public SADTResult getResult() { return this.result;}
	 
	/**
	 * Traffic totals and distinct-day counts per month (0..11) and weekday (0..6).
	 */
	private static class ReducedData {
		public final long[][] dataBlock=new long[12][7];
		private final int[] doy=new int[366];
		private final int[][] numDays=new int[12][7];
		
		public double[] getAverageDOW(int month) {
			double[] result=new double[7];
			for(int dow=0;dow<this.dataBlock[month].length;dow++) {
				result[dow]+=dataBlock[month][dow];
			}
			for(int dow=0;dow<result.length;dow++) {
				int numDOW = this.numDays[month][dow];
				// A month in which any weekday has fewer than two distinct days is dropped as a
				// whole.
				if (numDOW<2) return null;// cannot use that data, skip it
				result[dow]/=numDOW;
			}
			return result;
		}
	}
	
	public static class SADTResult
	//represents the results
	{ 
		/**
		 * Keyed by channel ID.
		 */
		public final Map<Integer,SADTLaneRecord> lanes;
		public final SADTLaneRecord summary;
		public SADTResult(SADTReportLocalization localization) {
			this.summary= localization.newLaneRecord();
			this.lanes=new HashMap<Integer,SADTLaneRecord>();
		}
	}
	
 
 	
	public static class SADTLaneRecord {
		public int channelID;
		public double sadt; // this output
		public final SADTMonth[] months = new SADTMonth[12];
		public SADTLaneRecord() {
			for(int month=0;month<months.length;month++) {
				months[month]=new SADTMonth(month);
			}
		}
	}
	
	/**
	 * Ordered by madt alone.
	 */
	public static class SADTMonth implements Comparable<SADTMonth> {
		public final int monthidx; // 0..11
		public Double madt;
		public boolean used;
		
		public SADTMonth(int monthidx) {
			super();
			this.monthidx = monthidx;
			this.used=false;
			this.madt=0.0;
		}

		@Override
		public int compareTo(SADTMonth other) {
			return (this.madt.compareTo(other.madt));
		}
	}

	/**
	 * Lets a report supply its own lane record type and fill it from channel labels; apply runs
	 * after a lane's madt values are set and before its sadt is.
	 */
	public interface SADTReportLocalization {
		SADTLaneRecord newLaneRecord();
		void apply(StationLabels.LabelSetForElement labels, SADTLaneRecord lane);
	}
	
	/**
	 * Gives plain records and ignores the labels.
	 */
	public static class DefaultReportLocalization implements SADTReportLocalization {
		@Override
		public SADTLaneRecord newLaneRecord() {
			return new SADTLaneRecord();
		}
		@Override
		public void apply(StationLabels.LabelSetForElement labels, SADTLaneRecord lr) { 
		}
	}
 	
 
}
