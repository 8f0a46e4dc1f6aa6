package solvedex.traffic.formats;

public enum TrafficMonitoringTallyFieldNamespace_ArrayFieldsEnum {
    
    /**
     * The prefixes include a digit, so designvol matches only IDs like "k0xx"; create then parses
     * everything after the first character.
     */
    designvol("k0") {
                @Override
                public TallyCountField create(String key) {
                    return new TrafficMonitoringDesignVolumes(Integer.parseInt(key.substring(1)));
                }
            },
    designdist("d0") {
                @Override
                public TallyCountField create(String key) {
                    return new TrafficMonitoringDesignDistributions(Integer.parseInt(key.substring(1)));
                }
            },
    daybyhour("aadtdh_") {
                @Override
                public TallyCountField create(String key) {
                    //format is aadtdh_D_HH  where D = day 0 is Sunday, HH = two digit number of hour starting with 00.
                    int daySunEq0 = Integer.parseInt(key.substring(7, 8));
                    int hour = Integer.parseInt(key.substring(9, 11));
                    return new TrafficMonitoringDayByHourField(daySunEq0, hour);
                }
            },
    esalcls("esalcls") {
                @Override
                public TallyCountField create(String key) {
                    return new TrafficMonitoringESALPerClass(Integer.parseInt(key.substring(7)));
                }
    };
    
    public final String startsWith;
    
    TrafficMonitoringTallyFieldNamespace_ArrayFieldsEnum(String startsWith) {
        this.startsWith = startsWith;
    }
    
    public abstract TallyCountField create(String key);
    
    /**
     * For an input ID of a field, return the corresponding field instance.
     * 
     * @param name
     * @return if no such field for name exists, null is returned.
     */
    public static TallyCountField fromID(String name) {
        // Enum order decides the match; the first prefix that matches wins. A name matching no
        // prefix gives null.
        for (TrafficMonitoringTallyFieldNamespace_ArrayFieldsEnum fe : values()) {
            if (name.startsWith(fe.startsWith))
                return fe.create(name);
        }
        return null;
    }
}
