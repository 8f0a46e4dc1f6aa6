package solvedex.formats.reports.algorithms;

import java.util.function.DoubleSupplier;

/**
 * Implements Webster intersection analysis
 *
 */
public class WebsterIntersectionAnalysis {

	/**
	 * 
	 * @param L total lost time per cycle in seconds, where L = l * num phases + AR
	 * @param y sum of critical flow rations (v/s ratio) [@see getCriticalFlowRatio(double, double)]
	 * @return optimum cycle length
	 */
	public double getOptimumCycleLength(double L, double y) {
		// With L=10 and y=0.5, the cycle is (15+5)/0.5 = 40 seconds; y at or above 1 gives an
		// infinite or negative cycle.
		return ((1.5 * L) + 5) / (1-y);
	}
	
	/**
	 * 
	 * @param L total lost time per cycle
	 * @param criticalFlow critical flows, whose ratios are summed
	 * @return optimum cycle length
	 */
	public double getOptimumCycleLength(LostTime L, CriticalFlow... criticalFlow) {
		double y = 0;
		for(CriticalFlow cF: criticalFlow){
			// The ratios of all critical flows are summed into y before the cycle formula is
			// applied.
			y += cF.getAsDouble();
		}
		return getOptimumCycleLength(L.getAsDouble(), y);
	}
	
	/**
	 * The critical flow ratio is the ratio of the observed (or projected) peak 15-minute flow rate to the saturation flow rate during the heaviest 
	 * flow period (peak hour of the design hour).  The shared rate is determined from either the summation of the critical ratio for each phase, except for all
	 * red clearance/overlap intervals or from the summation described earlier when the mainline is split.
	 * 
	 * v/s is defined to be zero if s is zero.
	 * 
	 * @param v the observed or projected volume of vehicles during one hour
	 * @param s the observed or computed saturation 15-minute flow rate (use 3600 for 1 hour)
	 * @return critical flow ratio (v/s)
	 */
	public static double getCriticalFlowRatio(double v, double s) {
		if( s == 0) 
			return 0;
		else 
			return v / s; 
	}
	
	public static class LostTime implements DoubleSupplier{
		public double numberOfPhases;
		public double lostTimeAtPhase;
		public double allRedTime;
		
		@Override
		public double getAsDouble() {
			// Lost time is numberOfPhases times lostTimeAtPhase, with the all-red time added once
			// per cycle.
			return numberOfPhases * lostTimeAtPhase + allRedTime;
		}
		
	}
	
	public static class CriticalFlow implements DoubleSupplier{
		public double observedVolume;
		public double saturationVolume;
		
		@Override
		public double getAsDouble() {
			return WebsterIntersectionAnalysis.getCriticalFlowRatio(observedVolume, saturationVolume);
		}

		public CriticalFlowCategoryEnum getCategory() {
			return CriticalFlowCategoryEnum.get(getAsDouble());
		}
	}
	
	public enum CriticalFlowCategoryEnum {
		under, near, over;
		
		public static CriticalFlowCategoryEnum get(double criticalFlow) {
			// The boundaries are 0.85 (exclusive) and 0.98 (inclusive); a ratio of exactly 0.98
			// counts as near.
			if(criticalFlow < 0.85)
				return CriticalFlowCategoryEnum.under;
			else if (criticalFlow <= 0.98)
				return CriticalFlowCategoryEnum.near;
			else
				return CriticalFlowCategoryEnum.over;
		}
	}
}
