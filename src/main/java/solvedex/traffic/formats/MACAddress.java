package solvedex.traffic.formats;

/**
 * Reads a 48-bit MAC address written in hex into a long.
 */
public class MACAddress {

	/** twelve hex digits, e.g. 0A1B2C3D4E5F */
	public static long fromHex12(String value) {
		String hex = value.trim();
		if (hex.length() != 12) RawFmtUtils.throwException(MACAddress.class, "MAC address must have 12 hex digits", value);
		// Non-hex digits throw NumberFormatException. Twelve hex digits fit in 48 bits, so the
		// result is never negative.
		return Long.parseLong(hex, 16);
	}

	/** six pairs of hex digits with a separator between them, e.g. 0A:1B:2C:3D:4E:5F or 0A-1B-... */
	public static long fromHex17(String value) {
		String text = value.trim();
		if (text.length() != 17) RawFmtUtils.throwException(MACAddress.class, "MAC address must have 17 characters", value);
		StringBuilder hex = new StringBuilder(12);
		// Takes characters 0-1, 3-4 and so on up to 15-16. Positions 2, 5, 8, 11 and 14 are
		// skipped unchecked, so any separator character passes.
		for (int i = 0; i < 17; i += 3) hex.append(text, i, i + 2);
		return fromHex12(hex.toString());
	}
}
