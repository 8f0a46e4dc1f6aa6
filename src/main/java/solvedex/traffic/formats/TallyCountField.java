package solvedex.traffic.formats;

/**
 * This object represents the raw format field that is in a count file,
 * or the DAD summary/table row.
 */
public interface TallyCountField extends IdDesc
{
	/**
	 * Gets the value of this field from the record, in the given units.
	 * @param rec The record holding the value.
	 * @param units The units to express the value in.
	 * @return The value of this field.
	 */
	Number get(VehicleTallyRec rec, UnitsUsed units);
	
	/**
	 * Formats the value of this field from the record, for the raw ASCII format.
	 * @param rec The record holding the value.
	 * @param units The units to express the value in.
	 * @return The formatted String to be used in the raw ASCII format.
	 */
	String format(VehicleTallyRec rec, UnitsUsed units);

	/**
	 * Sets the value of this field in the record.
	 * @param value The value to set.
	 * @param Scale The units the value is expressed in.
	 * @param rec The record receiving the value.
	 * @throws Exception when there's a problem making sense of the data.
	 */
	void set(double value, UnitsUsed Scale, VehicleTallyRec rec) throws Exception;

	/**
	 * Range test respect to units used, to avoid overflow in parse
	 */
	boolean isWithinBounds(VehicleTallyRec rec);

	/**
	 * Reports whether values of this field may be summed across records.
	 */
	boolean isAdditive();

	/**
	 * @return Which existing field type this field is
	 */
	GCFieldType getFieldType();

	/**
	 * The lowest value this field accepts.
	 */
	double getMinValue();
	
}
