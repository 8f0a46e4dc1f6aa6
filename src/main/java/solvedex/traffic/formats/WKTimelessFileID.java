package solvedex.traffic.formats;

/**
 * Well-known file IDs of the timeless file names of a station (those without a start date), see
 * RawTrafficDataFilename.createTimeless.
 */
public enum WKTimelessFileID {
	/** the history of annual counts */
	annualhistory(1),
	/** the history of monthly counts */
	monthlyhistory(2),
	/** the counts of the most recent day */
	recentday(3),
	/** the most recent packet of data received */
	recentpacket(4),
	/** the traffic (expansion) factors */
	trafficfactors(5);

	/**
	 * These are explicit values, not ordinal(), so reordering the constants keeps every ID.
	 */
	public final long ID;

	WKTimelessFileID(long id) { ID = id; }
}
