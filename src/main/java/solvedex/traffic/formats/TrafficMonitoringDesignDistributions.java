/*
 * Exposes one design hourly distribution value from a tally's trafficmonitoring map, keyed by an
 * integer index, with an ID such as d007. get and format give null when the map is absent or has
 * no entry for the index. set creates the map on first use.
 */
package solvedex.traffic.formats;

import java.text.DecimalFormat;
import java.util.HashMap;

public class TrafficMonitoringDesignDistributions implements TallyCountField {
    
    public final int index;

    public TrafficMonitoringDesignDistributions(int index) {
        this.index = index;
    }

    /**
     * Pads the index to three digits: 7 gives d007, 42 gives d042, and 100 or more is appended as
     * is. TrafficMonitoringDesignVolumes reuses it with a different first character.
     */
    protected static String buildID(char startChar, int _index) {
        StringBuilder result = new StringBuilder();
        result.append(startChar);
        if (_index < 100)
            result.append('0');
        if (_index < 10)
            result.append('0');
        result.append(_index);
        return result.toString();
    }
    @Override
    public String getId() { return buildID('d', index); }

    @Override
    public String getDescription() { return "Design hourly distribution "+getId(); }

    @Override
    public Number get(VehicleTallyRec tally, UnitsUsed units) {
        if (tally.trafficmonitoring.designDistributions == null)
            return null;
        else
            return tally.trafficmonitoring.designDistributions.get(this.index);
    }

    @Override
    public String format(VehicleTallyRec tally, UnitsUsed units) {
        // Output keeps exactly three decimals, so 0.1 prints as 0.100.
        DecimalFormat df = new DecimalFormat("0.000");
        if (tally.trafficmonitoring.designDistributions == null
                || tally.trafficmonitoring.designDistributions.get(this.index) == null) {
            return null;
        } else {
            // A null map, or a map with no entry for this index, gives null.
            return df.format(tally.trafficmonitoring.designDistributions.get(this.index));
        }
    }

    @Override
    public void set(double value, UnitsUsed units, VehicleTallyRec result) throws Exception {
        // Created lazily, so a tally without design distributions keeps a null map until the first
        // set.
        if (result.trafficmonitoring.designDistributions == null)
            result.trafficmonitoring.designDistributions = new HashMap<>();
        result.trafficmonitoring.designDistributions.put(index, value);
    }

    @Override
    public boolean isWithinBounds(VehicleTallyRec tally) { return true; }

    /**
     * Not additive.
     */
    @Override
    public boolean isAdditive() { return false; }

    @Override
    public GCFieldType getFieldType() { return GCFieldType.DOUBLE; }

    @Override
    public double getMinValue() { return 0.0; }

    @Override
    public String toString() { return getId(); }
}
