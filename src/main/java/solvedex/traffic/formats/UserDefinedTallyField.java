package solvedex.traffic.formats;

/**
 * A tally field known only by its ID; its values live in the tally's user defined fields.
 */
public class UserDefinedTallyField implements TallyCountField {

	private final String id;

	public UserDefinedTallyField(String id) {
		this.id = id;
	}

	@Override public String getId() { return id; }

	@Override public String getDescription() { return id; }

	@Override
	public Number get(VehicleTallyRec rec, UnitsUsed units) {
		// The value is held as given, without any unit conversion, so units is not used.
		return rec.userdefined.get(id);
	}

	/** whole values are written without a fraction, others to 3 decimals; null when unset */
	@Override
	public String format(VehicleTallyRec rec, UnitsUsed units) {
		Number n = get(rec, units);
		if (n == null) return null;
		return RawFmtUtils.df3.format(n.doubleValue());
	}

	@Override
	public void set(double value, UnitsUsed units, VehicleTallyRec rec) {
		rec.userdefined.setValue(id, value);
	}

	/**
	 * Any value is accepted, negatives included, matching the minimum below.
	 */
	@Override public boolean isWithinBounds(VehicleTallyRec rec) { return true; }

	/**
	 * Being additive lets tallies sum this field by ID in UserDefinedTallyFields.addAll.
	 */
	@Override public boolean isAdditive() { return true; }

	@Override public GCFieldType getFieldType() { return GCFieldType.DOUBLE; }

	@Override public double getMinValue() { return -Double.MAX_VALUE; }

	@Override public String toString() { return id; }
}
