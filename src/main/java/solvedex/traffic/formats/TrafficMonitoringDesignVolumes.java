/*
 * Exposes one design hourly volume from a tally's trafficmonitoring map, keyed by an integer
 * index, with an ID such as k003. It mirrors the design distribution field. It gives null when the
 * map or the entry is absent, and creates the map on the first set.
 */
package solvedex.traffic.formats;

import java.text.DecimalFormat;
import java.util.HashMap;

public class TrafficMonitoringDesignVolumes implements TallyCountField {
    
    public final int index;

    public TrafficMonitoringDesignVolumes(int index) { this.index = index; }

    @Override
    public String getId() {
        // Shares the three-digit padding, so index 3 gives k003.
        return TrafficMonitoringDesignDistributions.buildID('k', this.index);
    }

    @Override
    public String getDescription() { return "Design hourly volume "+getId(); }

    @Override
    public Number get(VehicleTallyRec tally, UnitsUsed units) {
        if (tally.trafficmonitoring.designVolumes == null)
            return null;
        else
            return tally.trafficmonitoring.designVolumes.get(this.index);
    }

    @Override
    public String format(VehicleTallyRec tally, UnitsUsed units) {
        // Formats with three decimals, the same as the distribution field.
        DecimalFormat df = new DecimalFormat("0.000");
        if (tally.trafficmonitoring.designVolumes == null || tally.trafficmonitoring.designVolumes.get(this.index) == null) {
            return null;
        } else {
            return df.format(tally.trafficmonitoring.designVolumes.get(this.index));
        }
    }

    @Override
    public void set(double value, UnitsUsed units, VehicleTallyRec result) throws Exception {
        // Lazily creates the map so that a first write succeeds.
        if (result.trafficmonitoring.designVolumes == null)
            result.trafficmonitoring.designVolumes = new HashMap<>();
        result.trafficmonitoring.designVolumes.put(this.index, value);
    }

    @Override
    public boolean isWithinBounds(VehicleTallyRec tally) { return true; }

    @Override
    public boolean isAdditive() { return false; }

    @Override
    public GCFieldType getFieldType() { return GCFieldType.DOUBLE; }

    @Override
    public double getMinValue() { return 0.0; }

    @Override
    public String toString() { return getId(); }
}
