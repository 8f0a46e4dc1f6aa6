/*
 * Computes annual average daily traffic (AADT), annual average weekday traffic (AAWT) and truck
 * totals for each direction (NE and SW) from raw hourly tallies. operate first rejects a station
 * that mixes directional and bidirectional channels. It then folds the tallies into NE/SW hourly
 * counts, splitting bidirectional counts in half, and can drop days with fewer than 24 hours.
 * compute_AADT_AAWT then gives each hourly count its expansion factors, accumulates the counts
 * into the outputs field, and averages factored volumes hour of day by hour of day. The outputs
 * field is cleared at the start of each compute_AADT_AAWT call, so it holds only the latest run.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.traffic.formats.operators.DirectionalCounts.HourlyCount;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Support AASHTO AADT computations (AADT and AAWT, truck percentages)
 *
 */
public class ComputeAASHTOAADT implements RawTrafficDataOperator {

	
	/**
	 * Inputs for the computation
	 *
	 */
	public static class AASHTOInputs extends RawTrafficDataOperatorOptions {
		
		//which days of the week to compute AAWT
		public final boolean [] weekdays = new boolean[] { false, true, true, true, true, true, false };
		
		// Whether days with fewer than 24 hours of data are used
		public boolean usePartialDays = true;
		
		// Expansion factors
		public AADT_ExpansionFactors factors = new AADT_ExpansionFactors();
		
	}
	
	/**
	 * Averages factored volume separately for each hour of the day across all days, then scales
	 * the mean of the hours that have data up to a full day.
	 */
	public class AADTProducer_ByHour implements AADTProducer {
		
		private Iterable<HourlyCount> hcs;
		
		private AADTProducer_ByHour(Iterable<HourlyCount> counts) {
			hcs = counts;
		}
		
		@Override
		public double getAADT() {
			// Both arrays are indexed by hc.hour, so every hour must lie in 0..23 or the loop
			// throws ArrayIndexOutOfBoundsException.
			double [] factoredVols = new double[24];
			int [] hours = new int[24];
			for (HourlyCount hc : hcs) {
				factoredVols[hc.hour] += hc.factoredHourVolume();
				hours[hc.hour]++;
			}
			return this.getAvg(factoredVols, hours);
		}

		/**
		 * Average up the results
		 * 
		 * @param factoredVols
		 * @param hours
		 * @return
		 */
		private double getAvg(double[] factoredVols, int[] hours) {
			// Example: per-hour means summing to 4800 over 24 counted hours of day give
			// 24 * 4800 / 24 = 4800 per day; if no hour has data the result is 0.
			double result = 0.0;
			// hrs counts only hours of the day that have data, so missing hours are filled with
			// the mean of present ones: if only hours 0..11 have data and their means sum to 2400,
			// the result is 24 * 2400 / 12 = 4800.
			int hrs= 0;
			for (int h = 0; h < 24; h++) {
				if (hours[h] > 0) {
					result += factoredVols[h] / hours[h];
					hrs++;
				}
			}
			return (hrs > 0 ? 24 * result / hrs : 0);
		}
		
		@Override
		public double getAAWT(boolean[] weekdays) {
			double [] factoredVols = new double[24];
			int [] hours = new int[24];
			for (HourlyCount hc : hcs) {
				// dayOfWeek is 1-based while the mask is 0-based. With the default mask only
				// indexes 1..5 pass, and the method returns 0 if no count passes.
				if (weekdays[hc.dayOfWeek - 1]) {
					factoredVols[hc.hour] += hc.factoredHourVolume();
					hours[hc.hour]++;
				}
			}
			return this.getAvg(factoredVols, hours);
		}
	}
	
	/**
	 * Works from 12x7 month-by-day-of-week tables instead of raw hours. Each month's daily value
	 * is its factored volume divided by its hours times 24, and the result is the mean over months
	 * whose value is positive; for example, 36000 vehicles over 720 hours gives 1200 per day for
	 * that month.
	 */
	public class AADTProducer_AASHTO implements AADTProducer {
		
