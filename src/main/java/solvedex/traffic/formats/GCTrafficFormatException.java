package solvedex.traffic.formats;

/**
 * A value that does not fit the traffic data format, e.g. an unknown ID in a header field.
 */
public class GCTrafficFormatException extends Exception {

	/**
	 * Fixed serial version; this class adds no fields of its own to serialize.
	 */
	private static final long serialVersionUID = 1L;

	public GCTrafficFormatException(String message) {
		super(message);
	}
}
