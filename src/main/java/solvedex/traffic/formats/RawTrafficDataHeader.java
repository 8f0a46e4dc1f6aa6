package solvedex.traffic.formats;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The header of a traffic data file: a set of records named by their two-letter IDs (see
 * EnumHeaderRecords). GK is the file's key, F the file records, S the station and its channels,
 * T the tally definitions and VV, VA and VG the observation field definitions.
 */
public class RawTrafficDataHeader {

	public UUID GK;
	public final RawTrafficDataHeaderFileDef F = new RawTrafficDataHeaderFileDef();
	public final RawTrafficDataStation S = new RawTrafficDataStation();
	public final TallyRecordsDef T = new TallyRecordsDef();
	public final VehicleRecordDef VV = new VehicleRecordDef();
	public final AxleRecordDef VA = new AxleRecordDef();
	public final AxleGroupRecordDef VG = new AxleGroupRecordDef();

	/** 0 when the time is within the station's recording period (SR), see Timeframe.compareTo */
	public int compareTo(long time) {
		// Same sign rule as SR.compareTo, which this only passes on.
		return S.SR.compareTo(time);
	}

	public Iterable<ChannelData> getAllChannels() { return S.getAllChannels(); }

	/** null when there is no such channel */
	public ChannelData getChannel(int channelID) { return S.getChannel(channelID); }

	public int getNumberOfChannels() { return S.getNumberOfChannels(); }

	/** channel ID to the channel's position in the station's channel list */
	public Map<Integer, Integer> getChannelIndex() {
		// Positions count from 0 in the station's channel order, e.g. channels 5, 7, 2 give {5=0,
		// 7=1, 2=2}; a new map each call, so it does not follow later channel changes.
		Map<Integer, Integer> result = new HashMap<>();
		int i = 0;
		for (ChannelData cd : S.getAllChannels()) {
			result.put(cd.getChannelID(), i++);
		}
		return result;
	}
}
