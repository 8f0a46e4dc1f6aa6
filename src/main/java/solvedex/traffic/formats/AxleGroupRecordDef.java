package solvedex.traffic.formats;

/**
 * VG header record: the fields that each axle group of a vehicle observation carries, in order.
 * <p>Layout: one line, the AxleGroupFieldsEnum names in order, e.g. {@code VG gnaxles,gmass}. No
 * VG line (write() gives null) means the observations hold no axle groups.</p>
 */
public class AxleGroupRecordDef extends FieldListRecordDef<AxleGroupFieldsEnum> {

	/**
	 * Binds this definition to the VG line it is read from and written to.
	 */
	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.VG; }

	/**
	 * A linear search of the field list, in field order.
	 */
	public boolean contains(AxleGroupFieldsEnum field) { return fields.contains(field); }

	/** appends field unless already there */
	public void addField(AxleGroupFieldsEnum field) { appendField(field); }

	/** an unknown name throws */
	@Override
	protected AxleGroupFieldsEnum parseField(String id) { return AxleGroupFieldsEnum.valueOf(id); }
}
