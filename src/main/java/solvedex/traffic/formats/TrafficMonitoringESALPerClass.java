/*
 * Exposes one per-class ESAL average stored in a double array on the tally, with the class index
 * as the array slot and an ID such as esalcls005. The array is created on the first set.
 */
package solvedex.traffic.formats;

import java.text.DecimalFormat;

public class TrafficMonitoringESALPerClass implements TallyCountField {
    
    public final int index;

    public TrafficMonitoringESALPerClass(int index) { this.index = index; }

    @Override
    public String getId() { return buildID("esalcls", this.index); }

    /**
     * Pads the index to three digits after the prefix: 5 gives esalcls005 and 123 gives
     * esalcls123.
     */
    protected static String buildID(String startChars, int _index) {
        StringBuilder result = new StringBuilder();
        result.append(startChars);
        if (_index < 100)
            result.append('0');
        if (_index < 10)
            result.append('0');
        result.append(_index);
        return result.toString();
    }
    
    @Override
    public String getDescription() { return "ESAL for type class "+getId(); }

    @Override
    public Number get(VehicleTallyRec tally, UnitsUsed units) {
        // Null only when the array is absent; a slot that was never set reads as 0.0, and an index
        // beyond the array throws.
        if (tally.trafficmonitoring.averageESALVehType == null)
            return null;
        else
            return tally.trafficmonitoring.averageESALVehType[this.index];
    }

    @Override
    public String format(VehicleTallyRec tally, UnitsUsed units) {
        Number esal = get(tally, units);
        if (esal == null)
            return null;
        DecimalFormat df = new DecimalFormat("0.000");
        return df.format(esal.doubleValue());
    }

    @Override
    public void set(double value, UnitsUsed units, VehicleTallyRec result) throws Exception {
        if (result.trafficmonitoring.averageESALVehType == null) {
            // Sized to one more than the classification's maximum bin, so bins 0 through that
            // maximum each have a slot.
            result.trafficmonitoring.averageESALVehType = new double[1 + result.getTC().getMaximumBin()];
        }
        result.trafficmonitoring.averageESALVehType[index] = value;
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
