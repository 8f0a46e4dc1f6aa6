package solvedex.traffic.formats;

/**
 * The length classification that tallies count by (header record TL); each tally holds a count
 * for every length class 0..highest, and a vehicle falls in the bin of its length class value.
 * <p>
 * Layout: {@code TL name,lowestClassID,highestClassID}, e.g. {@code TL austroads4bin,1,4}; the name
 * may be empty. A name that is a known WKClassificationSystemName sets the well known system.
 */
public class ClassifiedLengthDef extends RawTrafficDataHeaderElement {

	private final TallyRecordsDef parent;
	private String name;
	private int lowestClassID;
	private int highestClassID = -1;
	private WKClassificationSystemName WKID;

	ClassifiedLengthDef(TallyRecordsDef parent) {
		this.parent = parent;
	}

	/**
	 * Sets the classification and puts the TL part in the tally part order, or takes it out when
	 * highestClassID is below 0.
	 */
	void setAll(String name, int highestClassID, int lowestClassID) {
		this.name = name;
		this.highestClassID = highestClassID;
		this.lowestClassID = lowestClassID;
		this.WKID = WKClassificationSystemName.find(name);
		if (isRecording()) parent.TO.addPart(TallyPartOrderEnum.TL);
		else parent.TO.removePart(TallyPartOrderEnum.TL);
	}

	public boolean isRecording() { return highestClassID >= 0; }

	public String getName() { return name; }

	public int getMaximumBin() { return highestClassID; }

	/** the vehicle's length class value */
	public int getBin(VehicleRec veh) { return veh.getTLValue(); }

	/** the counter of the well known system for that kind of vehicle, or null without one */
	public SpecialClassificationCounter getWKTypeClass(WKTypeClass typeClass) {
		return WKID == null ? null : WKID.getWKTypeClassifier(typeClass);
	}

	@Override
	public void clear() {
		name = null;
		lowestClassID = 0;
		highestClassID = -1;
		WKID = null;
	}

	public void copyFrom(ClassifiedLengthDef other) {
		name = other.name;
		lowestClassID = other.lowestClassID;
		highestClassID = other.highestClassID;
		WKID = other.WKID;
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.TL; }

	/** null when no classification is recorded */
	@Override
	public String[] write() {
		if (!isRecording()) return null;
		return new String[] {name == null ? "" : name, Integer.toString(lowestClassID), Integer.toString(highestClassID)};
	}

	/** needs the three fields; puts the TL part in the tally part order */
	@Override
	protected void read(String[] data) {
		clear();
		String n = data[0].trim();
		name = n.isEmpty() ? null : n;
		WKID = WKClassificationSystemName.find(name);
		lowestClassID = Integer.parseInt(data[1].trim());
		highestClassID = Integer.parseInt(data[2].trim());
		if (isRecording()) parent.TO.addPart(TallyPartOrderEnum.TL);
	}
}
