package solvedex.traffic.formats;

import java.util.List;

/**
 * VA header record: the fields that each axle of a vehicle observation carries, in order.
 * <p>Layout: one line, the AxleFieldsEnum names in order, e.g. {@code VA aspace,amass}. No VA line
 * (write() gives null) means the observations hold no axle detail.</p>
 */
public class AxleRecordDef extends FieldListRecordDef<AxleFieldsEnum> {

	/** the fields in order; the same list the record reads and writes */
	public final List<AxleFieldsEnum> fields = super.fields;

	/**
	 * Binds this definition to the VA line it is read from and written to.
	 */
	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.VA; }

	/**
	 * Searches the shared list, so fields added by addField or mergeFrom count at once.
	 */
	public boolean contains(AxleFieldsEnum field) { return fields.contains(field); }

	/** appends field unless already there */
	public void addField(AxleFieldsEnum field) { appendField(field); }

	/** appends the fields of other that this one lacks */
	public void mergeFrom(AxleRecordDef other) { appendFields(other); }

	/** an unknown name throws */
	@Override
	protected AxleFieldsEnum parseField(String id) { return AxleFieldsEnum.valueOf(id); }
}
