/*
 * Names the class IDs a counter covers and reads their tally counts.
 */
package solvedex.traffic.formats;

public interface SpecialClassificationCounter {
    int[] getIDs();

    boolean isCounted(int classID);

    Number getCount(VehicleTallyRec tally, UnitsUsed units);
    Number getCountFromTC(VehicleTallyRec tally);
}
