package solvedex.traffic.network;

/**
 * traffic data of a segment
 */
public interface GCNetworkSegmentTraffic {

	/**
	 * Returns null when no value is available for that hour.
	 */
	public Double getHourly(int hour);

	public Double getDaily(int dayOfWeek);

	public GCNetworkSegmentTrafficAnnualSummary getAnnualSummary();
}
