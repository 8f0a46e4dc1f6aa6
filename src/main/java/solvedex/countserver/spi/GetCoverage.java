package solvedex.countserver.spi;

import solvedex.gcfuri.protocol.CoverageCalendarData;

import java.util.Map;
import java.util.function.Function;

public interface GetCoverage {

    /**
     * fills the coverage calendar for the requested position
     * @param gcfUriRequest
     */
    public boolean get(CoverageCalendarData gcfUriRequest) throws Exception;

    /**
     * Encoder and decoder convert one coverage day to and from a map and should round-trip.
     */
    public Function<Object, Map<String, Object>> getDayEncoder();
    public Function<Map<String, Object>, Object> getDayDecoder();

}
