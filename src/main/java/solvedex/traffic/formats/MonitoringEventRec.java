package solvedex.traffic.formats;

/**
 * A monitoring event of the file body: something that happened at the station at a time, such as
 * a closure or a detector fault, with a type ID (e.g. a MonitoringEventType name) and a free text.
 * A channelID of 0 or less means the event concerns the whole station rather than one channel.
 */
public class MonitoringEventRec extends RawTrafficDataTrafficElement {

	/**
	 * Matched to MonitoringEventType.getId() by exact equals, so a null ID never matches a type.
	 */
	private String eventTypeID;
	public String text;

	public String getEventTypeID() { return eventTypeID; }

	public void setEventTypeID(String value) { eventTypeID = value; }

	/** true when the event is not tied to one channel but to the station */
	public boolean isStationOrChannel() { return channelID <= 0; }
}
