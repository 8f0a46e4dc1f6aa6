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
     * Surveys are addressed by survey ID, not position ID.
     */
    public RawTrafficDataFilename getFilename(String surveyID) throws Exception;

    public RawTrafficData getSurvey(String surveyID,
                                    ResponseObservationsEnum responseObservations,
                                    TallyDurationEnum responseTallyDuration)
            throws Exception;

}
