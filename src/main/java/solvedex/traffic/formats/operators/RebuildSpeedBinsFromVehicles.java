/*
 * Fills speed-bin counts on existing tallies from the individual vehicle speeds when the tallies
 * have no speed part yet. operate adds the TS part to the tally order and, if no bin scheme is
 * recording, sets one from the options unless every vehicle speed is zero or below. It then groups
 * the tallies by their actual start time and zeroes their speed bins. Finally it trims each
 * vehicle's time to the tally duration and adds one to the matching bin of that period and
 * channel.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyPartOrderEnum;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class RebuildSpeedBinsFromVehicles implements RawTrafficDataOperator {

	public class RebuildSpeedsFromVehiclesOptions extends RawTrafficDataOperatorOptions {
		/**
		 * Bin scheme applied to the header only when no speed bins are recording yet.
		 */
		public WKClassificationSystemName binning=WKClassificationSystemName._10kph;
	};

	public final RebuildSpeedsFromVehiclesOptions options=
			new RebuildSpeedsFromVehiclesOptions();

	@Override public void operate(RawTrafficData data) throws Exception {

		if (!shouldRebuildSpeedsFromVehicles(data)) return;

		// The part is added before the speed check, so it stays in the order even when the method
		// returns early below.
		data.header.T.TO.addPart(TallyPartOrderEnum.TS);
		if (!data.header.T.TS.isRecording()) {
			// no speed bin scheme yet: set one up unless no vehicle has a speed
			double maxSpeedKph=0.0;
			for (VehicleRec veh : data.observations()) {
				if (veh.getSpeedKph()>maxSpeedKph) {
					maxSpeedKph=veh.getSpeedKph();
				}
			}
			// With no vehicles, or none faster than 0 km/h, no bins are set up and no counts
			// change.
			if (maxSpeedKph==0.0) return; // no traffic just ignore here
			this.options.binning.set(data.header.T);
		}

		Map<Long,TalliesInPeriod> channelTalliesByPeriod=new HashMap<Long,TalliesInPeriod>();
		for (VehicleTallyRec vtr : data.tallies()) {
			// Tallies sharing an actual start time are merged into one period, so each vehicle
			// finds its channel's tally through a single key.
			TalliesInPeriod tip=channelTalliesByPeriod.get(vtr.getTimeActualStart());
			if (tip==null) {
				tip=TalliesInPeriod.create(data.header.S,vtr);
				channelTalliesByPeriod.put(tip.getTallyActualStart(),tip);
			} else
				tip.add(vtr);
			// reset all speed bins to be 0 for all tallies
			data.header.T.TS.resetCounts(vtr);
		}

		for (VehicleRec veh : data.observations()) {
			// ignore vehicles for periods with no tallies
			GregorianCalendar vehHour=data.header.T.TD.trim(veh.getTime());
			// Any exception from the lookup or the count, including the NullPointerException when
			// no period matches, drops that vehicle silently.
			try {
				TalliesInPeriod talliesInPeriod=channelTalliesByPeriod.get(vehHour.getTimeInMillis());
				VehicleTallyRec vtr=talliesInPeriod.getTallyRec(veh.channelID);
				int sbin=data.header.T.TS.getBin(veh.getSpeedKph());
				vtr.countsSpeed[sbin]++;
			} catch (Exception e) {
			}
		}

	}

	public static boolean shouldRebuildSpeedsFromVehicles(RawTrafficData rawData) {
		// Rebuilds only if tallies are recorded, their order has no TS part yet, and vehicles
		// carry a speed field.
		return
				rawData.header.T.isRecording()
				&&!rawData.header.T.TO.hasPart(TallyPartOrderEnum.TS)
				&& rawData.header.VV.contains(VehicleFieldsEnum.speed);
	}

}
