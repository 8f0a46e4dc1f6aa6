/*
 * Builds the integer predicates that decide which vehicle class indices are exported. A filter
 * either accepts an inclusive min/max range or accepts only the IDs listed by the header's
 * classifier for a named class type.
 */
package solvedex.gcf.export.single;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.WKTypeClass;

import java.util.function.IntPredicate;

/**
 * Creates vehicle class filters: either a minimum/maximum class range (the default)
 * or a given set of class IDs.
 */
public class VClassFilterFactory {
	
	public static IntPredicate get(int[] classIDs) {
		return new VClassFilter_ByArray(classIDs);
	}
	
	public static IntPredicate get(RawTrafficDataHeader header, String WKTypeClassName) {
		// WKTypeClass.valueOf throws IllegalArgumentException for an unknown name, and callers
		// rely on that to fall back to a number.
		int[] classIDs = header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.valueOf(WKTypeClassName)).getIDs();
		return get(classIDs);
	}
	
	public static IntPredicate newMinMax() { return new VClassFilter_ByMinMax(); }
	
	static class VClassFilter_ByMinMax implements IntPredicate {
		public int vclassMin = 0;
		/**
		 * With these defaults every class index from 0 to 9999 passes.
		 */
		public int vclassMax = 9999; 
		
		@Override public boolean test(int vclass) {
			return vclass >= vclassMin && vclass <= vclassMax;
		}
	}
	
	static class VClassFilter_ByArray implements IntPredicate {
		final int[] classIDs;
 
 		VClassFilter_ByArray(int[] vc) { this.classIDs = vc; }
		
		@Override public boolean test(int vclass) {
			// The array is scanned in order, and an empty array accepts no class.
			for (int vc : classIDs)
				if (vc == vclass)
					return true;
			
			return false;
		}
	}
}
