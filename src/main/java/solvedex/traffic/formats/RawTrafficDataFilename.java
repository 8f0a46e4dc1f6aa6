package solvedex.traffic.formats;

import java.util.GregorianCalendar;

/**
 * The name of a raw traffic data (GCF text) file: station ID, start date and time, and a file ID
 * that tells apart the files of a station that start at the same time.
 * <p>Form: {@code <stationID>_<yyyyMMdd>_<HHmm>_<fileID>.txt}, e.g. {@code ST-12_20200307_1330_1.txt}.
 * A timeless name has the date and time all zeros and a well-known file ID (WKTimelessFileID), e.g.
 * {@code ST-12_00000000_0000_3.txt}. toString() gives the name back exactly.</p>
 */
public class RawTrafficDataFilename extends TimedFilename {

	public static final String EXTENSION = ".txt";
	private static final char SEP = '_';

	private String stationID;
	public long fileID;

	public RawTrafficDataFilename() {}

	/**
	 * Parses a file name (without folder).
	 * @throws IllegalArgumentException when name is not a raw data file name
	 */
	public RawTrafficDataFilename(String name) {
		// Only the name is checked, never a folder part; anything without the .txt ending is
		// rejected before splitting.
		if (name == null || !name.endsWith(EXTENSION))
			throw new IllegalArgumentException("Not a raw data file name: " + name);
		// The station ID may itself hold SEP, so date, time and file ID are the last three parts
		// and all before them is the station ID.
		String[] parts = RawFmtUtils.split(name.substring(0, name.length() - EXTENSION.length()), SEP);
		int n = parts.length;
		// At least one station part is needed, e.g. ST-12_20200307_1330_1 splits into ST-12,
		// 20200307, 1330 and 1.
		if (n < 4 || parts[n - 3].length() != 8 || parts[n - 2].length() != 4)
			throw new IllegalArgumentException("Not a raw data file name: " + name);
		try {
			String date = parts[n - 3], hm = parts[n - 2];
			// Year, month, day, hour and minute go to startDateTime 0 to 4; the 00000000_0000 of a
			// timeless name gives all zeros.
			startDateTime[0] = Integer.parseInt(date.substring(0, 4));
			startDateTime[1] = Integer.parseInt(date.substring(4, 6));
			startDateTime[2] = Integer.parseInt(date.substring(6, 8));
			startDateTime[3] = Integer.parseInt(hm.substring(0, 2));
			startDateTime[4] = Integer.parseInt(hm.substring(2, 4));
			fileID = Long.parseLong(parts[n - 1]);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a raw data file name: " + name);
		}
		// Puts back the SEP the split took out of a station ID such as A_1.
		StringBuilder sid = new StringBuilder(parts[0]);
		for (int i = 1; i < n - 3; i++) sid.append(SEP).append(parts[i]);
		stationID = sid.toString();
		// signs, spaces or extra zeros in the numbers would not come back the same
		if (stationID.length() == 0 || !toString().equals(name))
			throw new IllegalArgumentException("Not a raw data file name: " + name);
	}

	/** the name of the file of stationID starting at the minute of start */
	public static RawTrafficDataFilename create(String stationID, GregorianCalendar start, long fileID) {
		RawTrafficDataFilename result = new RawTrafficDataFilename();
		result.setStationID(stationID);
		result.setStartDate(start);
		result.fileID = fileID;
		return result;
	}

	/** the timeless name of the well-known file id of stationID */
	public static RawTrafficDataFilename createTimeless(String stationID, WKTimelessFileID id) {
		RawTrafficDataFilename result = new RawTrafficDataFilename();
		result.setStationID(stationID);
		result.fileID = id.ID;
		return result;
	}

	/** true when this is the timeless name of id */
	public boolean matches(WKTimelessFileID id) {
		// Both must hold: a timed name whose file ID equals id.ID does not match.
		return isTimeless() && fileID == id.ID;
	}

	public String getStationID() { return stationID; }

	/** sets the station ID as StationID.set cleans it, e.g. "A_1.2" becomes "A-1-2" */
	public void setStationID(String value) {
		StationID id = new StationID();
		id.set(value);
		stationID = id.getValue();
	}

	/**
	 * Takes the value the StationID already holds, without another round of cleaning.
	 */
	public void setStationID(StationID value) {
		stationID = value.getValue();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(stationID).append(SEP);
		result.append(String.format("%04d", startDateTime[0]));
		RawFmtUtils.toPositive2Digit(startDateTime[1], result);
		RawFmtUtils.toPositive2Digit(startDateTime[2], result);
		result.append(SEP);
		RawFmtUtils.toPositive2Digit(startDateTime[3], result);
		RawFmtUtils.toPositive2Digit(startDateTime[4], result);
		result.append(SEP).append(fileID).append(EXTENSION);
		return result.toString();
	}
}
