package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.TallyDurationEnum;

/**
 * Base class for Solvedex URIs where the counts data are desired. Counts data
 * can be for surveys or counts data.
 * 
 */
public abstract class GCFCountsBaseUri extends GCFUri {
	public GCFCountsBaseUri(GeoType geotype, String object_id) {
		super(geotype, object_id);
	}

	@Override
	public final GCFUriFileTypeEnum getFileType() {
		return GCFUriFileTypeEnum.gcf;
	}

	/**
	 * Defaults to none, which means no observations are requested and no response parameter is
	 * written.
	 */
	protected ResponseObservationsEnum responseObservations = ResponseObservationsEnum.none;

	public ResponseObservationsEnum responseObservations() {
		return responseObservations;
	}

	public final boolean getObservations() {
		return responseObservations != ResponseObservationsEnum.none;
	}

	/**
	 * Either choice turns observations on; there is no way back to none through this method.
	 */
	public void addObservations(boolean addAxles) {
		responseObservations = addAxles ? ResponseObservationsEnum.all : ResponseObservationsEnum.noaxles;
	}

	/**
	 * Always at least 1 because setDuration ignores values below 2.
	 */
	private int responseDuration = 1;

	private ChannelAggregationEnum ca;

	/**
	 * Returns the number of time periods (as defined by
	 * {@link #getTD()}) to combine. A value of 1 is default and
	 * means that data are returned as successive periods.
	 * 
	 * @return the number of time periods to combine.
	 */
	public int getDuration() {
		return responseDuration;
	}

	/**
	 * Sets the number of time periods (as defined by
	 * {@link #getTD()}) to combine. A value of 1 is the default and
	 * means that data are returned as successive periods.
	 * 
	 * @param value
	 *            the number of periods to return in a single response; values
	 *            of 1 or less are ignored.
	 */
	public final void setDuration(int value) {
		// Values of 1 or less leave the current duration as it is, so a duration can never be
		// reset to 1 once raised.
		if (value > 1) {
			responseDuration = value;
		}
	}

	/**
	 * Defines how counts from multiple channels (or lanes) are aggregated in
	 * the returned data. If no aggregation is requested, counts are
	 * individually returned for each channel for which there is data.
	 * 
	 * @param value the channel aggregation method, or <code>null</code> for none.
	 */
	public final void setChannelAggregation(ChannelAggregationEnum value) {
		ca = value;
	}

	/**
	 * Returns <code>true</code> if there is a channel aggregation method
	 * specified, otherwise <code>false</code>.
	 * 
	 * @return <code>true</code> if there is a channel aggregation method
	 *         specified, otherwise <code>false</code>.
	 */
	public boolean hasChannelAggregation() {
		return ca != null;
	}

	/**
	 * Returns the channel aggregation method in effect.
	 * 
	 * @return the channel aggregation method in effect.
	 */
	public ChannelAggregationEnum getChannelAggregation() {
		return ca;
	}

	/**
	 * Returns the tally period duration. This defines how counts (and other
	 * observations) are aggregated over time.
	 * 
	 * @return the tally duration period.
	 */
	public abstract TallyDurationEnum getTD();

	/**
	 * Set the tally period duration. This defines how counts (and other
	 * observations) are aggregated over time.
	 * 
	 * @param value
	 *            the tally duration period.
	 */
	public abstract void setTD(TallyDurationEnum value);
}
