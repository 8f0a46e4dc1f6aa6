package solvedex.traffic.formats;

/**
 * The length classification that tallies count by (header record TL); each tally holds a count
 * for every length class 0..highest, and a vehicle falls in the bin of its length class value.
 * <p>
 * Layout: {@code TL name,lowestClassID,highestClassID}, e.g. {@code TL austroads4bin,1,4}; the name
 * may be empty. A name that is a known WKClassificationSystemName sets the well known system.
 */
public class ClassifiedLengthDef extends ClassIDBinsDef {

	/**
	 * Fixes this classification's part as TL in the tally part order.
	 */
	ClassifiedLengthDef(TallyRecordsDef parent) {
		super(parent, TallyPartOrderEnum.TL);
	}

	/** the vehicle's length class value */
	public int getBin(VehicleRec veh) { return veh.getTLValue(); }

	/**
	 * Only the classes are copied; the parent and part stay this object's own.
	 */
	public void copyFrom(ClassifiedLengthDef other) { copyClassesFrom(other); }

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.TL; }
}
