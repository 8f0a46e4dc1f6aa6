/*
 * Holds its parent tally definition and reports recording when that parent's TO includes the TP
 * part; copyFrom copies nothing.
 */
package solvedex.traffic.formats;

public class ClassifiedSpeedByLengthDef {
	
	protected final TallyRecordsDef _parent;

	public ClassifiedSpeedByLengthDef(TallyRecordsDef trd) {
		_parent = trd;
	}

	public void copyFrom(ClassifiedSpeedByLengthDef other) {
	}

	public boolean isRecording() {
		return (_parent.TO.hasPart(TallyPartOrderEnum.TP));
	}
}
