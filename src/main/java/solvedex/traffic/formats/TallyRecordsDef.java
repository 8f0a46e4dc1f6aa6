package solvedex.traffic.formats;

/**
 * The tally definitions of a header: the tally duration (TD), the part order of a tally line (TO)
 * and the definition of each part (TF, TC, TL, TS, TP, TQ). Setting a classification or adding a
 * TF field puts its part in TO.
 */
public class TallyRecordsDef {
	/** off when the file holds no tallies */
	public TallyDurationEnum TD = TallyDurationEnum.off;
	public final TallyPartOrderList TO = new TallyPartOrderList();
	/**
	 * TO is initialized before the part definitions, which are given this and add their parts to
	 * TO.
	 */
	public final TallyCountDef TF = new TallyCountDef(this);
	public final ClassifiedVehTypeDef TC = new ClassifiedVehTypeDef(this);
	public final ClassifiedLengthDef TL = new ClassifiedLengthDef(this);
	public final ClassifiedSpeedDef TS = new ClassifiedSpeedDef(this);
	public final ClassifiedSpeedByLengthDef TP = new ClassifiedSpeedByLengthDef(this);
	public final ClassifiedSpeedByVehTypeDef TQ = new ClassifiedSpeedByVehTypeDef(this);

	/** true when tallies are recorded, i.e. TD is not off */
	public boolean isRecording() {
		// A null TD counts as not recording.
		return TD != null && TD != TallyDurationEnum.off;
	}

	/**
	 * A new empty tally of this definition, with counts sized by TC, TL and TS.
	 * @param hourlySubPeriod the 1-based period within the hour for sub-hour tallies, else 0
	 * @param time the start of the tally; for a sub-hour period, any time within its hour
	 */
	public VehicleTallyRec create(int channelID, int hourlySubPeriod, long time) {
		return new VehicleTallyRec(this, channelID, hourlySubPeriod, time);
	}

	public void copyFrom(TallyRecordsDef other) {
		// TD is the shared enum constant; TO and TF copy into this object's own lists.
		TD = other.TD;
		TO.copyFrom(other.TO);
		TF.copyFrom(other.TF);
		TC.copyFrom(other.TC);
		TL.copyFrom(other.TL);
		TS.copyFrom(other.TS);
		TP.copyFrom(other.TP);
		TQ.copyFrom(other.TQ);
	}
}
