/*
 * Tests the frequency-distribution algorithms: binning with out-of-range values pulled into the
 * edge bins, percentiles interpolated inside the bin that holds them, merging an empty speed
 * distribution, and the cumulative differences of two distributions shifted against each other.
 */
package solvedex.formats.reports.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UnivariateFrequencyDistributionTest {

	@Test
	void binsObservationsAndClampsOutliersIntoTheEdgeBins() {
		// bins [0,5), [5,15), [15,25)
		UnivariateFrequencyDistribution d = new UnivariateFrequencyDistribution(0, 3, 5, 10);
		// 2 falls in bin 0, 17 in bin 2; 99 is pulled into the last bin and -4 into the first,
		// giving counts 2, 0, 2.
		d.addObservation(2);
		d.addObservation(17);
		d.addObservation(99);
		d.addObservation(-4);
		int[] counts = new int[3];
		int i = 0;
		for (UnivariateFrequencyDistribution.DataPoint p : d) counts[i++] = (int) p.observations;
		assertEquals(2, counts[0]);
		assertEquals(0, counts[1]);
		assertEquals(2, counts[2]);
		// The pulled-in outliers still count as observations: 4 in all.
		assertEquals(4, d.numberOfObservations());
	}

	@Test
	void percentilesInterpolateWithinTheBinThatHoldsThem() {
		// bins [0,10), [10,20), [20,30), [30,40) holding 2, 2, 4 and 2 observations
		UnivariateFrequencyDistribution d = new UnivariateFrequencyDistribution(0, 4, 10, 10);
		d.addObservations(new int[] {2, 2, 4, 2});
		// 10 observations: the 5th lies in [20,30), which holds the 5th to 8th, so 20 + (5 − 4)/4
		// × 10 = 22.5; the 85th percentile, position 8.5, lies in [30,40): 30 + (8.5 − 8)/2 × 10 =
		// 32.5.
		assertEquals(22.5, d.getMedian(), 1e-9);
		assertEquals(32.5, d.get85thPercentile(), 1e-9);
	}

	@Test
	void mergingAnEmptySpeedDistributionKeepsTheMinAndMax() {
		FullSpeedDistribution d = FullSpeedDistribution.createKph(60, 150);
		d.addObservation(50);
		d.addObservation(80);
		// Adding an empty distribution must not move the min of 50 or the max of 80.
		d.addDistribution(FullSpeedDistribution.createKph(60, 150));
		assertEquals(50.0, d.minmax.min());
		assertEquals(80.0, d.minmax.max());
	}

	@Test
	void shiftDifferencesOfSevenBinsKeepTheUnshiftedOneInTheMiddle() {
		UnivariateFrequencyDistribution o1 = new UnivariateFrequencyDistribution(0, 7, 10, 10);
		UnivariateFrequencyDistribution o2 = new UnivariateFrequencyDistribution(0, 7, 10, 10);
		// All the mass sits at bin 4 in one and at bin 3 in the other, one bin apart.
		o1.addObservations(new int[] {0, 0, 0, 0, 5, 0, 0});
		o2.addObservations(new int[] {0, 0, 0, 5, 0, 0, 0});
		double[] d = FrequencyDistributionComparator.computeCumulativeDifferenceForShifts(o1, o2);
		// With 7 bins, index 3 is the unshifted comparison (√2 expected), and the one-bin shift at
		// index 4 aligns them to 0.
		assertEquals(Math.sqrt(2), d[3], 1e-9);
		assertEquals(0.0, d[4], 1e-9);
	}
}
