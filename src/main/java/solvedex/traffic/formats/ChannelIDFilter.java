/*
 * Predicate deciding whether a channel ID is included.
 */
package solvedex.traffic.formats;

public interface ChannelIDFilter {

	boolean include(int channelID);
	
}
