package solvedex.traffic.formats;

/**
 * The counts of a tally by class ID (the TC part), index = class ID. Values are doubles so that
 * averaged or factored counts keep their fractions; an index outside 0..length-1 throws
 * ArrayIndexOutOfBoundsException.
 */
public class TallyCountsArray {

	public final int length;
	private final double[] counts;

	public TallyCountsArray(int length) {
		// A negative length gives an empty array.
		this.length = Math.max(length, 0);
		this.counts = new double[this.length];
	}

	/** keeps the given array, so later changes to it show here */
	public TallyCountsArray(double[] counts) {
		// A null array throws NullPointerException here.
		this.length = counts.length;
		this.counts = counts;
	}

	public double getDouble(int index) { return counts[index]; }

	/** the count rounded to the nearest whole number */
	public int getInt(int index) { return (int) Math.round(counts[index]); }

	public void set(int index, int value) { counts[index] = value; }

	public void set(int index, double value) { counts[index] = value; }

	public void add(int index, int value) { counts[index] += value; }

	public void inc(int index) { counts[index]++; }

	/** a copy of the counts */
	public double[] asDouble() { return counts.clone(); }
}
