/*
 * Counts volume in the two directions, north/east and south/west, at one time boundary. getDFactor
 * gives the larger direction's share: 60 and 40 give 0.6, and no volume gives 0. Ordering follows
 * total volume.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.TimedObject;

public class BiDirVol implements TimedObject, Comparable<BiDirVol> {
	final long timeAtBoundary;
	@Override
	public long getTime() {
		return timeAtBoundary;
	}
	
	public double N_E, S_W;
	
	public BiDirVol(long t) {
		this.timeAtBoundary = t;
	}
	
	public double getMax() {
		return N_E > S_W ? N_E : S_W;
	}
	public double getDFactor() {
		double t = getTotal();
		if (t == 0.0) return 0.0;
		return getMax() / t;
	}
	public void add(boolean isN_E, double count) {
		if (isN_E) N_E+=count; else S_W+=count;
	}
	public void inc(boolean isN_E) {
		add(isN_E, 1);
	}
	public double getTotal() {return N_E+S_W;}
	@Override
	public int compareTo(BiDirVol o) {
		return Double.compare(this.getTotal(), o.getTotal());
	}
	
}
