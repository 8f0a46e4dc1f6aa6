package solvedex.traffic.formats;

/**
 * The vehicle type classification that tallies count by (header record TC); each tally holds a
 * count for every class ID 0..HighestClassID, and a vehicle falls in the bin of its class value.
 * <p>
 * Layout: {@code TC name,lowestClassID,highestClassID[,id]}, e.g. {@code TC austroads94,1,15};
 * the name may be empty, and the optional id is the classification's number in the online
 * catalogue. A name that is a known WKClassificationSystemName sets WKID.
 */
public class ClassifiedVehTypeDef extends ClassIDBinsDef {

	/**
	 * 0 means unset, and then it is not written.
	 */
	private long id;

	ClassifiedVehTypeDef(TallyRecordsDef parent) {
		super(parent, TallyPartOrderEnum.TC);
	}

	/**
	 * Makes the package-private setAll public for this classification.
	 */
	@Override
	public void setAll(String name, int highestClassID, int lowestClassID) {
		super.setAll(name, highestClassID, lowestClassID);
	}

	public long getID() { return id; }

	public int getMinimumBin() { return lowestClassID; }

	/** the values a tally line holds in its TC part: one for each class 0..HighestClassID */
	public int getNumberOfBinsInRecord() { return HighestClassID + 1; }

	/** the vehicle's type class value */
	public int getBin(VehicleRec veh) { return veh.getTCValue(); }

	/** gives the tally a zero count for every class */
	public void resetCounts(VehicleTallyRec rec) {
		rec.countsVehType = new TallyCountsArray(getNumberOfBinsInRecord());
	}

	@Override
	public void clear() {
		super.clear();
		id = 0;
	}

	public void copyFrom(ClassifiedVehTypeDef other) {
		copyClassesFrom(other);
		id = other.id;
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.TC; }

	/** null when no classification is recorded; the id only when set */
	@Override
	public String[] write() {
		String[] fields = super.write();
		// Without an id the line keeps its three fields.
		if (fields == null || id == 0) return fields;
		return new String[] {fields[0], fields[1], fields[2], Long.toString(id)};
	}

	/** the optional id */
	@Override
	void readMore(String[] data) {
		// read has cleared id to 0, so a missing or blank fourth field leaves it unset.
		if (data.length > 3 && !data[3].trim().isEmpty()) id = Long.parseLong(data[3].trim());
	}
}
