/*
 * Listener that ignores the start event and answers every progress callback with true.
 */
package solvedex.gcfuri.get;

public class DoNothingListener implements GCFUriGetListener
{
	@Override
	public void onStart(int levels) {
	}

	@Override
	public boolean onProgress(int levelID, double fraction) {
		return true;
	}
}
