/*
 * Holds the server root and the API token that requests read.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst;

public class AtlystAPIAddressing {
	public String server = "https://atlyst.metrocount.com";
	
	/**
	 * APIKEY header
	 */
	public String token;
	
	public String getRoot() {
		return server+"/api";
}
}
