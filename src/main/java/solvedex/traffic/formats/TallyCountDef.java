package solvedex.traffic.formats;

/**
 * The tally count fields that each tally of a file holds (header record TF), in the order the TF
 * part of a tally lists their values.
 * <p>
 * Layout: {@code TF id,id,...}, one field ID per value, e.g. {@code TF motorized,speeda,k030}.
 * An ID is read as a TrafficMonitoringTallyFieldNamespace name, else as one of the
 * TrafficMonitoringTallyFieldNamespace_ArrayFieldsEnum forms (k030, d030, aadtdh_1_07, esalcls009),
 * else as a user defined field. A second TF line adds its fields to the first. Reading a TF line
 * puts the TF part in the tally part order (TO), which a TO line read later replaces; clear()
 * removes the fields, and the TF part stays in the tally part order.
 */
public class TallyCountDef extends FieldListRecordDef<TallyCountField> {

	private final TallyRecordsDef parent;

	TallyCountDef(TallyRecordsDef parent) {
		this.parent = parent;
	}

	@Override
	protected TallyCountField parseField(String id) { return toField(id); }

	/** the field for an ID, as the TF record reads it */
	static TallyCountField toField(String id) {
		// Namespace names are tried first, so such a name is never read as an array form or a user
		// defined field.
		for (TrafficMonitoringTallyFieldNamespace f : TrafficMonitoringTallyFieldNamespace.values()) {
			if (f.getId().equals(id)) return f;
		}
		TallyCountField result = TrafficMonitoringTallyFieldNamespace_ArrayFieldsEnum.fromID(id);
		if (result != null) return result;
		// Any other ID, a misspelt one included, becomes a user defined field, so this never
		// returns null.
		return TallyFieldNamespaceEnum.userdefined.fromField(id);
	}

	/**
	 * Adds the field unless a field with its ID is already listed, and puts the TF part in the
	 * tally part order.
	 * @return the listed field with that ID
	 */
	public TallyCountField addField(TallyCountField field) {
		TallyCountField existing = getField(field.getId());
		// A repeated ID returns the listed field and leaves TO untouched.
		if (existing != null) return existing;
		fields.add(field);
		// Appended to TO only when not already there, so without a TO line the first TF field
		// added fixes where TF sits.
		parent.TO.addPart(TallyPartOrderEnum.TF);
		return field;
	}

	public TallyCountField addField(TrafficMonitoringTallyFieldNamespace field) {
		return addField((TallyCountField) field);
	}

	public TallyCountField addField(String id) {
		return addField(toField(id));
	}

	public boolean contains(TallyCountField field) {
		return getField(field.getId()) != null;
	}

	public boolean contains(TrafficMonitoringTallyFieldNamespace field) {
		return contains((TallyCountField) field);
	}

	public boolean contains(String id) {
		return getField(id) != null;
	}

	/** the listed field with that ID, or null */
	public TallyCountField getField(String id) { return findField(id); }

	public int size() { return fields.size(); }

	/** the field IDs joined by the separator, e.g. "motorized, speeda" */
	public String toString(String separator) {
		StringBuilder result = new StringBuilder();
		for (TallyCountField f : fields) {
			if (result.length() > 0) result.append(separator);
			result.append(f.getId());
		}
		return result.toString();
	}

	public void copyFrom(TallyCountDef other) {
		// Replaces the field list with other's fields; the parent's TO is not changed here.
		fields.clear();
		fields.addAll(other.fields);
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.TF; }

	/** null when no field is listed */
	@Override
	public String[] write() { return super.write(); }

	/**
	 * Adds the fields of the line (blank IDs are skipped) and the TF part to the tally part
	 * order; a TO line read later sets the order.
	 */
	@Override
	protected void read(String[] data) {
		for (String id : data) {
			// IDs are trimmed; blank ones, as from a trailing delimiter, are skipped.
			if (id == null || id.trim().isEmpty()) continue;
			// An ID already read from an earlier TF line is kept once.
			addField(parseField(id.trim()));
		}
	}
}
