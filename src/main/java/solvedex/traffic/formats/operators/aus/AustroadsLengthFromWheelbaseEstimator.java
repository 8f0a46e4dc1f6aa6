/*
 * Estimates overall length in metres as the wheelbase plus an overhang picked by the record's TC
 * class, and as a consumer stores that estimate as the record's length. Zero means no estimate,
 * caused by a missing or non-positive wheelbase or by a class outside 1 to 12.
 */
package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;

public class AustroadsLengthFromWheelbaseEstimator implements ToDoubleFunction<VehicleRec>, Consumer<VehicleRec> {

	@Override
	public double applyAsDouble(VehicleRec v) {
		Number wbase = VehicleFieldsEnum.wbase.getNumber(v);
		if (wbase == null || wbase.doubleValue() <= 0)
			return 0;
		
		double overhang = computeOverhang(v);
		
		if (overhang <= 0) return 0;
		
		return wbase.doubleValue() + overhang;
	}
	
	

	
	
	// overhang in meters added to the wheelbase, by vehicle class
	public static double computeOverhang(VehicleRec v) {
		
		switch (v.getTCValue()) {
		
		// Example: a 1.2 m wheelbase gives 0.8 m of overhang and a 2.0 m length, while a 2.6 m
		// wheelbase gives 1.5 m and 4.1 m.
		case 1: {
				Number wbase = VehicleFieldsEnum.wbase.getNumber(v);
				if (wbase != null  && wbase.doubleValue() < 1.5)
				 return 0.8;
				return 1.5; 
				}
		case 2: return 2.3;
		case 3: return 2.2;
		case 4: return 2.8;
		case 5: return 2.4;
		case 6: return 3.8;
		case 7: return 2.4;
		case 8: return 3.2;
		case 9: return 3.0;
		case 10: if (VehicleFieldsEnum.naxles.getNumber(v).intValue() <= 8)
			return 1.8;
				return 3.3;
		case 11: return 3.3;
		case 12: return 3.3;

		default: return 0;
		}
	}
	
	
		// average truck body overhang, indexed by class; index 0 is unspecified
		private static double[] KP_OVERHANG = {
		0,
		2.83,
		3.47,
		2.97,
		2.93,
		2.45,
		4,
		2.97,
		3.38,
		2.74,
		2.6,
		2.33,
		7.71,
		};
		
		
		/**
		 * Any TC outside 0 to 12 raises an index error, which is caught and turned into 0.
		 */
		public static double computeOverhang_KirrilyPollock(int TC) {
			try {
				
			return KP_OVERHANG[TC];
			} catch (Exception e) {
				return 0;
			}
		}



		@Override
		public void accept(VehicleRec veh) {
			double l = this.applyAsDouble(veh);
			// A zero estimate leaves any existing length in place.
			if (l > 0)
				veh.lengthMeters = l;
			return;
		}
	
}
