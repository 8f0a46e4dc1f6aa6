/*
 * Counts exactly one vehicle class. The ID list and the membership test refer only to that class.
 * Counts come either from the tally's per-class column or from the class type's tally field.
 */
package solvedex.traffic.formats;

public class SingleClassificationCounter implements SpecialClassificationCounter {
    private final int vclass;
    private TallyCountField tallyCountField;

    public SingleClassificationCounter(WKTypeClass typeClass, int value) {
        this.vclass = value;
        // Looked up once here; getCount returns null when the type class has no tally field.
        tallyCountField = typeClass.getTallyCountField();
    }

    @Override
    public int[] getIDs() {
        return new int[]{vclass};
    }

    @Override
    public boolean isCounted(int classID) {
        return (classID == vclass);
    }

    @Override
    public Number getCountFromTC(VehicleTallyRec tally) {
        try {
            return tally.countsVehType.getDouble(this.vclass);
        } catch (Exception ex) {
            // Any exception from the per-class lookup becomes a null result instead.
            return null;
        }
    }

    @Override
    public Number getCount(VehicleTallyRec tally, UnitsUsed units) {
        return tallyCountField != null ? tallyCountField.get(tally, units) : null;
    }

}
