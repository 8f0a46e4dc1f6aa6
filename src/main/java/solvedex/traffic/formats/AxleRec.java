/*
 * Holds one axle's spacing, total mass, balance and wheel count, plus optional per-side sensor
 * readings that are created on demand.
 */
package solvedex.traffic.formats;

public class AxleRec {
	public double aspaceMeters;    
	public double amassKg;		// total, left+right

	public int alrb;		// L/R balance
	public int wheels; 		// number of wheels on axle

	public static class AxleSensorRec {
		public double amassKg, amassLeft, amassRight;
		public int alrb() {
			// Right-side share of the combined mass as a truncated percentage; for example, left
			// 3000 and right 1000 give 25, and zero combined mass gives 0.
			return (int)(100.0 * amassBalanceFraction());
		}
		private double amassBalanceFraction() {
			final double combinedMass = amassRight + amassLeft;
			if (combinedMass == 0) return 0;
			
			return amassRight / combinedMass;
		}
	}
	
	public AxleSensorRec[] sensors;	// extra details, set of readings
	
	public AxleSensorRec getSensor(final int index) {
		if (sensors == null) return null;
		// A negative index still throws; only indexes past the end give null.
		return index < sensors.length ? sensors[index] : null;
	}
	
	/**
	 * Creates the two-slot array and the requested slot lazily; an index of 2 or more throws.
	 */
	protected AxleSensorRec ensureSensorArray(final int index) {
		if (sensors == null) 
			sensors = new AxleSensorRec[2];	// dual readings, left & right
		
		if (sensors[index] == null) {
			sensors[index] = new AxleSensorRec();
		}
		return sensors[index];
	}


	@Override
	public String toString() {
		return aspaceMeters + ":" + amassKg;
	}

}
