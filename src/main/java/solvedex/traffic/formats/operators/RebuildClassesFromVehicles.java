/*
 * Fills the TC class counts of existing tallies from the class of each vehicle record, and can
 * derive motorized, pedestrian, bicycle and motorcycle totals from those counts. Tallies are
 * grouped by period start and their counts reset. Each vehicle is then trimmed to its period start
 * and counted on its channel's tally. The four recompute options default to false, so by default
 * only the class counts change.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyPartOrderEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads in the class values by vehicle, counts them per tally period and writes them to the TC classification field. 
 * If the tallies already have a TC part, this command does nothing.
 *
 */
public class RebuildClassesFromVehicles implements RawTrafficDataOperator {

	public class RebuildClassesFromVehiclesOptions extends RawTrafficDataOperatorOptions {
		public boolean recomputeMotorized = false;
		public boolean recomputeBikes = false; 
		public boolean recomputeMotorcycles = false;
		public boolean recomputePeds = false;
	}
	
	/**
	 * The options are read on each operate call, so they can be changed between runs.
	 */
	public final RebuildClassesFromVehiclesOptions options = new RebuildClassesFromVehiclesOptions();  
	
	@Override
	public void operate(RawTrafficData data) throws Exception {
		
		if (!shouldRebuildClassesFromVehicles(data)) return;
		
		data.header.T.TO.addPart(TallyPartOrderEnum.TC);
		if (!data.header.T.TC.isRecording()) {
			// If TC is not yet recording, its class count is sized to the highest class value
			// among the vehicles. When no value exceeds 0, the method stops before touching any
			// tally.
			int maxClassID = 0;
			for (VehicleRec veh : data.observations()) {
				if (veh.getTCValue() > maxClassID) maxClassID = veh.getTCValue(); 
			}
			if (maxClassID == 0) return; //can't add any classes
			data.header.T.TC.setAll(null, maxClassID, 0);
		}
		
		Map<Long, TalliesInPeriod> channelTalliesByPeriod = new HashMap<Long, TalliesInPeriod>();
		for (VehicleTallyRec vtr : data.tallies()) {
			// Tallies that share a start time are collected into one TalliesInPeriod keyed by that
			// start.
			TalliesInPeriod tip = channelTalliesByPeriod.get(vtr.getTimeActualStart());
			if (tip == null) {
				tip = TalliesInPeriod.create(data.header.S, vtr);
				channelTalliesByPeriod.put(tip.getTallyActualStart(), tip);
			} else {
				tip.add(vtr);
			}
			// Counts are reset on every tally so the vehicle pass below starts from zero.
			data.header.T.TC.resetCounts(vtr);
		}
		
		for (VehicleRec veh : data.observations()) {
			// The vehicle time is trimmed with the tally duration so it matches the period keys in
			// the map.
			GregorianCalendar vehHour = data.header.T.TD.trim(veh.getTime());
			// A vehicle with no tally for its period or channel makes this block throw, and that
			// vehicle is then skipped uncounted.
			try {
				TalliesInPeriod talliesInPeriod = channelTalliesByPeriod.get(vehHour.getTimeInMillis());
				VehicleTallyRec vtr = talliesInPeriod.getTallyRec(veh.channelID); 
				vtr.countsVehType.inc(veh.getTCValue());
			} catch (Exception e) {
			}
		}
		
		// Each recompute block below needs a well-known classification and a classifier for its
		// type. It adds the field to the header and overwrites a tally's total only where the
		// classifier returns a count, leaving other totals unchanged.
		if (data.header.T.TC.WKID != null && options.recomputeMotorized) {
			
			SpecialClassificationCounter spcc = data.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.motorized);
			if (spcc != null) {
				data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
				for (TalliesInPeriod tip : channelTalliesByPeriod.values()) {
					for (VehicleTallyRec tally : tip) {
					
						Number m = spcc.getCountFromTC(tally);
						if (m != null) {
							tally.trafficmonitoring.totalMotorized = m.longValue();
						}
					}
				}
						
			}
		}
		
		
		if (data.header.T.TC.WKID != null && options.recomputePeds) {
			
			SpecialClassificationCounter spcc = data.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.pedestrian);
			if (spcc != null) {
				data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.peds);
				for (TalliesInPeriod tip : channelTalliesByPeriod.values()) {
					for (VehicleTallyRec tally : tip) {
					
						Number m = spcc.getCountFromTC(tally);
						if (m != null) {
							tally.trafficmonitoring.totalPedestrians = m.longValue();
						}
					}
				}
						
			}
		}
		
		if (data.header.T.TC.WKID != null && options.recomputeBikes) {
			
			SpecialClassificationCounter spcc = data.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.bicycle);
			if (spcc != null) {
				data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.bike);
				for (TalliesInPeriod tip : channelTalliesByPeriod.values()) {
					for (VehicleTallyRec tally : tip) {
					
						Number m = spcc.getCountFromTC(tally);
						if (m != null) {
							tally.trafficmonitoring.totalBicycles = m.longValue();
						}
					}
				}
						
			}
		}
		
		if (data.header.T.TC.WKID != null && options.recomputeMotorcycles) {
			
			SpecialClassificationCounter spcc = data.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.motorcycle);
			if (spcc != null) {
				data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.mcycles);
				for (TalliesInPeriod tip : channelTalliesByPeriod.values()) {
					for (VehicleTallyRec tally : tip) {
					
						Number m = spcc.getCountFromTC(tally);
						if (m != null) {
							tally.trafficmonitoring.totalMotorcycles = m.longValue();
						}
					}
				}
						
			}
		}
		
	}
	
	public static boolean shouldRebuildClassesFromVehicles(RawTrafficData rawData) {
		return (
				rawData.header.T.isRecording() && (
						!rawData.header.T.TO.hasPart(TallyPartOrderEnum.TC) && 
						rawData.header.VV.contains(VehicleFieldsEnum.vclass)
					)
				);
	}
	
}
