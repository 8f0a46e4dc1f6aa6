/*
 * Orders vehicle records by one chosen field, and when that field ties it falls back to comparing
 * the records' times. Numeric fields are compared as doubles. Other fields are compared as their
 * text in the given units.
 */
package solvedex.traffic.formats;

import java.util.Comparator;

public class VehicleFieldsEnumComparator
    implements Comparator<VehicleRec>
{
    public final VehicleFieldsEnum field;
    private final UnitsUsed units;
    
    public VehicleFieldsEnumComparator(VehicleFieldsEnum field, UnitsUsed units)
    {
        this.field = field;
        this.units = units;
    }

    /** Compare two vehicles. If the key comparison is equal, then compare time.
     */
    @Override
    public int compare(VehicleRec veh1, VehicleRec veh2)
    {
        int value = compareOriginal(veh1, veh2);
        if (value == 0)
            return veh1.compareTimes(veh2);
        else return value;
    }

    /**
     * Compares on the field alone, without the time tie-break. A null number counts as 0, so null
     * against 0 gives 0 and compare() then decides by time. Text is compared case-sensitively by
     * UTF-16 code unit, so "B" sorts before "a".
     */
    public int compareOriginal(VehicleRec veh1, VehicleRec veh2)
    {
        if (field.getFieldType().isNumeric())
        {
            Number n1 = field.getNumber(veh1);
            Number n2 = field.getNumber(veh2);
            return Double.compare((n1 != null) ? n1.doubleValue() : 0, 
                                  (n2 != null) ? n2.doubleValue() : 0);
        }
        String n1 = field.notNull(field.get(veh1, units));
        String n2 = field.notNull(field.get(veh2, units));
        return n1.compareTo(n2);
    }
}
