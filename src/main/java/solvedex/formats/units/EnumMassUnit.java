/*
 * Mass units that convert to and from kilograms by a fixed factor.
 */
package solvedex.formats.units;

/**
 * Mass units.
 */
public enum EnumMassUnit implements UnitConverter {
    kg(1d),
    lb(2.20462d);

    /**
     * Number of this unit per kilogram; toMetric divides by it and toNative multiplies by it. For
     * example, 10 lb gives 10 / 2.20462 ≈ 4.536 kg.
     */
    private final double TO_NATIVE;

    private EnumMassUnit(double toNtv) {
        TO_NATIVE = toNtv;
    }

    @Override
    public String getId() {
        return name();
    }

    @Override
    public double toMetric(double nativeValue) {
        return nativeValue / TO_NATIVE;
    }

    @Override
    public double toNative(double metricKgValue) {
        return metricKgValue * TO_NATIVE;
    }

    @Override
    public boolean matches(String value) {
        return name().equals(value);
    }

    /**
     * An unknown key falls through to valueOf, which throws IllegalArgumentException, or
     * NullPointerException for a null key.
     */
    static public EnumMassUnit fromKey(String key) {
        for (EnumMassUnit u: values()) {
            if (u.matches(key))
                return u;
        }
        return valueOf(key);
    }
}
