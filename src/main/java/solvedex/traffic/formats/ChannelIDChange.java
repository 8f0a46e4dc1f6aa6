/*
 * Callback that moves a channel from an old ID to a new one.
 */
package solvedex.traffic.formats;

public interface ChannelIDChange {

	void changeChannel(int oldID, int newID) throws Exception;
	
}
