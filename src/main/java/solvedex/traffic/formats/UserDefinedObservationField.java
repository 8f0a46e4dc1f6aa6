/*
 * Maps a vehicle record's userdefined entry under one key to an observation field. get returns the
 * stored string, getValue converts it through the field type, and set stores the given string
 * unchanged.
 */
package solvedex.traffic.formats;

public class UserDefinedObservationField implements ObservationField {

    private String key;
    private final GCFieldType fieldType;

    protected UserDefinedObservationField(String key, GCFieldType ft) {
        this.key = key;
        this.fieldType = ft;
    }

    @Override
    public String getId() {
        return this.key;
    }

    @Override
    public String getDescription() {
        return "User VV field " + this.key;
    }

    @Override
    public GCFieldType getFieldType() {
        return this.fieldType;
    }

    @Override
    public String get(VehicleRec veh, UnitsUsed units) {
        return veh.userdefined.get(key);
    }

    @Override
    public Object getValue(VehicleRec veh, UnitsUsed units) throws Exception {
        // Conversion goes through the field type given at construction, and any failure there
        // propagates as the declared Exception.
        return this.fieldType.fromString(veh.userdefined.get(key));
    }

    @Override
    public void set(String value, UnitsUsed units, VehicleRec result) throws Exception {
        result.userdefined.put(this.key, value);
    }
}
