package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * VA header record: the fields that each axle of a vehicle observation carries, in order.
 * <p>Layout: one line, the AxleFieldsEnum names in order, e.g. {@code VA aspace,amass}. No VA line
 * (write() gives null) means the observations hold no axle detail.</p>
 */
public class AxleRecordDef extends RawTrafficDataHeaderElement implements Iterable<AxleFieldsEnum> {

	public final List<AxleFieldsEnum> fields = new ArrayList<>();

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.VA; }

	/** true when axles are recorded, i.e. any field is defined */
	public boolean isRecording() { return fields.size() > 0; }

	public boolean contains(AxleFieldsEnum field) { return fields.contains(field); }

	/** appends field unless already there */
	public void addField(AxleFieldsEnum field) {
		if (!fields.contains(field)) fields.add(field);
	}

	/** appends the fields of other that this one lacks */
	public void mergeFrom(AxleRecordDef other) {
		for (AxleFieldsEnum f : other.fields) addField(f);
	}

	@Override
	public Iterator<AxleFieldsEnum> iterator() { return fields.iterator(); }

	@Override
	public void clear() { fields.clear(); }

	@Override
	protected String[] write() {
		if (!isRecording()) return null;
		String[] result = new String[fields.size()];
		for (int i = 0; i < result.length; i++) result[i] = fields.get(i).name();
		return result;
	}

	/** replaces the fields by those of the line; an unknown name throws */
	@Override
	protected void read(String[] data) {
		clear();
		for (String id : data) {
			id = id.trim();
			if (id.length() > 0) addField(AxleFieldsEnum.valueOf(id));
		}
	}
}
