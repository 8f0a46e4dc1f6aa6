package solvedex.traffic.formats;

/**
 * Station-level equipment fields of header record SE (see Equipment).
 */
public enum EquipmentStationElementField {
	/**
	 * The names are the field text in SE lines and are read back with valueOf, so renaming one
	 * stops stored lines from reading.
	 */
	manufacturer,
	model,
	serialnumber,
	firmware;
}
