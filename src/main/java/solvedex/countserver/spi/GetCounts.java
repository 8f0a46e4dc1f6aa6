package solvedex.countserver.spi;

import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.gcfuri.protocol.ResponseObservationsEnum;
import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;

/**
 * CountServer driver for raw traffic data requests.
 * Should be able to serve recent, year, and day data
 */
public interface GetCounts {

    /**
     *
     * @param positionID please note this is a positionID AND NOT a project ID
     */
    public RawTrafficData getRecent(String positionID) throws Exception;

    /**
     * Returns the whole annual series in one object rather than through a callback.
     */
    public RawTrafficData getAnnual(String positionID, TallyDurationEnum tallyDuration, ChannelAggregationEnum channelAggregation) throws Exception;

    /**
     * Year and month data stream into the callback; the boolean return tells the caller whether
     * data was delivered.
     */
    public boolean getYear(String positionID, int year, TallyDurationEnum tallyDuration, ChannelAggregationEnum channelAggregation, RawTrafficDataFileDecoderCallback callback) throws Exception;

    public boolean getMonth(String positionID, int year, int monthID, int dayID, TallyDurationEnum tallyDuration, ResponseObservationsEnum format, RawTrafficDataFileDecoderCallback callback) throws Exception;

    /**
     * Day data is returned directly, shaped by the hours, tally duration and response format
     * given.
     */
    public RawTrafficData getDay(String positionID, int year, int monthID, int dayID, int hours, TallyDurationEnum tallyDuration, ResponseObservationsEnum format) throws Exception;
}
