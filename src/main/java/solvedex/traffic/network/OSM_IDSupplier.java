package solvedex.traffic.network;

/**
 * supplies the OpenStreetMap (OSM) ID of an entity
 */
public interface OSM_IDSupplier {

	/**
	 * @return the OpenStreetMap ID
	 */
	public long getOSM();
}
