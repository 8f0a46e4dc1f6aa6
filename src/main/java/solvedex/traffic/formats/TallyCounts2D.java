package solvedex.traffic.formats;

/**
 * Counts of a tally by speed bin and by a second bin (length class for TP, type class for TQ).
 */
public class TallyCounts2D {

	private final int[][] counts;

	public TallyCounts2D(int numberOfSpeedBins, int numberOfOtherBins) {
		// Negative sizes give an empty array; with zero speed bins getNumberOfOtherBins reports 0.
		counts = new int[Math.max(numberOfSpeedBins, 0)][Math.max(numberOfOtherBins, 0)];
	}

	/**
	 * Indexes are not checked here; out of range throws ArrayIndexOutOfBoundsException.
	 */
	public int get(int speedBin, int otherBin) { return counts[speedBin][otherBin]; }

	public void set(int speedBin, int otherBin, int value) { counts[speedBin][otherBin] = value; }

	public void inc(int speedBin, int otherBin) { counts[speedBin][otherBin]++; }

	public int getNumberOfSpeedBins() { return counts.length; }

	public int getNumberOfOtherBins() { return counts.length == 0 ? 0 : counts[0].length; }
}
