package solvedex.formats.reports.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UnivariateFrequencyDistributionTest {

	@Test
	void binsObservationsAndClampsOutliersIntoTheEdgeBins() {
		// bins [0,5), [5,15), [15,25)
		UnivariateFrequencyDistribution d = new UnivariateFrequencyDistribution(0, 3, 5, 10);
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
		assertEquals(4, d.numberOfObservations());
	}
}
