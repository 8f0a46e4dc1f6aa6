/*
 * Network point carrying an OSM value and an intersection ID alongside its base fields; setFrom
 * copies both only when the source is also a point.
 */
package solvedex.traffic.network;

public class GCNetworkPoint extends GCAbstractPoint
	implements OSM_IDSupplier {
	public long OSM;
	public long intersectionID;
	/**
	 * Defaults to ID 0.
	 */
	public GCNetworkPoint() { super(0); }
	public GCNetworkPoint(long id) { super(id); }
	public GCNetworkPoint(long id, double lat, double lng) { super(id, lat, lng); }
	public long getOSM() { return this.OSM; }
	public long getIntersectionID() { return this.intersectionID; }
	@Override
	public void setFrom(GCNetworkObject from) {
		super.setFrom(from);
		if (from instanceof GCNetworkPoint) {
			GCNetworkPoint _from = (GCNetworkPoint) from;
			this.OSM = _from.OSM;
			this.intersectionID = _from.intersectionID;
		}
	}
}
