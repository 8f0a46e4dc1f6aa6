/*
 * Gives a new plain DWSite on each call; subclasses may override create.
 */
package solvedex.gcfuri.drivers.duckwell;

public class DWSiteFactory {
	public DWSite create() {
		return new DWSite();
	}
}
