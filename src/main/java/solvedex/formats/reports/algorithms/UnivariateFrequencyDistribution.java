package solvedex.formats.reports.algorithms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the frequency of univariate observations to the right of a vertical axis
 * 
 * Observations are organized in bins, where all the bins have the same width.
 *  The minimum bin has an additional min, possibly different from the main width.
 * 
 * This data structure represents the frequency of univariate observations to the
 * right of a vertical axis, and where the observations are organized in bins,
 * where the bins may be different widths.
 * 
 * The axis is sectioned into numPoints, with one minimum point with a width of
 * firstwidth and additional points with a width of otherwidth
 *
 */
public class UnivariateFrequencyDistribution implements Iterable<UnivariateFrequencyDistribution.DataPoint> {
	
	protected final List<DataPoint> points = new ArrayList<>();
	private double firstWidth;
	private double otherWidth;

	public UnivariateFrequencyDistribution(double min, int numPoints, double firstwidth, double otherwidth) {
		init(min, numPoints, firstwidth, otherwidth);
	}
	
	private void init(double min, int numPoints, double firstwidth, double otherwidth) {
		
		// Zero or negative counts are rejected here, so every later points.get(0) call has a first
		// bin to read.
		if(numPoints < 1) throw new RuntimeException("Must have at least one point");
		
		this.firstWidth = firstwidth;
		this.otherWidth = otherwidth;
		// Bin edges are accumulated, so min=0, firstwidth=5, otherwidth=10 and numPoints=3 give
		// bins [0,5), [5,15), [15,25).
		double currentMax = min + firstwidth;
		DataPoint p = new DataFirstPoint(min, currentMax);
		points.add(p);
		for(int bin = 1; bin < numPoints; bin++) {
			currentMax += otherwidth;
			// Each later bin takes its min from the previous bin's max, so the edges chain with no
			// gaps.
			p = new DataMidPoint(bin, p, currentMax);
			points.add(p);
		}
	}
	
	/**
	 * Adds observation with a count equal to the observed values (not mean values)
	 * 
	 * @param observationBins an array of observation counts
	 */
	public void addObservations(final int[] observationBins) {
		// Entries are added to bins by index; an array longer than the bin count throws
		// IndexOutOfBoundsException.
		for(int bin = 0; bin < observationBins.length; bin++) {
			points.get(bin).observations += observationBins[bin];
		}
	}
	
	public void set(int bin, double observations) {
		points.get(bin).observations = observations;
	}
	
	/**
	 * Returns the number of bins
	 * 
	 * @return the number of bins
	 */
	public int numberOfBins() {
		return points.size();
	}
	
	/**
	 * Increments the bin that an observation with the given value belongs to
	 * 
	 * @param value the value of an observation
	 */
	public void addObservation(double value) {
		int bin = getBin(value);
		DataPoint dp = points.get(bin);
		// Only the offset from the bin's min is stored in sum, so sum/observations is the mean
		// position inside the bin.
		double v = value - dp.min();
		dp.sum += v;
		dp.observations++;
	}

	@Override
	public Iterator<DataPoint> iterator() {
		return points.iterator();
	}
	
	protected int getBin(final double value) {
		// A zero or negative otherWidth would divide by zero below, so every value goes to the
		// first bin.
		if(otherWidth <= 0) return 0;
		if(value < min() + firstWidth) return 0;
		double spd = value - min() - firstWidth;
		// With min=0, firstWidth=5, otherWidth=10, the value 17 gives floor(12/10)+1 = 2.
		long result = ((long) Math.floor(spd / otherWidth)) + 1;
		// Values past the top edge are clamped into the last bin, while values below min fall into
		// bin 0.
		if(result > (numberOfBins() - 1)) result = numberOfBins() - 1;
		return (int) result;
	}
	
	public static class Stats {
		public MinMax MINMAX = new MinMax();
		public double COUNT;
		public double SUM;
		public double AVG;
		public double VARIANCE;
		public double STDDEV;
		public double SUMSQR;
		
		public double[] toArray() {
			return new double[] {
					SUM, AVG, STDDEV, SUMSQR
			};
		}
	}
	
