package solvedex.traffic.formats;

/**
 * A classification that tallies count by class ID (TC, TL): each tally holds a count for every
 * class 0..HighestClassID, and setting or reading the classification puts its part in the tally
 * part order.
 * <p>
 * Layout: {@code name,lowestClassID,highestClassID}; the name may be empty. A name that is a known
 * WKClassificationSystemName sets WKID.
 */
abstract class ClassIDBinsDef extends RawTrafficDataHeaderElement {

	private final TallyRecordsDef parent;
	private final TallyPartOrderEnum part;
	private String name;
	/**
	 * Package-private so subclasses can read it, e.g. as the minimum bin.
	 */
	int lowestClassID;
	/** -1 when no classification is recorded */
	public int HighestClassID = -1;
	/** the well known system of the name, or null */
	public WKClassificationSystemName WKID;

	ClassIDBinsDef(TallyRecordsDef parent, TallyPartOrderEnum part) {
		this.parent = parent;
		this.part = part;
	}

	/**
	 * Sets the classification and puts the part in the tally part order, or takes it out when
	 * highestClassID is below 0 (no classes).
	 */
	void setAll(String name, int highestClassID, int lowestClassID) {
		// The fields are set before isRecording is asked, so the part order follows the new
		// HighestClassID.
		this.name = name;
		this.HighestClassID = highestClassID;
		this.lowestClassID = lowestClassID;
		this.WKID = WKClassificationSystemName.find(name);
		if (isRecording()) parent.TO.addPart(part);
		else parent.TO.removePart(part);
	}

	public boolean isRecording() { return HighestClassID >= 0; }

	public String getName() { return name; }

	public int getMaximumBin() { return HighestClassID; }

	/** the counter of WKID for that kind of vehicle, or null without a well known system */
	public SpecialClassificationCounter getWKTypeClass(WKTypeClass typeClass) {
		return WKID == null ? null : WKID.getWKTypeClassifier(typeClass);
	}

	@Override
	public void clear() {
		name = null;
		lowestClassID = 0;
		// -1 makes isRecording false.
		HighestClassID = -1;
		WKID = null;
	}

	void copyClassesFrom(ClassIDBinsDef other) {
		name = other.name;
		lowestClassID = other.lowestClassID;
		HighestClassID = other.HighestClassID;
		WKID = other.WKID;
	}

	/** null when no classification is recorded */
	@Override
	public String[] write() {
		if (!isRecording()) return null;
		// A null name goes out as an empty field, so the line always has three fields.
		return new String[] {name == null ? "" : name, Integer.toString(lowestClassID), Integer.toString(HighestClassID)};
	}

	/** needs at least the three fields; puts the part in the tally part order */
	@Override
	protected void read(String[] data) {
		// Fewer than three fields throws ArrayIndexOutOfBoundsException; text that is not a number
		// throws NumberFormatException.
		clear();
		String n = data[0].trim();
		name = n.isEmpty() ? null : n;
		// WKID comes from the trimmed name, so an empty name field looks up null.
		WKID = WKClassificationSystemName.find(name);
		lowestClassID = Integer.parseInt(data[1].trim());
		HighestClassID = Integer.parseInt(data[2].trim());
		// Runs before the part is added, so a subclass's extra fields are read first.
		readMore(data);
		// Read only adds the part; a line with no classes leaves the tally part order as it was.
		if (isRecording()) parent.TO.addPart(part);
	}

	/** reads the fields after the three, before the part is put in the tally part order */
	void readMore(String[] data) { }
}
