package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.Map;

public class GCFCountsRecentUri extends GCFCountsBaseUri {
	public GCFCountsRecentUri(GeoType ot, String object_id) {
		super(ot, object_id);
	}
	
	/**
     * Returns the URI path.
     * @return the URI path.
     */
	@Override
    public String toURIPathString() {
		final StringBuilder result = new StringBuilder();
		// The path uses the uppercase object id and ends in "recent", for example
		// "&lt;object&gt;/&lt;ID&gt;/recent".
		result.append(getObjectName()).append('/').append(object_id_upper)
				.append('/').append("recent");
		return result.toString();
	}

	/**
     * Returns the parameters string for the URI.
     * @return the parameters string.
     */
	@Override
	public String getParams() {
		final UriParamStringBuilder params = newUriParamStringBuilder();
		if (responseObservations != ResponseObservationsEnum.none)
			params.push(GCFUriParams.uri_response_vv, responseObservations.toString());
		if (params.length() > 0) {
			return params.toString();
		}
		// Falls back to the parent's parameters only when no observations were requested.
		return super.getParams();
	}
	
	@Override
	protected void doSetParams(Map<String, String> values) {
		final String uri_response_vv = values.get(GCFUriParams.uri_response_vv.getID());
		if (uri_response_vv != null) {
			responseObservations = ResponseObservationsEnum.parse(uri_response_vv);
		}
	}
	
	@Override
	public final boolean getReturnsFilename() {
		return false;
	}
	
	/**
	 * Recent data are always hourly; setTD has no effect.
	 */
	@Override
	public TallyDurationEnum getTD() {
		return TallyDurationEnum.hr;
	}

	@Override
	public void setTD(TallyDurationEnum value) {
		// Do nothing.
	}
}
