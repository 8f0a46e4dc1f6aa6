/*
 * Orders TimedObjects by getTime, ascending when asc_desc is true and descending when false.
 */
package solvedex.traffic.formats;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimedObjectComparator implements Comparator<TimedObject>
{
	public final boolean asc_desc;
	
	public TimedObjectComparator() { 
		this(true); 
	}

	public TimedObjectComparator(boolean asc_desc) { 
		this.asc_desc = asc_desc; 
	}

	@Override
	public int compare(TimedObject o1, TimedObject o2) {
		// Descending order comes from swapping the operands rather than negating the result.
		if (asc_desc) return RawFmtUtils.compareLong(o1.getTime(), o2.getTime());
		else return RawFmtUtils.compareLong(o2.getTime(),o1.getTime());
	}

	/**
	 * Sorts the given list in place.
	 */
	public static void sort(List<? extends TimedObject> list, boolean asc_desc) {
		Collections.sort(list, new TimedObjectComparator(asc_desc));
	}
}
