/*
 * Base for the index URIs; it adds a TimedFilename whose date, when set, is written as the
 * uri_date query parameter after the key and properties parameters. Reading parameters back does
 * nothing here, because the parser fills time itself before calling setParams.
 */
package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.TimedFilename;

import java.util.Map;

// gcf://_domain_/index
// gcf://_domain_/index/GEOTYPE
// gcf://_domain_/index/GEOTYPE/geo_object_id
// gcf://_domain_/index/GEOTYPE/geo_object_id/related_object_type
public abstract class GCFIndexUri extends GCFUri {

	public GCFIndexUri(GeoType geo_object_type, String geo_object_id) {
		super(geo_object_type, geo_object_id);
	}
	
	public final TimedFilename time = new TimedFilename();
	
	@Override
	public final boolean getReturnsFilename() { return false; }
	
	@Override
	public final String getParams() {
		// With no key, properties or date the builder stays empty and the null from GCFUri is
		// returned, so no "?" is written.
		UriParamStringBuilder params = newUriParamStringBuilder();
		if (!time.isTimeless())
			params.push(GCFUriParams.uri_date, time.toISODate());
		if (params.length() > 0) return params.toString();
		return super.getParams();
	}
	
	@Override
	protected void doSetParams(Map<String, String> params) {
		
	}
	
}
