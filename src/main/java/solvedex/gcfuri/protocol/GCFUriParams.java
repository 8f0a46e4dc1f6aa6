package solvedex.gcfuri.protocol;

public enum GCFUriParams {
	/**
	 * Sent as "uriproperties"; every other parameter uses its enum name as the query key.
	 */
	uri_response_properties { public String getID() { return "uriproperties"; } }, // selected properties
	uri_response_vv, // (T/F) // note: "verbose value/vv" to prevent conflict with key=value
	uri_response_td, // (T/F)
	uri_response_ca, // (T/F)
	uri_response_duration,
	uri_key,
	uri_date;
	
	public String getID() { return name(); }
	
}
