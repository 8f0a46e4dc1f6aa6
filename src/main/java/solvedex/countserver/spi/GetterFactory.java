/*
 * Creates the drivers of the count server. init receives the project ID, controller and data
 * directory, and validateSecurity rejects a request by throwing SecurityException. The factory
 * builds getters for domain info, surveys, counts, coverage and geo indexes, each chosen by geo
 * type and, for counts and coverage, by position ID.
 */
package solvedex.countserver.spi;

import solvedex.gcfuri.protocol.GCFUri;
import solvedex.traffic.formats.GeoType;

public interface GetterFactory {

    public void init(String projectID, CSController driverController, String dataDir) throws Exception;

    public void validateSecurity(GCFUri uri, String userpass) throws SecurityException;

    public GetDomainInfo newGetDomainInfo() throws Exception;

    public GetSurveys newGetSurveys(GeoType geoType) throws Exception;


    // == GET event drivers ==
    public GetCounts newGetCounts(GeoType geoType, String positionID) throws Exception;

    public GetCoverage newGetCoverage(GeoType geoType, String positionID) throws Exception;


    // == GET index drivers ==
    public GetIndexGeo newGetIndexGeo(GeoType geoType) throws Exception;

    public GetIndexRelatedGeo newGetIndexRelatedGeo(GeoType geoType, GeoType relatedGeoType) throws Exception;

}
