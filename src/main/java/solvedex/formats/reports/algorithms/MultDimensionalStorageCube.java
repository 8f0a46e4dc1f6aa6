/*
 * Lays out a multi-dimensional grid of bins from the dimensions that subclasses add, and walks the
 * grid with an odometer-style index. Each add rebuilds the per-dimension maximum indexes, and
 * indexes created earlier keep the old maxima, so indexes should be created after all dimensions
 * are added. getSeriesIDs steps an index from all zeros through every combination, first dimension
 * fastest, and names each series by its dimension ids and index values.
 */
package solvedex.formats.reports.algorithms;

import java.util.ArrayList;

public abstract class MultDimensionalStorageCube {

    protected final ArrayList<BinnedDimension> dimensions = new ArrayList<BinnedDimension>();
    private MultDimensionalStorageCube.BinIndexValue maxDimValues;


    protected void add(BinnedDimension d) {
        dimensions.add(d);
        // Rebuilt on each add from every dimension's maxIndex.
        maxDimValues = new MultDimensionalStorageCube.BinIndexValue(dimensions.size());
        for (int dim = 0; dim < dimensions.size(); dim++)
            maxDimValues.dimensionValues[dim] = dimensions.get(dim).maxIndex();//highest valid index (inclusive)
    }

    private String getSeriesName(BinIndexValue index) {
        StringBuilder result = new StringBuilder();
        for (int dim = 0; dim < index.dimensionValues.length; dim++) {
            if (result.length() > 0)
                result.append(' ');
            result.append(dimensions.get(dim).getID());
            result.append('_');
            result.append(index.dimensionValues[dim]);

        }
        return result.toString();
    }

    public String[] getSeriesIDs() {
        final int totalBins = totalNumberOfBins();
        String[] result = new String[totalBins];
        int c = 0;
        BinIndexValue index = createBinIndexValue();
        // A do-while loop, so the all-zero start is named. increment wraps to zero after the last
        // combination, which ends the loop. This relies on each dimension's size equalling its
        // maxIndex plus 1, so the count matches the array length.
        do {
            result[c] = getSeriesName(index);
            index.increment();
            c++;
        } while (!index.isZero());
        return result;
    }

    /**
     * The product of the dimension sizes, or 1 when there are no dimensions.
     */
    public int totalNumberOfBins() {
        int result = 1;
        for (BinnedDimension dim : dimensions)
            result *= dim.size();
        return result;

    }

    protected BinIndexValue createBinIndexValue() {
        return new BinIndexValue(maxDimValues);
    }

    public class BinIndexValue {
        private final BinIndexValue maxValues;
        public final int[] dimensionValues;

        /**
         * Used only for the holder of the maxima, which has no maxima of its own.
         */
        private BinIndexValue(int dims) {
            this.dimensionValues = new int[dims];
            this.maxValues = null;
        }

        private BinIndexValue(BinIndexValue maxValues) {
            this.dimensionValues = new int[maxValues.dimensionValues.length];
            this.maxValues = maxValues;
        }

        /**
         * Reads the index as a mixed-radix number with the first dimension least significant. With
         * maxima 2 and 3, the index (1,2) gives 1 + 2*3 = 7.
         */
        public int getSeriesID() {
            int result = 0;
            int currentMagnitude = 1;
            for (int dim = 1; dim <= dimensionValues.length; dim++) {
                result += dimensionValues[dim - 1] * currentMagnitude;
                currentMagnitude *= maxValues.dimensionValues[dim - 1] + 1;
            }
            return result;
        }

        /**
         * Adds one like an odometer: a digit that passes its maximum resets to 0 and carries into
         * the next. A carry out of the last digit leaves all zeros.
         */
        public void increment() {
            for (int dim = 0; dim < dimensionValues.length; dim++) {
                dimensionValues[dim]++;
                if (dimensionValues[dim] > maxValues.dimensionValues[dim]) {
                    dimensionValues[dim] = 0;
                    //propagate to the next dim
                } else return;
            }

        }

        public boolean isZero() {
            for (int i = 0; i < dimensionValues.length; i++) {
                if (dimensionValues[i] > 0)
                    return false;
            }
            return true;
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append(dimensionValues[0]);
            for (int i = 1; i < dimensionValues.length; i++) {
                result.append(' ');
                result.append(dimensionValues[i]);
            }
            return result.toString();
        }
    }


}
