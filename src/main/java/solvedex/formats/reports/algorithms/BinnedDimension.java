package solvedex.formats.reports.algorithms;

import solvedex.traffic.formats.VehicleRec;

/**
 * One dimension of a MultDimensionalStorageCube: an ID and a number of bins 0..size-1 that
 * vehicles are sorted into.
 */
public abstract class BinnedDimension {

    private final String id;
    private final int size;

    /**
     * size is the bin count: a size of 5 gives bins 0..4 and a maxIndex of 4.
     */
    protected BinnedDimension(String id, int size) {
        this.id = id;
        this.size = size;
    }

    /** the bin of the vehicle, 0..maxIndex() */
    public abstract int getBin(VehicleRec veh);

    public String getID() { return id; }

    public int size() { return size; }

    /** the highest valid bin */
    public int maxIndex() { return size - 1; }
}