	public Stats getStats() {
		Stats result = new Stats();
		for(DataPoint dp : points) {
			double v = dp.getSum();
			result.SUM += v;
			result.COUNT += dp.observations;
			// MINMAX grows only over bins holding observations, and it uses each bin's mean
			// position.
			if(dp.observations > 0) result.MINMAX.expand(dp.mid());
		}
		if(result.COUNT <= 0) return result;
		
		result.AVG = result.SUM / result.COUNT;
		// A single observation has no sample variance, so SUMSQR, VARIANCE and STDDEV stay zero.
		if(result.COUNT == 1) return result;
		
		for(DataPoint dp : points) {
			double pointValue = dp.mid();
			result.SUMSQR += dp.observations * (pointValue - result.AVG) * (pointValue - result.AVG); 
		}
		// This divides by COUNT-1, the sample variance, using each bin's mean position as the
		// value for all of its observations.
		result.VARIANCE = result.SUMSQR / (result.COUNT - 1);
		result.STDDEV = Math.sqrt(result.VARIANCE);
		return result;
	}
	
	
	/**
	 * Sums and returns the total number of observations represented in this
	 *  structure.
	 * 
	 * @return the sum of the observations
	 */
	public double numberOfObservations() {
		double result = 0;
		for(DataPoint dp : points) {
			result += dp.observations;
		}
		return result;
	}
	
	public double min() {
		return points.get(0).min();
	}
	
	public double max() {
		return points.get(points.size() - 1).max();
	}
	
	public double getFirstBinWidth() {
		return points.get(0).width();
	}
	
	/**
	 * Returns an array of two points representing the point with the minimum number of observations,
	 *  and the point with the maximum number of observations.  A bin may be in both, in that
	 *  all the bins may have the same value.
	 * @return a two point array
	 */
	public DataPoint[] getRange() {
		if(points.size() == 0) return null;
		DataPoint min=points.get(0), max = points.get(0);
		for(DataPoint p : points) {
			if(p.observations < min.observations) min = p;
			if(p.observations > max.observations) max = p;
		}
		return new DataPoint[] {min, max};
	}
	
	public UnivariateFrequencyDistribution getRangeDistribution(int bins) {
		YAxisUVComputation c = new YAxisUVComputation(bins);
		return c.apply(this);
	}
	
	/** 
	 * returns the difference between the max and min values of the axis
	 * @return the width of the whole axis
	 */
	public double getDomain() {
		return max() - min();
	}
	
	/**
	 * Returns the mean value represented in this structure
	 * 
	 * @return the sum of the values divided by the number of observations, or zero without observations
	 */
	public double getMean() {
		double obs = numberOfObservations();
		if(obs == 0) return 0;
		double sum = getSum();
		return sum / obs;
	}
	
	public double getMedian() {
		return getPercentile(0.5);
	}
	
	/**
	 * Returns the sum of all of the values.  To compute the sum, it uses the
	 *  mean value within each bin that has observations.
	 * 
	 * @return the sum of all of the values suggested by the bins
	 */
	public double getSum() {
		double result = 0;
		for(DataPoint dp : points) {
			result += dp.getSum();
		}
		return result;
	}
	
	public double get50thPercentile() {
		return getPercentile(0.5);
	}

	public double get75thPercentile() {
		return getPercentile(0.75);
	}

	public double get85thPercentile() {
		return getPercentile(0.85);
	}

	public double get95thPercentile() {
		return getPercentile(0.95);
	}
	
	public double getPercentile(double fraction_0_to_1) {
		if(fraction_0_to_1 <= 0) return min();
		if(fraction_0_to_1 >= 1) return max();
		
		
		double cumulativeTotal = numberOfObservations();
		if(cumulativeTotal == 0) return min();
		
		PercentileItem prev = new PercentileItem();
		PercentileItem current = new PercentileItem();
		// The walk stops at the first bin whose cumulative fraction passes the target; that bin's
		// min is the lower edge for interpolation.
		for(DataPoint dp : points) {
			prev.copyFrom(current);
			current.value = dp.min();
			current.cumulative += dp.observations;
			current.fraction = current.cumulative / cumulativeTotal;
			if(current.fraction > fraction_0_to_1) {
				double partOfPreviousValueToUse = (fraction_0_to_1 - prev.fraction) / (current.fraction - prev.fraction);
				// This adds the target's proportional position within this bin's fraction range,
				// times the bin's width.
				return current.value + (partOfPreviousValueToUse * dp.width());
			}
		}

		return 0;
	}
	
