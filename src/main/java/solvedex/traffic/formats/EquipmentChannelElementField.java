package solvedex.traffic.formats;

/**
 * Channel-level equipment fields of header record SE (see Equipment); sensorspacing is the
 * distance between a channel's sensors, in metres.
 */
public enum EquipmentChannelElementField {
	/**
	 * The name is the field text written in SE lines and read back with valueOf, so renaming it
	 * stops stored lines from reading.
	 */
	sensorspacing;

	/** Sets this field of the channel in the header's SE record. */
	public void set(RawTrafficDataHeader header, int channelID, double value) {
		// Stored as text formatted with RawFmtUtils.df3, replacing the channel's earlier value.
		header.S.SE.setChannelRec(channelID, this, RawFmtUtils.df3.format(value));
	}

	/** this field of the channel, or null */
	public String get(RawTrafficDataHeader header, int channelID) {
		return header.S.SE.getChannelRec(channelID, this);
	}
}
