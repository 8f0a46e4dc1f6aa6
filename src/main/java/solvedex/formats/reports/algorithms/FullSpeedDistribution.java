/*
 * Accumulates vehicle speeds in kph into the inherited binned histogram, and also tracks the
 * observed range, the count and how many speeds pass a fixed limit by set margins in kph and mph.
 * Each addObservation feeds both the histogram and these tallies, so the count matches what was
 * added. Queries derive percentiles, the pace window with the most observations, and fractions
 * below or over limits. Every fraction divides by the shared total and returns 0 when the total is
 * zero.
 */
package solvedex.formats.reports.algorithms;

import solvedex.traffic.formats.ClassifiedSpeedDef;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class FullSpeedDistribution extends UnivariateFrequencyDistribution {

    public final double speedLimitKph;
    private final ClassifiedSpeedDef TS;
    /**
     * Until at least this many speeds are added, percentiles are reported as 0. The field is
     * public, so it can be changed per instance.
     */
    public int VALID_PERCENTILE_MIN_COUNT = 3;

    public FullSpeedDistribution(ClassifiedSpeedDef TS, double speedLimitKph) {
        // The bin layout comes from the classified speed definition, and the histogram gets one
        // bin more than its numberOfBins.
        super(TS.getLower(), TS.numberOfBins + 1, TS.getFirstBinStepKph(), TS.getOtherBinStepKph());
        this.speedLimitKph = speedLimitKph;
        this.TS=TS;
    }


    /**
     * Builds a distribution without a real station: the speed definition comes from a freshly
     * built header configured by maxSpeedKph.
     */
    public static FullSpeedDistribution createKph(int speedLimitKph, int maxSpeedKph) {
        RawTrafficDataHeader H = new RawTrafficDataHeader();
        H.T.TS.setFrom(null, maxSpeedKph, 1.0);
        return new FullSpeedDistribution(H.T.TS, speedLimitKph);
    }

    /**
     * Merges only when the speed definitions match and the limits are equal; otherwise it returns
     * false and changes nothing. Bins are added index by index, which relies on matching
     * definitions having equal bin counts.
     */
    public boolean addDistribution(FullSpeedDistribution other) {
        if (!TS.matches(other.TS))
            return false;
        if (speedLimitKph != other.speedLimitKph)
            return false;
        minmax.expand(other.minmax);
        total += other.total;
        overLimitsKph.add(other.overLimitsKph);
        overLimitsMph.add(other.overLimitsMph);
        for (int i = 0; i < points.size(); i++) {
            points.get(i).add(other.points.get(i));
        }
        return true;
    }

    public final MinMax minmax = new MinMax();
    private int total;

    public int getTotal() {
        return total;
    }

    /**
     * A speed counts in category i when it is at least the limit plus margin i. For example, with
     * a 50 kph limit a 62 kph speed is counted in the 5 and 10 categories.
     */
    public final OverLimitValue overLimitsKph = new OverLimitValue(this, new double[]{5, 10, 15, 20, 25});
    public final OverLimitValue overLimitsMph = new OverLimitValue(this, new double[]{8.0467, 16.0934, 24.1401, 32.1868, 40.2335});//5-25 mph in kph

    @Override
    public void addObservation(double kph) {
        super.addObservation(kph);
        addToLimits(kph);
    }


    @Override
    public double getPercentile(double fraction_0_to_1) {
        // With too few samples the result is 0, not a value read from the inherited histogram.
        if (total < VALID_PERCENTILE_MIN_COUNT)
            return 0;
        return super.getPercentile(fraction_0_to_1);
    }

    public PaceDataPoint getPaceKph(int kphSpread) {
        double currentMaxCount = -1;
        DataPoint currentMax = null;
        // The kph spread is turned into a bin count. For example, a 10 kph spread over 1 kph bins
        // scores windows of 10 bins.
        int numBinsInSpread = (int) Math.round(kphSpread / points.get(points.size() - 1).width());//bin width taken from the last bin

        // Every starting bin is scored. The strict comparison keeps the earliest window when
        // counts tie.
        for (int startBin = 0; startBin < points.size(); startBin++) {
            double obs = getObservationsBetween(startBin, numBinsInSpread);
            if (obs > currentMaxCount) {
                currentMax = points.get(startBin);
                currentMaxCount = obs;
            }
        }
        // Null when no window scored above the starting value of -1, as happens when there are no
        // bins.
        if (currentMax == null)
            return null;
        else return new PaceDataPoint(this, currentMax, numBinsInSpread, currentMaxCount);
    }


    /**
     * Stands for the pace window: it takes its bin and lower edge from the starting bin and stores
     * the window's count as its own observations.
     */
    public static class PaceDataPoint extends DataPoint {
        private DataPoint src;
        public final int numBins;
        private final FullSpeedDistribution parent;

        protected PaceDataPoint(FullSpeedDistribution parent, DataPoint p, int bins, double currentMaxCount) {
            super(p.bin());
            this.parent = parent;
            this.src = p;
            this.numBins = bins;
            this.observations = currentMaxCount;
        }

        @Override
        public double min() {
            return src.min();
        }

        @Override
        public double max() {
            return min() + numBins;
        }


        public int getCount() {
            return (int) observations;
        }

        /**
         * The share of all observations that fell inside the window.
         */
        public double getFraction() {
            int total = parent.getTotal();
            if (total == 0)
                return 0;
            return observations / total;
        }


    }

    public double getFractionOverLimitKph(int kph) {
        int index = kph / 5 - 1;//5kph,  0=5,1=10,2=15,3=20
        return overLimitsKph.getFractionOverLimit(index);
    }

    public double getFractionOverLimitMph(int mph) {
        int index = mph / 5 - 1;//5mph,  0=5,1=10,2=15,3=20
        return overLimitsMph.getFractionOverLimit(index);
    }

    /**
     * Sums bins whose lower edge is below kph and stops at the first bin that is not. A bin that
     * straddles kph therefore counts in full.
     */
    public double getFractionBelow(int kph) {
        if (getTotal() <= 0)
            return 0;
        double result = 0;
        for (DataPoint dp : points) {//ordered from lowest to highest
            if (dp.min() < kph)
                result+=dp.observations;
            else break;
        }
        return result / getTotal();
    }

    /**
     * Updates the range, both over-limit tallies and the count for each added speed; the
     * superclass call fills the histogram itself.
     */
    private void addToLimits(double speedKph) {
        minmax.expand(speedKph);
        overLimitsKph.add(speedKph);
        overLimitsMph.add(speedKph);
        total++;
    }

    /**
     * Tallies speeds above the parent's limit. Its fractions divide by the parent's total of all
     * speeds, not by the over-limit count.
     */
    public static class OverLimitValue {
        private final FullSpeedDistribution parent;
        private int count;
        private double sum;
        public final int[] overLimitOtherCounts;
        private final double[] limitCategories;

        private OverLimitValue(FullSpeedDistribution p, double[] limitCats) {
            this.parent = p;
            this.overLimitOtherCounts = new int[limitCats.length];
            this.limitCategories = limitCats;
        }

        private boolean add(double speedKph) {
            // A speed equal to the limit is not over it. Margins use >=, so exactly the limit plus
            // 5 falls in the first category.
            if (speedKph <= parent.speedLimitKph)
                return false;
            count++;
            sum += speedKph;
            for (int cat = 0; cat < limitCategories.length; cat++) {
                if (speedKph >= parent.speedLimitKph + limitCategories[cat])
                    overLimitOtherCounts[cat]++;
            }
            return true;
        }

        public double getFractionOverLimit() {
            return parent.getTotal() > 0 ? (double) count / parent.getTotal() : 0.0;
        }

        public double getFractionOverLimit(int category) {
            return parent.getTotal() > 0 ? (double) overLimitOtherCounts[category] / parent.getTotal() : 0.0;
        }

        public int getTotalOverLimit() {
            return count;
        }

        public double getSumOfSpeeds() {
            return sum;
        }

        /**
         * The mean of the speeds above the limit, or 0 when there were none.
         */
        public double getAverageOverLimit() {
            return (count > 0) ? sum / count : 0;
        }

        private void add(OverLimitValue other) {
        }
    }
}
