package solvedex.traffic.formats;

/**
 * An enum for how to interpret the time zone to apply to timestamps.
 */
public enum TimeZoneMeaning implements IdDesc {
	/**
	 * Indicates the local time, when it is not explicitly noted, if UTC time, by "Z" modifier on local or hour/min
	 * offset from UTC. A default if the timezone is not filled out.
	 */
	local("Local time"),
	/**
	 * Indicates that the date-time is saved as UTC time 
	 */
	utc("UTC time") {
		/**
		 * Interpret the time value as UTC.
		 * @return The time zone offset (in ms) of the UTC time.
		 */
		@Override
		public long getRecordedTimestampOffset(TimeZoneData data) { return data.getTimeInMillis(); }
	},
	/**
	 * This semicolon closes the list of constants before the fields.
	 */
	;
	private String desc;
	
	/**
	 * The local constant uses the base getRecordedTimestampOffset, which always returns 0.
	 */
	private TimeZoneMeaning(String d) { desc = d; }
	
	/**
	 * Default: The time of this recorded timestamp is local time of site, thus no offset.
	 * @param data The time zone data offset information.
	 * @return The offset of ms from UTC, of this object's timestamp when data was recorded.
	 */
	public long getRecordedTimestampOffset(TimeZoneData data) { return 0; }
	
	@Override
	public String getId() { return name(); }

	@Override
	public String getDescription() { return desc; }
}