	/**
	 * Returns an array of values normalized by the sum of the observations
	 * 
	 * If the number of observations are zero, each of the elements are zero
	 * 
	 * @return each of the entries normalized by dividing by the number of observations
	 */
	public double[] getNormalized() {
		double sum = numberOfObservations();
		double[] result = new double[numberOfBins()];
		if(sum == 0) {
			return result;
		}
		for(int i=0; i<numberOfBins(); i++) {
			result[i] = points.get(i).observations / sum;
		}
		return result;
	}
	
	static class PercentileItem {
		double value=0;
		double cumulative=0;
		double fraction=0;
		
		private void copyFrom(PercentileItem other) {
			value = other.value;
			cumulative = other.cumulative;
			fraction = other.fraction;
		}
	}
	
	/**
	 * Returns the total number of observations in numBins bins, starting at startBin
	 * 
	 * @param startBin the first bin to count
	 * @param numBins the number of bins to count
	 * @return the sum of observations in those bins
	 */
	public double getObservationsBetween(int startBin, int numBins) {
		int result = 0;
		int maxBin = startBin + numBins;
		// When startBin+numBins reaches the last index or beyond, the range is cut off at the end
		// of the list.
		if(maxBin > points.size() - 1) maxBin = points.size();
		for(int i=startBin; i<maxBin; i++) {
			result += points.get(i).observations;
		}
		return result;
	}
	
	/**
	 * A bin is defined between a minimum value and a maximum value (that is, [min, max)
	 * 
	 * This interface represents a data point, which has a minimum value and
	 *  a maximum value
	 */
	public abstract static class DataPoint {
		public double observations;
		public double sum;
		private final int bin;
		
		private void setValues(DataPoint o) {
			this.observations = o.observations;
			this.sum = o.sum;
		}
		
		protected DataPoint(int bin) {
			this.bin = bin;
		}
		
		public final int bin() {
			return bin;
		}
		
		public void add(DataPoint o) {
			this.observations += o.observations;
			this.sum += o.sum;
		}
		
		public abstract double min();
		public abstract double max();
		public final double width() { return max() - min(); }
		
		public final double mid() {
			if(observations > 0) {
				// With observations, mid is the mean position in the bin; empty bins use the
				// geometric centre.
				return min() + (sum / observations);
			} else {
				return min() + (width() / 2);
			}
		}
		
		/**
		 * Returns the sum of the values represented in this data point,
		 *  using the number of observations and the mean value within the bin
		 *  
		 * @return the number of observations, times the mean value
		 */
		protected double getSum() {
			if(observations == 0) return 0;
			return (min() + (sum / observations)) * observations;
		}
		
		public String toString() {
			return bin + ": " + observations;
		}
	}
	
	/**
	 * A regular point, which uses the max value of the previous point
	 *  as the min value of this point
	 *
	 */
	public static class DataMidPoint extends DataPoint {
		private final DataPoint prev;
		public final double max;
		private DataMidPoint(int bin, DataPoint p, double max) {
			super(bin);
			this.prev = p;
			this.max = max;
		}
		@Override
		public double min() {
			// Each bin reads its min from the previous bin at every call, so the edges are never
			// stored twice.
			return prev.max();
		}

		@Override
		public double max() {
			return max;
		}
	}
	
	public static class DataFirstPoint extends DataMidPoint {
		private double min;
		private DataFirstPoint(double min, double max) {
			super(0, null, max);
			this.min = min;
		}

		@Override
		public final double min() {
			return min;
		}
		
	}
	
	public UnivariateFrequencyDistribution cloneBlank() {
		final int numPoints = points.size();
		// A second bin is needed to read otherWidth from, so a one-bin distribution cannot be
		// cloned.
		if(numPoints < 2) return null;
		double min = points.get(0).min();
		double firstWidth = points.get(0).width();
		double otherwidth = points.get(1).width();
		return new UnivariateFrequencyDistribution(min, numPoints, firstWidth, otherwidth);
	}
	
	public UnivariateFrequencyDistribution shift(int numberOfBins) {
		UnivariateFrequencyDistribution result = this.cloneBlank();
		if(result == null) return null;

		final double numPoints = points.size();
		for(int from=0; from<numPoints; from++) {
			int to = from + numberOfBins;
			// Bins shifted past either end are dropped, and the bins left empty keep zero counts.
			if((to < 0) || (to >= numPoints)) continue;
			result.points.get(to).setValues(this.points.get(from));
		}
		
		return result;
		
	}
	
}
