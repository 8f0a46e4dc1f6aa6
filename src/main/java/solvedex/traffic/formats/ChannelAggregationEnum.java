/*
 * Names the level a station's data refers to and chooses it from the station's channels.
 */
package solvedex.traffic.formats;

public enum ChannelAggregationEnum implements IdDesc {
  channel,
  direction,
  station;

	public String getId() { return name(); }


	public String getDescription() {
	  return "Refers to a "+getId();
	}
	
	
	public static ChannelAggregationEnum compute(final RawTrafficDataStation station) {
		
		if (station.getNumberOfChannels() == 0)
			return null;
		
		// A single channel numbered 0 means station-level data; no channels yields null, and
		// direction is never chosen here.
		if ((station.getNumberOfChannels() == 1) && (station.getFirstChannel().getChannelID() == 0))
			return ChannelAggregationEnum.station;

		return ChannelAggregationEnum.channel;
	}
}
