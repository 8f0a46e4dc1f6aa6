package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The class VehicleRecFileIndex maintains indexes to access the random access list of VehicleRec records.
 * An index maintains the first vehicle index and the vehicle count for each period. Moreover, it provides a getter
 * for a particular period.
 * 
 */

public class VehicleRecFileIndex
    implements Iterable<VehicleRecFileIndex.VehicleRecFilePeriod>
{

    private final Map<Long, VehicleRecFilePeriod> byTime = new HashMap<>(); // TODO check why we need both

    private final List<VehicleRecFilePeriod> byOrder = new ArrayList<>();

    private final TallyDurationEnum TD;
    
    private RawTrafficData rtd;

    protected VehicleRecFileIndex(TallyDurationEnum td, RawTrafficData timeSortedRTD)
    {
        this.TD = td;
        set(timeSortedRTD.observations());
        rtd = timeSortedRTD;
    }

    /**
     * Rebuilds both indexes from scratch. Input must be in time order, otherwise it throws partway
     * through and leaves the indexes partly filled.
     */
    public void set(Iterable<VehicleRec> timeSortedVehs)
    {
        byTime.clear();
        byOrder.clear();

        //-------------------------------------------------------------------
        // The following assumes vehicle records are sorted by time
        // advance to first element
        int idx = 0;
        // The sentinel has time 0, so the first vehicle starts a new period unless its trimmed
        // time is 0 or less. A vehicle trimmed to exactly 0 would be counted only in this unlisted
        // sentinel.
        VehicleRecFilePeriod currentPeriod = newVehicleRecFilePeriod(0, 0, -1);
        for (VehicleRec v : timeSortedVehs)
        {
            // Vehicles are grouped by their time trimmed to the tally duration. For example, with
            // hourly periods, 10:05 and 10:55 both fall in the 10:00 period.
            long periodTime = TD.trim(v.getTime()).getTimeInMillis();
            if (periodTime < currentPeriod.time) throw new RuntimeException("Vehicles not sorted");
            if (periodTime > currentPeriod.time)
            {
                // Each period stores the overall index of its first vehicle and its position in
                // byOrder, so get can locate records by offset.
                currentPeriod = newVehicleRecFilePeriod(periodTime, idx,
                                                        byOrder.size());
                byOrder.add(currentPeriod);
                byTime.put(currentPeriod.time, currentPeriod);
            }
            // The count is always incremented on the period that is current, which is either the
            // new period or the one still running.
            ++ currentPeriod.numberOfVehicles;
            ++idx;
        }
    }

    protected VehicleRecFilePeriod newVehicleRecFilePeriod(long time,
        int firstVehicleIndex,
        int order)
    {
        return new VehicleRecFilePeriod(time, firstVehicleIndex, order, this);
    }

    public VehicleRecFilePeriod getPeriodForTime(long time)
    {
        // Lookup trims the time the same way as set, so any instant inside a period finds it.
        // Periods that have no vehicles are absent and return null.
        long periodTime = TD.trim(time).getTimeInMillis();
        return byTime.get(periodTime);
    }

    public VehicleRecFilePeriod getPeriodForTime(TimedObject time)
    {
        return getPeriodForTime(time.getTime());
    }

    public VehicleRecFilePeriod getPeriod(int order)
    {
        // An order past the end returns null, but a negative order still throws.
        if (order >= this.size()) return null;
        else return byOrder.get(order);
    }

    public int size() { return byOrder.size(); }

    @Override
    public Iterator<VehicleRecFilePeriod> iterator() { return byOrder.iterator(); }

    /** Knows how many records in this period. Knows how to grab a record.
     */
    public static class VehicleRecFilePeriod
        implements TimedObject
    {
        public final long time;
        private final int order;
        public final int firstVehicleIndex;
        private int numberOfVehicles;
        private final VehicleRecFileIndex parent;

        protected VehicleRecFilePeriod(long time, int firstVehicleIndex, int order, VehicleRecFileIndex parent)
        {
            this.time = time;
            this.firstVehicleIndex = firstVehicleIndex;
            this.order = order;
            this.parent = parent;
        }

        public int getOrder() { return order; }

        public int getNumberOfVehicles() { return numberOfVehicles; }

        @Override
        public long getTime() { return time; }

        /**
         * Maps the index within the period to the overall record index. The index is not checked
         * against numberOfVehicles.
         */
        public VehicleRec get(int indexInThisPeriod)
        {
            // TODO check if we can remove the crutch below
            return parent.rtd._getVehicleRec(firstVehicleIndex + indexInThisPeriod);
        }

    }
}
