/*
 * Fetch callback: onStart receives a level count, and onProgress receives a level ID and a
 * fraction and returns a boolean.
 */
package solvedex.gcfuri.get;

public interface GCFUriGetListener
{
	void onStart(int levels);
	boolean onProgress(int level_id, double progress);
}
