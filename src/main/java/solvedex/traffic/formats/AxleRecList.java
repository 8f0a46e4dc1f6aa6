/*
 * Axle list with totals for wheelbase and mass, and a way to split off trailing axles.
 */
package solvedex.traffic.formats;

import java.util.ArrayList;

public class AxleRecList extends ArrayList<AxleRec> {

	private static final long serialVersionUID = 1L;
	
public double wbase() {
	double result = 0;
	if (size() > 1) {		
		// Starts at the second axle so the first axle's spacing is left out; spacings 0, 3.5 and
		// 1.2 give 4.7.
		for (int i = 1; i < size(); i++) {
			final AxleRec rec = get(i);
			result += rec.aspaceMeters;
		}
	}
	return result;
}

public AxleRecList removeFrom(final int fromID) {
	final AxleRecList result = new AxleRecList();
	// Copies every axle from fromID onward, then drops those same objects from this list.
	for (int a = fromID; a < size(); a++) {
		result.add(get(a));
	}
	super.removeAll(result);
	return result;
}

public double massKg() {
	double result = 0;
	for (final AxleRec ar : this) {
		result += ar.amassKg;
	}
	return result;
}

public AxleRec first() { return super.get(0);}
public AxleRec second() { return super.get(1); }
public AxleRec last() { return super.get(size()-1);}

}
