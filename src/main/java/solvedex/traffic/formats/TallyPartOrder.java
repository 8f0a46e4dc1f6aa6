package solvedex.traffic.formats;

/**
 * Implemented by objects in DCD file to indicate where in a data entry the
 * tally data begins.
 *
 */
public interface TallyPartOrder
{
	/**
	 * The identifier of this part in the tally data ordering.
	 */
	String getID();
	/**
	 * Sorts out tally data at particular point in a tally data group
	 * @param part The data of the tally data group
	 * @param tfo The raw traffic data header
	 * @param opts The decoding options
	 * @param rec The VehicleTallyRec receiving the data
	 */
	void setTally(String part, RawTrafficDataHeader tfo,
			DecodingOptions opts, VehicleTallyRec rec) throws Exception;

	/**
	 * Outputs the primitives, with delimiters, using the unit numbering for this
	 * data record
	 * @param rec The record holding the data to encode
	 * @param rawData A StringBuilder to receive the text of the sequence.
	 */
	void encode(VehicleTallyRec rec, RawTrafficDataHeader tfo, StringBuilder rawData) throws Exception;

	/**
	 * Returns the values for this part of the record, in the order encode() writes them.
	 */
	Number[] toArray(VehicleTallyRec rec, RawTrafficDataHeader tfr) throws Exception;
}
