package solvedex.formats.units;

/**
 * Speed units; metric is kilometres per hour.
 */
public enum EnumSpeedUnit implements UnitConverter {
    /**
     * Each constant holds how many of this unit make one kph, e.g. 1 kph is 0.621371 mph.
     */
    kph(1d),
    /**
     * One mile is 1.609344 km, so TO_NATIVE is about 0.621371.
     */
    mph(1d / 1.609344d);

    private final double TO_NATIVE;

    private EnumSpeedUnit(double toNtv) {
        TO_NATIVE = toNtv;
    }

    @Override
    public String getId() {
        return name();
    }

    @Override
    public double toMetric(double nativeValue) {
        // For mph, toMetric(62.14) is about 100 kph and toNative(100) about 62.14 mph.
        return nativeValue / TO_NATIVE;
    }

    @Override
    public double toNative(double metricKphValue) {
        return metricKphValue * TO_NATIVE;
    }

    @Override
    public boolean matches(String value) {
        return name().equals(value);
    }
}
