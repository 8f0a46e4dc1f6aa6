package solvedex.traffic.formats;

import java.util.function.Consumer;
import java.util.function.ToLongFunction;

public class DecodingOptions { //used to control which blocks to parse when reading a .txt file into a RawTrafficDataHeader
	/**
	 * Starts in strict mode, so every assertion flag is on until a caller clears it.
	 */
	public DecodingOptions() {
		setUseStrict();
	}

	private boolean addBody = true;
	public boolean addBody() {
		return addBody;
	}
	public void setAddBody(boolean value) {
		addBody = value;
	}

	/** if set, supplies the per-station time offset applied to time stamps */
	public ToLongFunction<RawTrafficDataStation> timeOffset;
	public boolean assertTFValues;
	public boolean assertTCBins;						public boolean assertTSBins;   //used to check when parsing
	public boolean assertTLBins;
	/**
	 * Sets all four assertion flags to true; there is no matching call that turns them back off.
	 */
	public void setUseStrict() {
		assertTCBins=true;
		assertTSBins = true;
		assertTLBins = true;	
		assertTFValues = true;
	}

	/** returns the correction to apply to rawTime for time stamps; 0 when no timeOffset is set */
	public long getTimestampTimeCorrection(long rawTime, RawTrafficDataStation S) {
		// Without a timeOffset function, time stamps are used as read; the station is never
		// consulted.
		if (timeOffset==null) return 0;
		return timeOffset.applyAsLong(S);
	}
	/** returns the correction to apply to rawTime for tallies; always 0 here */
	public long getTallyTimeCorrection(long rawTime, RawTrafficDataStation S) {
		return 0;
	}

	/** hook for daylight savings adjustment of the target; does nothing here */ 
	public void updateTimeForDaylightSavings(RawTrafficDataTrafficElement target) {/*do nothing*/}


	public boolean addTallies = true;
	public boolean addObservations = true;
	public boolean addMonitoringEvents = true;
	/**
	 * Left null by default; any rule for observations must be supplied by the caller.
	 */
	public Consumer<VehicleRec> observationRule;
}
