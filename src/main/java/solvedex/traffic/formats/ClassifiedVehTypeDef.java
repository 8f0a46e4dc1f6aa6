package solvedex.traffic.formats;

/**
 * The vehicle type classification that tallies count by (header record TC); each tally holds a
 * count for every class ID 0..HighestClassID, and a vehicle falls in the bin of its class value.
 * <p>
 * Layout: {@code TC name,lowestClassID,highestClassID[,id]}, e.g. {@code TC austroads94,1,15};
 * the name may be empty, and the optional id is the classification's number in the online
 * catalogue. A name that is a known WKClassificationSystemName sets WKID.
 */
public class ClassifiedVehTypeDef extends RawTrafficDataHeaderElement {

	private final TallyRecordsDef parent;
	private String name;
	private int lowestClassID;
	private long id;
	/** -1 when no classification is recorded */
	public int HighestClassID = -1;
	/** the well known system of the name, or null */
	public WKClassificationSystemName WKID;

	ClassifiedVehTypeDef(TallyRecordsDef parent) {
		this.parent = parent;
	}

	/**
	 * Sets the classification and puts the TC part in the tally part order, or takes it out when
	 * highestClassID is below 0 (no classes).
	 */
	public void setAll(String name, int highestClassID, int lowestClassID) {
		this.name = name;
		this.HighestClassID = highestClassID;
		this.lowestClassID = lowestClassID;
		this.WKID = WKClassificationSystemName.find(name);
		if (isRecording()) parent.TO.addPart(TallyPartOrderEnum.TC);
		else parent.TO.removePart(TallyPartOrderEnum.TC);
	}

	public boolean isRecording() { return HighestClassID >= 0; }

	public String getName() { return name; }

	public long getID() { return id; }

	public int getMinimumBin() { return lowestClassID; }

	public int getMaximumBin() { return HighestClassID; }

	/** the values a tally line holds in its TC part: one for each class 0..HighestClassID */
	public int getNumberOfBinsInRecord() { return HighestClassID + 1; }

	/** the vehicle's type class value */
	public int getBin(VehicleRec veh) { return veh.getTCValue(); }

	/** the counter of WKID for that kind of vehicle, or null without a well known system */
	public SpecialClassificationCounter getWKTypeClass(WKTypeClass typeClass) {
		return WKID == null ? null : WKID.getWKTypeClassifier(typeClass);
	}

	/** gives the tally a zero count for every class */
	public void resetCounts(VehicleTallyRec rec) {
		rec.countsVehType = new TallyCountsArray(getNumberOfBinsInRecord());
	}

	@Override
	public void clear() {
		name = null;
		lowestClassID = 0;
		id = 0;
		HighestClassID = -1;
		WKID = null;
	}

	public void copyFrom(ClassifiedVehTypeDef other) {
		name = other.name;
		lowestClassID = other.lowestClassID;
		id = other.id;
		HighestClassID = other.HighestClassID;
		WKID = other.WKID;
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.TC; }

	/** null when no classification is recorded; the id only when set */
	@Override
	public String[] write() {
		if (!isRecording()) return null;
		String n = name == null ? "" : name;
		if (id != 0) return new String[] {n, Integer.toString(lowestClassID), Integer.toString(HighestClassID), Long.toString(id)};
		return new String[] {n, Integer.toString(lowestClassID), Integer.toString(HighestClassID)};
	}

	/** needs at least the three fields; puts the TC part in the tally part order */
	@Override
	protected void read(String[] data) {
		clear();
		String n = data[0].trim();
		name = n.isEmpty() ? null : n;
		WKID = WKClassificationSystemName.find(name);
		lowestClassID = Integer.parseInt(data[1].trim());
		HighestClassID = Integer.parseInt(data[2].trim());
		if (data.length > 3 && !data[3].trim().isEmpty()) id = Long.parseLong(data[3].trim());
		if (isRecording()) parent.TO.addPart(TallyPartOrderEnum.TC);
	}
}
