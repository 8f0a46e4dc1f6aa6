/*
 * Sums the motorized total of every tally per channel and writes one value per channel on a
 * channel x-axis. `doInit` accepts the data only when its tallies are usable and carry the tallied
 * field.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Map;

/**
 * Motorized by channel
 * <br/>
 * <table>
 * <tr><td>X-axis:</td><td>channel</td></tr>
 * <tr><td>Y-axis:</td><td>motorized volume</td></tr>
 * </table>
 */
public class motorized_channel  extends CountTallyReport {

	
	
	@Override
	public TallyCountField getTalliedProperty() {
		return TrafficMonitoringTallyFieldNamespace.motorized;
	}
	
	
	@Override
	public boolean doInit(RawTrafficDataFilename fileName,
			RawTrafficData data,FragmentComputationOptions computationOptions) {
		boolean useTallies = canCreateFromTallies(data) 
		&& 		hasTallyProperty(data);
		return useTallies;
	}
	
	/**
	 * Does nothing, so the tallies that `doCreate` reads must already exist in the data.
	 */
	private void ensureTalliesAreCreated(RawTrafficData data){
		//no-op
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData data) throws Exception{
		ensureTalliesAreCreated(data);
		// Maps channel IDs to array positions; every tally's channel must be in this map, or the
		// unboxing of the null lookup result throws.
		Map<Integer, Integer> chIndex = data.header.getChannelIndex();
		// One accumulator per channel, so channels with no tallies are still written as 0.
		long [] counts = new long[data.header.getNumberOfChannels()];
		for(VehicleTallyRec tally : data.tallies()){
			int index= chIndex.get(tally.channelID);
			// Reads `totalMotorized` directly instead of going through `getTalliedProperty`.
			counts[index] += tally.trafficmonitoring.totalMotorized;
		}
		AxisFactory.ChannelAxis X = AxisFactory.createXAxisForChannel(data.header);
		NumericReportData result = new NumericReportData(getKey(),fileName.getStationID(),X,getTalliedProperty());
		for(int id=0;id<counts.length;id++){
			// All channel totals go into series 0, one x-slot per channel.
			result.setValue(0 ,id, counts[id]);
		}
		result.setOrientation(false);
		return result;
	}

}
