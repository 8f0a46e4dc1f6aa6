/*
 * Base for network objects located at a single point. It owns a coordinate created at
 * construction, which getCoordinate returns and moveTo shifts in place.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.LatLongCoordinate;

public abstract class GCAbstractPoint extends GCNetworkObjectImpl {
	private final LatLongCoordinate coordinate;

	protected GCAbstractPoint(long id) {
		this.coordinate = new LatLongCoordinate();
		super.setID(id);
	}

	public GCAbstractPoint(long id, double lat, double lng) {
		// Delegates first so the coordinate exists before its latitude and longitude are set.
		this(id);
		this.coordinate.setLatLng(lat, lng);
	}

	@Override
	public LatLongCoordinate getCoordinate() {
		return this.coordinate;
	}

	@Override
	public void moveTo(ChannelDirEnum dir, int meters) {
		this.coordinate.moveTo(dir, meters);
	}
}
