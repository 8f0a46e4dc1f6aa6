/*
 * Sums 1-minute tallies into 15-minute tallies per channel and replaces the data set's tallies
 * with them. convert does the grouping without changing the data. operate then swaps the new
 * tallies in, sets the duration, sorts them and resets the station start and stop from them.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.List;

public class Rebuild15mTalliesFrom1m implements RawTrafficDataOperator {
	/**
	 * Converts the 1-minute tally recs by adding their totals into 
	 * 15-minute tallies.
	 * 
	 */
	@Override
	public void operate(RawTrafficData data) throws Exception {
		// Conversion runs before clearing because it reads the current tallies.
		List<VehicleTallyRec> recs = convert(data);
		data.clearTallies();
		for (VehicleTallyRec rec : recs) {
			data.addTally(rec);
		}
		data.header.T.TD = TallyDurationEnum.m15;
		data.sortTallies();
		data.setStationStartStopFromTallies(false);
	}

	public List<VehicleTallyRec> convert(RawTrafficData data) throws Exception {
		
		if (data.header.T.TD != TallyDurationEnum.m1) {
			RawFmtUtils.throwException(this, "Tally period must be 1 minute", data.header.T.TD);
		}
		ArrayList<VehicleTallyRec> tallies = new ArrayList<VehicleTallyRec>();
		for (VehicleTallyRec t  : data.tallies()) {
			// A full-hour tally is passed to RawFmtUtils.throwException instead of being
			// collected.
			if (!t.isFullHour()) 
				tallies.add(t);
			else 
				RawFmtUtils.throwException(this, "File already contains at least 1 tally record", t);
		}
		if (tallies.size() == 0) 
			RawFmtUtils.throwException(this, "File does not contain at least 1 tally record", null);
		
		// The period span runs from the first tally's start to the last tally's end in list order,
		// so it covers all tallies only if they are in time order.
		VehicleTallyRec first = tallies.get(0);
		VehicleTallyRec last = tallies.get(tallies.size() - 1);
		
		RebuildHourlyTalliesFromVehicles_PeriodicGrouper talliesBy15m = new RebuildHourlyTalliesFromVehicles_PeriodicGrouper(data.header,
				TallyDurationEnum.m15, first.getTimeActualStart(), last.getTimeActualEnd());
		
		for (VehicleTallyRec t1m : tallies) {
			//TODO: fix exception handling
			try {
				VehicleTallyRec vehTally = talliesBy15m.getTallyRec(t1m.getTimeActualStart(), t1m.channelID);
				add1mTo15mTally(data.header, t1m, vehTally);
			} catch (Exception e) {
				
			}
		}
		
		List<VehicleTallyRec> result = new ArrayList<VehicleTallyRec>();
		for (TalliesInPeriod h : talliesBy15m) {
			for (VehicleTallyRec total15m : h) {
				result.add(total15m);
			}
		}
		return result;
	}
	
	private void add1mTo15mTally(RawTrafficDataHeader header, VehicleTallyRec t1m, VehicleTallyRec total15m) {
		total15m.addToTotals(t1m);
	}
}
