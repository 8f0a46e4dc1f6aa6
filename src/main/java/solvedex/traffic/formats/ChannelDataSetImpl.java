/*
 * Ordered list of channels with lookup by ID, filtering into new sets by destination direction or
 * lane, and a centroid over channels that have a location. Filtered sets hold the same ChannelData
 * objects as this one. It also acts as a predicate that accepts any channel whose ID appears in
 * this set, so it can filter other channel collections.
 */
package solvedex.traffic.formats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class ChannelDataSetImpl 
		implements ChannelDataSet, Iterable<ChannelData>, Serializable,
			Predicate<ChannelData>
{

	private static final long serialVersionUID = 1L;

	// List of device channels
	private final ArrayList<ChannelData> channels = new ArrayList<ChannelData>();

	protected void addChannel(final ChannelData cd) {
		channels.add(cd);
	}
	
	/**
	 * @return null if not matched
	 */
	@Override
	public ChannelData getChannel(final int channelID) {
		// Linear scan; when IDs repeat, the channel added first wins.
		for (final ChannelData cd : channels) {
			if (cd.getChannelID() == channelID)
				return cd;
		}
		return null;
	}
	

	@Override
	public LatLongCoordinate getCentroidOfChannels() {
		final List<LatLongCoordinate> points = new ArrayList<>();
		for (final ChannelData cd : channels) {
			// Channels without a set geometry are left out of the centroid.
			if (cd.getGeometry().isSet()) {
				points.add(cd.getGeometry().getCentroid());
			}
		}
		return CoordinateObjectComputation.getCentroid(points);
	}
	
	
	@Override
	public boolean hasChannel(final int channelID) {
		for (final ChannelData cd : channels) {
			if (cd.getChannelID() == channelID)
				return true;
		}
		return false;		
	}
	
	
	@Override
	public boolean test(final ChannelData t) {
		return hasChannel(t.getChannelID());
	}
	
	@Override
	public ChannelDirEnumSet getToDirections() {
		return new ChannelDirEnumSet(getAllChannels());
	}

	
	@Override
	public Iterable<ChannelData> getAllChannels() {
		// Returns the internal list itself, not a copy.
		return channels;
	}
	
	public int getNumberOfChannels() {
		return channels.size();
	}
	
	@Override
	public ChannelData getChannelFromIndex(final int i) {
		// The index is a position in insertion order, not a channel ID; an out-of-range index
		// throws.
		return channels.get(i);
	}

	@Override
	public Iterator<ChannelData> iterator() {
		return channels.iterator();
	}

	@Override
	public ChannelData getFirstChannel() {
		// An empty set yields null instead of throwing.
		return channels.size() > 0 ? channels.get(0) : null;
	}

	@Override
	public ChannelDataSet getChannelsInToDirection(final ChannelDirEnum dirTo1Value) {
		final ChannelDataSetImpl result = new ChannelDataSetImpl();
		for (final ChannelData cd : getAllChannels()) {
            // Matches on the first destination (to1) only.
            if (cd.to1.getDir() == dirTo1Value)
            	result.addChannel(cd);
		}
		return result;
	}

	@Override
	public ChannelDataSet getChannelsInToLane(ChannelLaneData laneTo1Value) {
		final ChannelDataSetImpl result = new ChannelDataSetImpl();
		for (final ChannelData cd : getAllChannels()) {
            if (cd.to1.lane.getCode() == laneTo1Value.getCode())
            	result.addChannel(cd);
		}
		return result;
	}		
	
}
