/*
 * Orders GeoJSON features by a string ID read from each feature, so a geo response's features can
 * be sorted with this Comparator.
 */
package solvedex.gcfuri.browser.pagewriters;

import com.vaultagemedia.io.json.GeoJSONFeature;

import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;

import java.util.Comparator;

public class FeatureSorter implements Comparator<GeoJSONFeature>
{
	public GCFUriGetGeoResponse response;
	
	protected FeatureSorter(final GCFUriGetGeoResponse r)
	{	response = r;
	}
	
	/**
	 * A configured station ID field wins even when the feature lacks that property. Otherwise the
	 * feature ID is used, then the "station_id" property.
	 */
	protected String getID_kludge(GeoJSONFeature feature)
	{
		final String tryField = response.getStationIDField();
		if (tryField != null)
			return feature.properties.getString(tryField);
		final String object_id = feature.getID_AsString();
		if (object_id != null)
			return object_id;
		return feature.properties.getString("station_id");
	}

	@Override
	public int compare(GeoJSONFeature o1, GeoJSONFeature o2)
	{
		String o1s = getID_kludge(o1);
		String o2s = getID_kludge(o2);
		// Null IDs compare as empty strings, so those features sort first.
		if (o1s == null)
			o1s = "";
		if (o2s == null)
			o2s = "";
		return o1s.compareTo(o2s);
	}

}
