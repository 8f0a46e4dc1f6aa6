/*
 * Builds a second distribution over the observation counts of the given one: its axis runs from
 * the smallest to the largest bin count in equal-width bins, and each input bin adds its count as
 * one observation.
 */
package solvedex.formats.reports.algorithms;

import java.util.function.UnaryOperator;

public class YAxisUVComputation implements UnaryOperator<UnivariateFrequencyDistribution> {

	private final int bins;

	public YAxisUVComputation(int bins) {
		this.bins = bins;
	}
	
	@Override
	public UnivariateFrequencyDistribution apply(UnivariateFrequencyDistribution t) {
		UnivariateFrequencyDistribution.DataPoint[] minMax = t.getRange();
		if(minMax == null) return null;
		double spread = minMax[1].observations - minMax[0].observations;
		// When every bin holds the same count the spread is zero, which would give zero-width
		// bins, so null is returned instead.
		if(spread == 0) return null;
		double binWidth = spread / bins;
		UnivariateFrequencyDistribution result = new UnivariateFrequencyDistribution(minMax[0].observations, bins, binWidth, binWidth);
		for(UnivariateFrequencyDistribution.DataPoint pt : t) {
			result.addObservation(pt.observations);
		}
		return result;
	}

}
