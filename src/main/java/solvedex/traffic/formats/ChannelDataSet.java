package solvedex.traffic.formats;

public interface ChannelDataSet {

	/**
	 * Lookup is by position, from 0 to the channel count minus one.
	 */
	ChannelData getChannelFromIndex(final int channelIndex);
	
	/** returns given channel by channelID
	 * 
	 * @param channelID
	 * @return null if not found
	 */
	ChannelData getChannel(final int channelID);
	
	boolean hasChannel(final int channelID);

	LatLongCoordinate getCentroidOfChannels();

	Iterable<ChannelData> getAllChannels();

	int getNumberOfChannels();

	ChannelData getFirstChannel();

	ChannelDirEnumSet getToDirections();

	/**
	 * Result holds the channels whose to-direction equals the given value.
	 */
	ChannelDataSet getChannelsInToDirection(final ChannelDirEnum dirTo1Value);
	
	ChannelDataSet getChannelsInToLane(final ChannelLaneData laneTo1Value);

	
}
