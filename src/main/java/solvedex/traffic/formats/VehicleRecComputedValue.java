/*
 * Base for named functions that derive a value from a vehicle record. Each carries an ID, a
 * numeric-or-text flag and a field size, and subclasses supply apply.
 */
package solvedex.traffic.formats;

import java.util.function.Function;

/**
 * A value computed from a VehicleRec
 */
public abstract class VehicleRecComputedValue
    implements Function<VehicleRec, Object>
{
    public final String ID;
    public final boolean isNumberOrString;
    public final int fieldSize;

    public VehicleRecComputedValue(String ID, boolean isNumberOrString, int fieldSize)
    {
        this.ID = ID;
        this.isNumberOrString = isNumberOrString;
        this.fieldSize = fieldSize;
    }

    /**
     * Reports the flag given as isNumberOrString.
     */
    public boolean isNumeric()
    {
        return isNumberOrString;
    }

}
