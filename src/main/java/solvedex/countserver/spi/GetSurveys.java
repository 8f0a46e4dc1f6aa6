package solvedex.countserver.spi;

import solvedex.gcfuri.protocol.ResponseObservationsEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

/**
 * CountServer driver for raw traffic data requests.
 */
public interface GetSurveys {

    /**
     * Surveys are addressed by fragment ID, not position ID.
     */
    public RawTrafficDataFilename getFilename(String fragmentId) throws Exception;

    public RawTrafficData getSurvey(String fragmentId,
                                    ResponseObservationsEnum responseObservations,
                                    TallyDurationEnum responseTallyDuration)
            throws Exception;

}