		/**
		 * Indexed [month 0..11][dayOfWeek 0..6], the same shape as the mawt tables in
		 * ComputedContinuousOutputsOneDirection; the constructor keeps the given arrays rather
		 * than copying them.
		 */
		private final int [][] mawtHours;
		private final double [][] mawtVolumes;
		
		AADTProducer_AASHTO(int [][] mawtHours, double [][] mawtVolumes) {
			this.mawtHours = mawtHours;
			this.mawtVolumes = mawtVolumes;
		}
		
		@Override
		public double getAADT() {
			double [] monthvalues = new double[12];
			for (int month = 0; month < 12; month++) {
				double monthlyhours = 0;
				double monthlyvolume = 0;
				for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++) {
						monthlyhours += mawtHours[month][dayOfWeek];
						monthlyvolume += mawtVolumes[month][dayOfWeek];
				}
				if (monthlyhours > 0) {
					monthvalues[month] = monthlyvolume / monthlyhours * 24;
				}
			}
			double totalVolume = 0;
			int totalMonths = 0;
			for (int month = 0; month < 12; month++) {
				// A month whose value is 0, whether it had no hours or no volume, is left out of
				// both the sum and the month count.
				if (monthvalues[month] > 0) { 
					totalVolume += monthvalues[month];
					totalMonths++;
				}
			}
			if (totalMonths > 0) {
				return totalVolume / totalMonths;
			}
			return 0.0;
		}
		
