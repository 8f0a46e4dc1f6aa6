/*
 * Builds an empty tally container for every grouping period between two times, keyed by the
 * period's start in milliseconds, so vehicles can later be counted into the period they fall in.
 * Construction does all the work through init, which trims the first time to an hour or day
 * boundary and steps forward until it reaches the last time. Lookups through get and getTallyRec
 * trim a vehicle time with the same duration and use it as the map key. The map is filled only
 * during construction and is then read through get, getTallyRec and the iterator.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataTrafficElement;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RebuildHourlyTalliesFromVehicles_PeriodicGrouper implements Iterable<TalliesInPeriod> {
	
	/**
	 * Period start in milliseconds to that period's tallies; keys must match what TD.trim returns,
	 * or lookups miss.
	 */
	private Map<Long,TalliesInPeriod> channelTalliesByPeriod=new HashMap<Long,TalliesInPeriod>();
	private TallyDurationEnum TD;
	
	public RebuildHourlyTalliesFromVehicles_PeriodicGrouper(
			RawTrafficDataHeader header,
			TallyDurationEnum groupingPeriod,
			RawTrafficDataTrafficElement first,
			RawTrafficDataTrafficElement last) throws Exception {
		// With either end missing, init is skipped, so the map stays empty.
		if (first==null)
			return;
		if (last==null)
			return;
		init(header,groupingPeriod,first.getTime(),last.getTime());
	}
	
	public RebuildHourlyTalliesFromVehicles_PeriodicGrouper(
			RawTrafficDataHeader header,
			TallyDurationEnum groupingPeriod,
			long first, long last) throws Exception {
		init(header,groupingPeriod,first,last);
	}
	
	private void init(
			RawTrafficDataHeader header,
			TallyDurationEnum groupingPeriod,
			long first, long last) throws Exception {
		TD=groupingPeriod;
		
		int daysDiff=RawFmtUtils.daysDifference(first,last);
		// Limits the range to 366 days, a year including a leap day; more throws instead of
		// building a very large map.
		if (daysDiff>366) RawFmtUtils.throwException(this,
				"Too many days to create tallies for",daysDiff);
		
		// trim first to period starting point
		GregorianCalendar currentTime=
				groupingPeriod==TallyDurationEnum.day?
						RawFmtUtils.trimDay(first):
						RawFmtUtils.trimHour(first);
		// Sub-hourly durations create several periods per hour; hourly or longer ones take the
		// single-step branch below.
		if (groupingPeriod.periodsPerHour()>1) {
			while (currentTime.getTimeInMillis()<last) {
				// If periodsPerHour is 4 and getMSecs is 900000, an hour starting at H gets keys
				// H, H+900000, H+1800000 and H+2700000, each created with the hour start and
				// period IDs 1 to 4.
				for (int periodID=1; periodID<=groupingPeriod.periodsPerHour(); periodID++) {
					long periodTime=
							currentTime.getTimeInMillis()+
							(periodID-1)*groupingPeriod.getMSecs();
					// A period starting after the last time is not created, so the final hour may
					// be partly filled.
					if (periodTime>last) break;
					TalliesInPeriod talliesInPeriod=TalliesInPeriod.create(
							header.T,header.S, currentTime.getTimeInMillis(),periodID);
					channelTalliesByPeriod.put(periodTime,talliesInPeriod);
				}
				// Always advances one whole hour here, because the inner loop already covered the
				// periods within it.
				currentTime.add(TallyDurationEnum.hr.GC_ID,1);
			}
		} else {
			while (currentTime.getTimeInMillis()<last) {
				TalliesInPeriod talliesInPeriod=TalliesInPeriod.create(
						header.T,header.S, currentTime.getTimeInMillis(),0);
				channelTalliesByPeriod.put(currentTime.getTimeInMillis(),talliesInPeriod);
				// Period ID 0 marks a period that fills its whole step, which is GC_COUNT units of
				// the duration's calendar field.
				currentTime.add(groupingPeriod.GC_ID,groupingPeriod.GC_COUNT);
			}
		}
	}
	
	/**
	 * Returns null when the trimmed time lies outside the range built by init.
	 */
	public TalliesInPeriod get(long time) {
		GregorianCalendar vehHour=TD.trim(time);
		return channelTalliesByPeriod.get(vehHour.getTimeInMillis());
	}
	
	public VehicleTallyRec getTallyRec(long time, int channelID) {
		// A time with no period makes get return null, and this call then throws a
		// NullPointerException.
		return get(time).getTallyRec(channelID);
	}

	@Override public Iterator<TalliesInPeriod> iterator() {
		// HashMap order is unspecified, so periods do not come back in time order.
		return channelTalliesByPeriod.values().iterator();
	}
	
}
