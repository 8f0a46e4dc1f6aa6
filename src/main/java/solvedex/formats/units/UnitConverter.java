package solvedex.formats.units;

/**
 * Defines a unit of measurement.
 */
public interface UnitConverter {
    /**
     * Identifier of the unit, used to look it up again.
     */
    String getId();

    /**
     * Convers a value from this unit to a metric value.
     * For example, gallons to kilometers, feet to metres, etc. If it's a
     * metric unit, it should use Base=1.
     * @param nativeValue
     * @return Value converted to KG (or METRES, KILOMETRES, etc) assuming a base value of 1.0.
     */
    double toMetric(double nativeValue);

    /**
     * Converts a metric value to this unit.
     * @param nativeValue
     * @return Value converted from KG (or METRES, KILOMETRES, etc) to this UOM.
     */
    double toNative(double nativeValue);

    /**
     * True when the given text names this unit.
     */
    boolean matches(String value);
}