		@Override
		public double getAAWT(boolean [] weekdays7) {
			double [] monthvalues = new double[12];
			for (int month = 0; month < 12; month++) {
				double monthlyhours = 0;
				double monthlyvolume = 0;
				for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++) {
					// Only the days of week whose flag is set contribute, so a month with no
					// selected hours keeps the value 0 and is skipped below.
					if (weekdays7[dayOfWeek]) {
						monthlyhours += mawtHours[month][dayOfWeek];
						monthlyvolume += mawtVolumes[month][dayOfWeek];
					}
				}
				if (monthlyhours > 0) {
					monthvalues[month] = monthlyvolume / monthlyhours * 24;
				}
			}
			double totalVolume = 0;
			int totalMonths = 0;
			for (int month = 0; month < 12; month++) {
				if (monthvalues[month] > 0) { 
					totalVolume += monthvalues[month];
					totalMonths++;
				}
			}
			if (totalMonths > 0) {
				return totalVolume / totalMonths;
			}
			return 0.0;
		}
		
	}
	
	/**
	 * Computed outputs
	 * 
	 *
	 */
	public static class ComputedContinuousOutputsOneDirection {
		
		// Raw count by month
		public final double [] rawCountByMonth = new double[12];
		
		// By month, by day of week
		public final double [][] mawtVolumes = new double[12][7];
		/**
		 * Number of hourly counts added to each cell; dividing mawtVolumes by it gives the mean
		 * factored hourly volume for that month and day of week.
		 */
		public final int [][] mawtHours = new int[12][7];
		
		// All days added up by hour of day
		public final double [][] hourlyProfile = new double[7][24];
		/**
		 * Indexed [dayOfWeek-1][hour], counting the hourly records summed into the matching
		 * hourlyProfile cell.
		 */
		public final int     [][] hoursInHourlyProfile = new int[7][24];
		
		
	}
	
	/**
	 * Computed outputs
	 * 
	 *
	 */
	public static class ComputedContinuousOutputs {
		
		/**
		 * Not final, because clear() swaps in fresh objects; a reference taken before clear()
		 * still points at the old data.
		 */
		public ComputedContinuousOutputsOneDirection NE = new ComputedContinuousOutputsOneDirection();
		public ComputedContinuousOutputsOneDirection SW = new ComputedContinuousOutputsOneDirection();
		
		protected void addHourlyCount(HourlyCount hc) {
			// NE_or_SW true routes the count to NE and false routes it to SW.
			ComputedContinuousOutputsOneDirection dir = (hc.NE_or_SW ? NE : SW);
			
			// hc.month is used directly as a 0..11 index, and dayOfWeek is shifted down from
			// 1-based.
			dir.rawCountByMonth[hc.month] += hc.rawHourVolume;
			dir.mawtHours[hc.month][hc.dayOfWeek-1]++;
			dir.mawtVolumes[hc.month][hc.dayOfWeek-1] += hc.factoredHourVolume();
			
			dir.hourlyProfile[hc.dayOfWeek-1][hc.hour] += hc.factoredHourVolume();
			dir.hoursInHourlyProfile[hc.dayOfWeek-1][hc.hour] ++;
		}
		
		/**
		 * Replaces both directions instead of zeroing their arrays in place.
		 */
		private void clear() {
			NE = new ComputedContinuousOutputsOneDirection();
			SW = new ComputedContinuousOutputsOneDirection();
		}
		
		public double hourlyProfile(int dow, int hour) {
			return NE.hourlyProfile[dow][hour] + SW.hourlyProfile[dow][hour]; 
		}
		
		public int hoursInHourlyProfile(int dow, int hour) {
			return NE.hoursInHourlyProfile[dow][hour] + SW.hoursInHourlyProfile[dow][hour]; 
		}
		
		public double rawCountByMonth(int month) {
			return NE.rawCountByMonth[month] + SW.rawCountByMonth[month];
		}

		/**
		 * Prints one row per day of week and one column per month, each cell being the factored
		 * volume of both directions.
		 */
		protected void debug(PrintStream out) {
			for (int d=0; d < 7; d++) {
				for (int m=0; m < 12; m++) {
					out.print(mawtVolumes(m,d) + " ");
					out.print(" | ");
					out.flush();
				}
				out.println();
			}
			out.flush();
		}
		
		// factored volume of both directions for a month and day of week
		private double mawtVolumes(int m, int d) {
			return NE.mawtVolumes[m][d] + SW.mawtVolumes[m][d];
		}
		
	}
	
	/**
	 * Computed outputs
	 * 
	 *
	 */
	public static class ComputedOutputs {
		
		// Raw count (in + out)
		public double[] rawCountTotal = new double[2];
		
		/**
		 * Index 0 holds NE and index 1 holds SW, following the routing in addHourlyCount; the same
		 * layout holds for rawTrucks, aadt and aawt.
		 */
		public double rawCountTotal() {
			return rawCountTotal[0] + rawCountTotal[1];
		}
		
		// Monthly and hourly metrics
		public final ComputedContinuousOutputs continuousMetrics = new ComputedContinuousOutputs();
		
		// Computed
		public final double [] rawTrucks = new double[2];
		
		public double rawTrucks() {
			return rawTrucks[0] + rawTrucks[1];
		}
		
		// AADT
		public final double [] aadt = new double[2];
		
		public double aadt() {
			return aadt[0] + aadt[1];
		}
		
		// AAWT
		public final double [] aawt = new double[2];
		
		public double aawt() {
			return aawt[0] + aawt[1];
		}
		
		/**
		 * Keyed by hc.day, with one DailyCount per distinct key holding up to 24 hourly slots.
		 */
		private final Map<Long,DailyCount> dailyCounts = new HashMap<>();

		protected void addHourlyCount(HourlyCount hc) {
			continuousMetrics.addHourlyCount(hc);			

			rawCountTotal[hc.NE_or_SW ? 0 : 1] += hc.rawHourVolume;
			rawTrucks[hc.NE_or_SW ? 0 : 1] += hc.rawHourTrucks;
			
			DailyCount day = dailyCounts.get(hc.day);
			if ((day == null)) {
				day = new DailyCount(hc.day);
				dailyCounts.put(hc.day, day);
			} 
			
			// A later count with the same day and hour replaces the earlier one in this slot.
			day.hourCounts[hc.hour] = hc;
		}
		
		/**
		 * Returns a new list on each call, sorted by startTime in ascending order through
		 * DailyCount.compareTo.
		 */
		public List<DailyCount> getDailyCounts() {
			ArrayList<DailyCount> result = new ArrayList<>();
			result.addAll(dailyCounts.values());
			Collections.sort(result);
			return result;
		}
		
		// AADTT
		public double aadtt() {
			// Scales AADT by the raw truck share: an AADT of 10000 with 500 trucks among 5000 raw
			// vehicles gives 1000. A zero raw total returns 0 rather than dividing by zero.
			double rawCountTotal = rawCountTotal();
			if (rawCountTotal > 0) {
				return aadt() * rawTrucks() / rawCountTotal;
			} 
			return 0;
		}

		/**
		 * Called at the start of compute_AADT_AAWT so repeated runs do not add onto earlier
		 * totals.
		 */
		private void clear() {
			for (int d=0; d < 2; d++) {
				this.aadt[d] = 0;
				this.aawt[d] = 0;
				this.rawTrucks[d] = 0;
				this.rawCountTotal[d] = 0;
			}
			this.dailyCounts.clear();
			this.continuousMetrics.clear();
		}

		public void debug(PrintStream out) {
			out.println(this.aadt());
			continuousMetrics.debug(out);
			out.flush();
		}
		
	}
	
	public static class DailyCount implements Comparable<DailyCount> {

		// Base on start time
		private DailyCount(long start) {
			startTime = start;
		}
		
		public final long startTime;
		
		// Factor of the first hour of the day that has data
		public double sdfactor() {
			// compute_AADT_AAWT sets the factors from month and day of week alone, so the first
			// hour with data stands for the day. A day with no hours returns 0.
			for (int h=0; h < 24; h++) {
				if (hourCounts[h] != null) {
					return hourCounts[h].sdfactor; 
				}				
			}
			return 0;
		}

		public double acfactor() {
			for (int h=0; h < 24; h++) {
				if (hourCounts[h] != null) {
					return hourCounts[h].acfactor; 
				}				
			}
			return 0;
		}
		
		public final HourlyCount [] hourCounts = new HourlyCount[24];

		@Override
		public int compareTo(DailyCount other) {
			// Explicit comparisons avoid the overflow that subtracting two longs and casting to
			// int could cause.
			if (this.startTime == other.startTime) {
				return 0;
			} else if (this.startTime > other.startTime) {
				return 1;
			} 
			return -1;
		}
		
	}
	
	
	/**
	 * Mutable inputs; callers set them before operate so they apply to the run.
	 */
	public final AASHTOInputs aashtoInputs = new AASHTOInputs();
	public final ComputedOutputs outputs = new ComputedOutputs();
	
	@Override
	public void operate(RawTrafficData data) throws Exception {
		
		// Throws before any counting if directional and bidirectional channels are mixed.
		this.assertChannelsOk(data.header.S);
		
		final DirectionalCounts hourlyCounts = this.toDirectionalCounts(data, aashtoInputs.usePartialDays);
		
		this.compute_AADT_AAWT(aashtoInputs,hourlyCounts,outputs);
	}
	
	//extend the interface to compute AADT by hour or by month
	public interface AADTProducer {
		double getAADT();
		double getAAWT (boolean [] weekdays);
	}
	
	/**
	 * The factors are written onto each HourlyCount before it is accumulated, so the counts are
	 * changed in place. Every NE count is added before any SW count.
	 */
	public void compute_AADT_AAWT(AASHTOInputs inputs, final DirectionalCounts hourlyCounts, final ComputedOutputs result) {

		result.clear();
		
		for (HourlyCount hc : hourlyCounts.NE()) {
			hc.sdfactor = inputs.factors.getSDFactor(hc.month,  hc.dayOfWeek);
			hc.acfactor = inputs.factors.getACFactor(hc.month,  hc.dayOfWeek);
			result.addHourlyCount(hc);
		}
		
		for (HourlyCount hc : hourlyCounts.SW()) {
			hc.sdfactor = inputs.factors.getSDFactor(hc.month,  hc.dayOfWeek);
			hc.acfactor = inputs.factors.getACFactor(hc.month,  hc.dayOfWeek);
			result.addHourlyCount(hc);
		}
				
		// average the factored volumes hour of day by hour of day, per direction
		AADTProducer aadt_alg_NE = new AADTProducer_ByHour(hourlyCounts.NE());
		AADTProducer aadt_alg_SW = new AADTProducer_ByHour(hourlyCounts.SW());
		
		// Index 0 receives NE results and index 1 receives SW results, matching the raw totals.
		result.aadt[0] = aadt_alg_NE.getAADT();
		result.aadt[1] = aadt_alg_SW.getAADT();
		result.aawt[0] = aadt_alg_NE.getAAWT(inputs.weekdays);
		result.aawt[1] = aadt_alg_SW.getAAWT(inputs.weekdays);
	}
	
	private void assertChannelsOk(RawTrafficDataStation S) throws Exception {
		
		int countBiDirectional = 0;
		int countDirectional = 0;
		
		for (ChannelData cd : S.getAllChannels()) {
			if (cd.toIsBidirectional()) {
				countBiDirectional++;
			} else {
				countDirectional++;
			}
		}
		
		// A station whose channels are all of one kind passes, and so does a station with no
		// channels.
		if (countDirectional > 0 && countBiDirectional > 0) {
			RawFmtUtils.throwException(this, "Must not have both a bidrectional and a directional channel",countDirectional + " " + countBiDirectional);
		}
	}
	

	/**
	 * reduce to NE or SW directional by hours; bidirectional counts are split evenly between both directions
	 * 
	 * @param volumes
	 * @param usePartialDays
	 * @return
	 * @throws Exception 
	 */
	private DirectionalCounts toDirectionalCounts(final RawTrafficData volumes, final boolean usePartialDays) throws Exception {
				
		// Uses vehicle totals when the tally fields include motorized, and axle totals otherwise.
		boolean useMotorized = volumes.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized);
		DirectionalCounts result = new DirectionalCounts();
		// Trucks are counted from the class counts, when the classification names its truck classes
		final SpecialClassificationCounter trucks = volumes.header.T.TC.getWKTypeClass(WKTypeClass.truck);
		
		// The hours with data on each day, so that days with fewer than 24 can be left out
		final Map<Long,Set<Long>> hoursByDay = new HashMap<>();
		// This first pass runs only when partial days are dropped; it collects the distinct hour
		// starts seen on each day.
		if (!usePartialDays) for (VehicleTallyRec vtr : volumes.tallies()) {
			hoursByDay.computeIfAbsent(RawFmtUtils.trimDay(vtr.getTime()).getTimeInMillis(), d -> new HashSet<>()).add(RawFmtUtils.trimHour(vtr.getTime()).getTimeInMillis());
		}
		
		for (VehicleTallyRec vtr : volumes.tallies()) {
			
			// The lookup always finds an entry, because the first pass keyed every tally's day; a
			// day with fewer than 24 distinct hours is skipped.
			if (!usePartialDays && hoursByDay.get(RawFmtUtils.trimDay(vtr.getTime()).getTimeInMillis()).size() < 24) continue;
			
			final ChannelData ch = volumes.header.getChannel(vtr.channelID);
			DirectionalCounts.BiDirectionalHourlyCount hc = result.get(vtr.getTime());
			
			final double addValue = (useMotorized ? vtr.trafficmonitoring.totalMotorized : vtr.trafficmonitoring.totalMotorizedAxles);
			// With no truck class in the classification, trucks count as 0.
			final double truckValue = (trucks == null ? 0 : trucks.getCountFromTC(vtr).doubleValue());
			
			if (!ch.toIsBidirectional()) {
				// A directional channel credits its whole value and its trucks to the side its
				// direction falls on.
				hc.addHourly(ch.to1.getDir().isNorthOrEast(), addValue);
				(ch.to1.getDir().isNorthOrEast() ? hc.NE : hc.SW).rawHourTrucks += truckValue;
			} else {
				// A bidirectional channel splits evenly: 100 vehicles with 6 trucks gives 50
				// vehicles and 3 trucks to each direction.
				hc.addHourly((addValue / 2), (addValue / 2));
				hc.NE.rawHourTrucks += truckValue / 2;
				hc.SW.rawHourTrucks += truckValue / 2;
			}
		}
		return result;
	}
	
	

}
