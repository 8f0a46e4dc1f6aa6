/*
 * Supplies one long time value, which TimedObjectComparator orders by.
 */
package solvedex.traffic.formats;

public interface TimedObject
{
	long getTime();
}
