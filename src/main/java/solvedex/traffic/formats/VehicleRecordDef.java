package solvedex.traffic.formats;

/**
 * VV header record: the fields that each vehicle observation of the file carries, in the order of
 * the body's observation fields.
 * <p>Layout: one line, the field IDs in order, e.g. {@code VV vclass,speed,length,naxles}. An ID
 * is a VehicleFieldsEnum name; any other ID is a user-defined text field kept in
 * ObservationRec.userdefined under that ID. No VV line (write() gives null) means the file holds no
 * observations.</p>
 */
public class VehicleRecordDef extends FieldListRecordDef<ObservationField> {

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.VV; }

	public int numberOfFields() { return fields.size(); }

	public boolean contains(VehicleFieldsEnum field) { return fields.contains(field); }

	/** appends field unless already there */
	public void addField(VehicleFieldsEnum field) { appendField(field); }

	public void removeField(VehicleFieldsEnum field) { fields.remove(field); }

	/** appends the fields of other that this one lacks */
	public void mergeFrom(VehicleRecordDef other) { appendFields(other); }

	/** a new vehicle of channelID at time */
	public VehicleRec create(int channelID, long time) {
		// Vehicles made from the VV definition take their time as given, with no time zone
		// correction.
		return VehicleRec.createNoTZ(channelID, time);
	}

	/** a VehicleFieldsEnum name, else a user-defined text field of that ID */
	@Override
	protected ObservationField parseField(String id) {
		try {
			// valueOf needs the exact constant name, so an ID that differs in case becomes a
			// user-defined field rather than a known one.
			return VehicleFieldsEnum.valueOf(id);
		} catch (IllegalArgumentException e) {
			// An unknown ID is kept as a user-defined text field and is not an error, so its
			// values survive a read and write.
			return new UserDefinedObservationField(id, GCFieldType.STRING);
		}
	}
}
