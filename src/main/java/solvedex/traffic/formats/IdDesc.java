/*
 * Values that expose an identifier and a human-readable description.
 */
package solvedex.traffic.formats;

public interface IdDesc {
	String getId();
	String getDescription();
}
