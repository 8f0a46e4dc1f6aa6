package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * VV header record: the fields that each vehicle observation of the file carries, in the order of
 * the body's observation fields.
 * <p>Layout: one line, the field IDs in order, e.g. {@code VV vclass,speed,length,naxles}. An ID
 * is a VehicleFieldsEnum name; any other ID is a user-defined text field kept in
 * ObservationRec.userdefined under that ID. No VV line (write() gives null) means the file holds no
 * observations.</p>
 */
public class VehicleRecordDef extends RawTrafficDataHeaderElement implements Iterable<ObservationField> {

	private final List<ObservationField> fields = new ArrayList<>();

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.VV; }

	/** true when observations are recorded, i.e. any field is defined */
	public boolean isRecording() { return fields.size() > 0; }

	public int numberOfFields() { return fields.size(); }

	public boolean contains(VehicleFieldsEnum field) { return fields.contains(field); }

	/** appends field unless already there */
	public void addField(VehicleFieldsEnum field) { addObservationField(field); }

	public void removeField(VehicleFieldsEnum field) { fields.remove(field); }

	/** appends the fields of other that this one lacks */
	public void mergeFrom(VehicleRecordDef other) {
		for (ObservationField f : other.fields) addObservationField(f);
	}

	/** a new vehicle of channelID at time */
	public VehicleRec create(int channelID, long time) {
		return VehicleRec.createNoTZ(channelID, time);
	}

	@Override
	public Iterator<ObservationField> iterator() { return fields.iterator(); }

	@Override
	public void clear() { fields.clear(); }

	@Override
	protected String[] write() {
		if (!isRecording()) return null;
		String[] result = new String[fields.size()];
		for (int i = 0; i < result.length; i++) result[i] = fields.get(i).getId();
		return result;
	}

	/** replaces the fields by those of the line; blank IDs are skipped */
	@Override
	protected void read(String[] data) {
		clear();
		for (String id : data) {
			id = id.trim();
			if (id.length() == 0) continue;
			ObservationField field;
			try {
				field = VehicleFieldsEnum.valueOf(id);
			} catch (IllegalArgumentException e) {
				field = new UserDefinedObservationField(id, GCFieldType.STRING);
			}
			addObservationField(field);
		}
	}

	private void addObservationField(ObservationField field) {
		for (ObservationField f : fields)
			if (f.getId().equals(field.getId())) return;
		fields.add(field);
	}
}
