/*
 * Lists the NSW toll roads; each constant carries a readable road name in its public description
 * field.
 */
package solvedex.gcfuri.drivers.au.nsw.tollroads;

public enum NSWTollRoad {
	CCT("Cross City Tunnel"),
	M2("Hills M2"),
	LCT("Lane Cove Tunnel/Military Road E-Ramp"),
	ED("M1 Eastern Distributor"),
	M4("M4"),
	M5("M5 South West Motorway"),
	M7("Westlink M7");
	
	public final String description;
	NSWTollRoad(String description) {
		this.description = description;
	}

}
