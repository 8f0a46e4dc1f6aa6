package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * VG header record: the fields that each axle group of a vehicle observation carries, in order.
 * <p>Layout: one line, the AxleGroupFieldsEnum names in order, e.g. {@code VG gnaxles,gmass}. No
 * VG line (write() gives null) means the observations hold no axle groups.</p>
 */
public class AxleGroupRecordDef extends RawTrafficDataHeaderElement implements Iterable<AxleGroupFieldsEnum> {

	private final List<AxleGroupFieldsEnum> fields = new ArrayList<>();

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.VG; }

	/** true when axle groups are recorded, i.e. any field is defined */
	public boolean isRecording() { return fields.size() > 0; }

	public boolean contains(AxleGroupFieldsEnum field) { return fields.contains(field); }

	/** appends field unless already there */
	public void addField(AxleGroupFieldsEnum field) {
		if (!fields.contains(field)) fields.add(field);
	}

	@Override
	public Iterator<AxleGroupFieldsEnum> iterator() { return fields.iterator(); }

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
			if (id.length() > 0) addField(AxleGroupFieldsEnum.valueOf(id));
		}
	}
}
