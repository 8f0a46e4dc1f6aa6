package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.Map;

/**
 * For surveys, the station or segment named in the URI is the survey point.
 * 
 */
public class GCFCountsSurveyUri extends GCFCountsBaseUri {
	
	/**
	 * The preferred filename for the returned data.
	 */
	public String preferredFilename;
	
	public GCFCountsSurveyUri(GeoType geotype, String surveyID) {
		super(geotype, surveyID);
	}

	/**
	 * Returns the parameterized survey ID for which data are being requested.
	 * @return the survey ID.
	 */
	public final String getSurveyID() {
		return object_id;
	}
	
	/**
     * Returns the URI path.
     * @return the URI path.
     */
	@Override
    public String toURIPathString() {
		// The path is "&lt;object&gt;/survey/&lt;surveyID&gt;" and uses the id as given, not the
		// uppercase one.
		final StringBuilder result = new StringBuilder(getObjectName());
		result.append('/');
		result.append("survey");
		result.append('/');
		result.append(getSurveyID());
		return result.toString();
	}

	/**
     * Returns the parameters string for the URI.
     * @return the parameters string.
     */
	@Override
	public String getParams() {
		final UriParamStringBuilder params = newUriParamStringBuilder();
		if (responseObservations != ResponseObservationsEnum.none) {
			params.push(GCFUriParams.uri_response_vv, responseObservations.toString());
		}
		// The TD is written whenever it is set, so params are never empty and the parent fallback
		// is not reached while responseTD is set.
		if (responseTD != null) {
			params.push(GCFUriParams.uri_response_td, responseTD.toString());
		}
		if (params.length() > 0) {
			return params.toString();
		}
		return super.getParams();
	}
	
	@Override
	protected void doSetParams(Map<String, String> values) {
		final String uri_response_vv = values.get(GCFUriParams.uri_response_vv.getID());
		if (uri_response_vv != null) {
			responseObservations = ResponseObservationsEnum.parse(uri_response_vv);
		}

		final String uri_response_td = values.get(GCFUriParams.uri_response_td.getID());
		if (uri_response_td != null) {
			// Unlike the selected-period URI, valueOf throws on an unknown name and the exception
			// is passed on to the caller.
			responseTD = TallyDurationEnum.valueOf(uri_response_td);
		}
	}
	
	@Override
	public final boolean getReturnsFilename() {
		return true;
	}
	
	/**
	 * Defaults to hourly; setTD can replace it with any value, including null.
	 */
	protected TallyDurationEnum responseTD = TallyDurationEnum.hr;
 	
	@Override
	public TallyDurationEnum getTD() {
		return responseTD;
	}

	@Override
	public void setTD(TallyDurationEnum value) {
		responseTD = value;
	}
}
