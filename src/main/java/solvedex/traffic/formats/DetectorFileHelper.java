package solvedex.traffic.formats;

/**
 * To make sure assumptions for simple 2-detector files are valid
 */
public class DetectorFileHelper {
	private final RawTrafficDataHeader header;
	
	public DetectorFileHelper(RawTrafficDataHeader header) {
		this.header = header;
	}
	
	/** returns true if the file has exactly channels 0 and 1, no directionality,
	 *  no temperature or VA recording and no vehicle observation fields */
	public boolean has2Detectors(){
		//1) One and two detectors

		if (header.getNumberOfChannels()!=2) return false;
		// Two channels alone is not enough; they must be numbered exactly 0 and 1.
		if (!(header.S.hasChannel(0) && header.S.hasChannel(1))) return false; //0 and 1


		//1.a) No directionality
		for (ChannelData cd : header.S.getAllChannels())
			if (cd.to1.getDir()!=ChannelDirEnum.undefined) return false;
		//1.b) No temperature
		if (header.T.isRecording()) return false;
		//1.c) No VA reporting
		if (header.VA.isRecording()) return false;
		//2) No vehicle observations
		if (header.VV.numberOfFields()>0) return false;

		return true;
	}
}
