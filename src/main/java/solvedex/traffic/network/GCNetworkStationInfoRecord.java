/*
 * Station-specific fields layered on the segment attribute record, including a radius in metres.
 */
package solvedex.traffic.network;

public class GCNetworkStationInfoRecord extends GCNetworkSegmentAttributes {
	public int meastype;
	public int dirntype;
	public int devtype;
	public String dsc;
	public String urbanareaname;
	public int pathclass;
	public String groupname;

	public int radiusM;
}
