package solvedex.formats.reports.algorithms;

import java.util.Comparator;

public class FrequencyDistributionComparator implements Comparator<UnivariateFrequencyDistribution> {

    @Override
    public int compare(UnivariateFrequencyDistribution o1, UnivariateFrequencyDistribution o2) {
        double diff = getCumulativeDifference(o1, o2);
        double SCALAR = 10000.0;
        return (int) Math.rint(diff * SCALAR);

    }

    //Normalizes o1 and o2 and
    //compute D = Sum_All ((o1_n - o2_n)^2)    where f(o1_n) is the normalized value of the nth bin
    //return sqrt(D)   if center of mass of o1 > center of mass of o2
    //return -sqrt(D) otherwise
    public static double getCumulativeDifference(UnivariateFrequencyDistribution o1, UnivariateFrequencyDistribution o2) {
        // Both distributions must have the same bin count, otherwise a RuntimeException is thrown.
        final double[] o1d = o1.getNormalized();
        final double[] o2d = o2.getNormalized();
        if (o1d.length != o2d.length) {
            throwDifferentDistributionLengths();
        }
        double sum1 = 0, sum2 = 0;
        double result = 0.0;
        for (int X = 0; X < o1d.length; X++) {
            final double diff = o1d[X] - o2d[X];
            result += diff * diff;
            sum1 += o1d[X] * X;
            sum2 += o2d[X] * X;
        }
        // Identical normalized shapes return 0 whatever their centers of mass are.
        if (result == 0.0)
            return 0.0;
        double sqrt = Math.sqrt(result);
        //positive if o1 > o2
        //negative if o2 >= o1
        return sum1 > sum2 ? sqrt : -sqrt;
    }

    //computes the differences between o1 and shifted copies of o2
    public static double[] computeCumulativeDifferenceForShifts(UnivariateFrequencyDistribution o1, UnivariateFrequencyDistribution o2) {
        // Odd bin counts put the unshifted difference at the middle index. For shifts, +inc goes
        // at numberOfShifts-1+inc (numberOfShifts+inc for odd counts) and -inc at numberOfShifts-inc.
        // Example: 7 bins gives numberOfShifts 3, inc 1 writes indexes 4 and 2, inc 2 writes 5 and
        // 1. Entries that are never written stay 0.
        if (o1.numberOfBins() != o2.numberOfBins()) {
            throwDifferentDistributionLengths();
        }
        final boolean isEven = o1.numberOfBins() % 2 == 0;
        final int numOutputBins = o1.numberOfBins();
        final int numberOfShifts;
        if (isEven) {
            numberOfShifts = o1.numberOfBins() / 2;
        } else numberOfShifts = (o1.numberOfBins() - 1) / 2;
        double[] result = new double[numOutputBins];

        if (!isEven) {
            result[numberOfShifts] = getCumulativeDifference(o1, o2);
        }
        for (int inc = 1; inc < numberOfShifts; inc++) {
            UnivariateFrequencyDistribution o2_pos = o2.shift(inc);
            UnivariateFrequencyDistribution o2_neg = o2.shift(-inc);
            result[numberOfShifts - (isEven ? 1 : 0) + inc] = getCumulativeDifference(o1, o2_pos);
            result[numberOfShifts - inc] = getCumulativeDifference(o1, o2_neg);
        }
        return result;
    }

    private static void throwDifferentDistributionLengths() {
        throw new RuntimeException("Frequency distribution lengths must not differ");
    }
}
