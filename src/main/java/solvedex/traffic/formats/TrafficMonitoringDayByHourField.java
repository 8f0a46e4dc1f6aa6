/*
 * Exposes one user-defined tally value for a day and hour, read from and written to the tally's
 * userdefined store under an ID such as aadtdh_2_07.
 */
package solvedex.traffic.formats;

public class TrafficMonitoringDayByHourField implements TallyCountField {
    
    private final String ID;
    
    public TrafficMonitoringDayByHourField(int daySunEq0, int hour) {
        this("aadtdh", daySunEq0, hour);
    }
    
    public TrafficMonitoringDayByHourField(String prefix, int daySunEq0, int hour) {
        StringBuilder id = new StringBuilder(prefix);
        id.append('_');
        id.append(daySunEq0);
        id.append('_');
        // Pads the hour to two digits, so 5 gives "05" and 14 stays "14"; the day is not padded.
        if (hour < 10)
            id.append('0');
        id.append(hour);
        this.ID = id.toString();
    }

    @Override
    public String getId() { return ID; }

    @Override
    public String getDescription() { return this.ID; }

    @Override
    public Number get(VehicleTallyRec tally, UnitsUsed units) {
        return tally.userdefined.get(getId());
    }

    @Override
    public String format(VehicleTallyRec tally, UnitsUsed units) {
        Number n = get(tally, units);
        if (n == null)
            return null;
        return n.toString();
    }

    @Override
    public void set(double value, UnitsUsed units, VehicleTallyRec result) throws Exception {
        // Stores under the same ID that get reads, so a set followed by a get works on one entry.
        result.userdefined.setValue(getId(), value);
    }

    @Override
    public boolean isWithinBounds(VehicleTallyRec tally) { return true; }

    /**
     * Marked additive, unlike the design and ESAL fields.
     */
    @Override
    public boolean isAdditive() { return true; }

    @Override
    public GCFieldType getFieldType() { return GCFieldType.DOUBLE; }

    @Override
    public double getMinValue() { return 0.0; }

    @Override
    public String toString() { return getId(); }
    
}
