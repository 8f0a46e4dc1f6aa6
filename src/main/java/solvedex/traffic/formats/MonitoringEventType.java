package solvedex.traffic.formats;

/**
 * Well-known types of monitoring events; an event's type ID is the name of its type.
 */
public enum MonitoringEventType implements IdDesc {
	/** the road was closed for the day of the event */
	closureday("Road closed for the day");

	private final String desc;

	MonitoringEventType(String d) { desc = d; }

	@Override
	public String getId() { return name(); }
	@Override
	public String getDescription() { return desc; }
}
