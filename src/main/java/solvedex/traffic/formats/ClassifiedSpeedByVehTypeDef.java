/*
 * Holds its parent tally definition and reports recording when that parent's TO includes the TQ
 * part; copyFrom copies nothing.
 */
package solvedex.traffic.formats;

public class ClassifiedSpeedByVehTypeDef {
	protected final TallyRecordsDef _parent;

	public ClassifiedSpeedByVehTypeDef(TallyRecordsDef trd) {
		_parent = trd;
	}

	public void copyFrom(ClassifiedSpeedByVehTypeDef other) {
		
	}

	public boolean isRecording() {
		return (_parent.TO.hasPart(TallyPartOrderEnum.TQ));
	}
}
