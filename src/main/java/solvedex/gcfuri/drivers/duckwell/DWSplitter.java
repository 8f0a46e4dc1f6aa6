/*
 * Turns a saved sites JSON file into a GeoJSON feature collection, with one point feature per
 * site, for the StationSplitterAndCaching base. parseAllStations reads the file's "data" map,
 * hands each value to parse, and reports progress to the listener as the fraction of keys done.
 * parse copies the identifiers, the enabled flag and selected "parameters" fields into feature
 * properties. convertAADT walks the "_meta" params entries beside the "data" rows and returns a
 * new RawTrafficData.
 */
package solvedex.gcfuri.drivers.duckwell;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.JSONUtils;
import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DWSplitter extends StationSplitterAndCaching {
	private final File saveToSites;

	protected DWSplitter(GCFDomainCache d) {
		// saveToSites stays null here, while clearFiles and parseAllStations dereference it, so
		// those calls need an instance built with a file.
		this(d,null,null);
	}
	public DWSplitter(GCFDomainCache d, File saveToSites, File saveToAADT) {
		super(d);
		this.saveToSites = saveToSites;
	}

	@Override
	public void clearFiles() {
		saveToSites.delete();
	}

	@Override
	protected GeoJSONFeatureCollection parseAllStations(int levelID, GCFUriGetListener listener) throws Exception {
		// The whole parse is reported as a single stage, numbered 1.
		listener.onStart(1);
		final GeoJSONFeatureCollection result = new GeoJSONFeatureCollection();

		final Map data = (Map)JSONUtils.fileToJSONObj(saveToSites).get("data");
		final Set<?> keys = data.keySet();
		// num is a double so that ++count/num divides in floating point: with 4 keys, progress
		// runs 0.25, 0.5, 0.75, 1.0.
		final double num = keys.size();
		int count =0;
		for ( Object key : keys ) {
			final GeoJSONFeature f = parse(new JSONObjectFacade((Map)data.get(key)));
			result.features.add(f);
			listener.onProgress(1, ++count/num);
		}

		// This reports completion even when the map is empty and the loop never runs.
		listener.onProgress(1, 1.0);
		return result;
	}
	private GeoJSONFeature parse(final JSONObjectFacade site) {
		final GeoJSONFeature result = new GeoJSONFeature();
		// The site's name becomes the feature id, and its own id is kept under dwid.
		result.id = site.getString("name");
		result.setProperty("node", site.getString("node"));
		result.setProperty("description", site.getString("description"));
		
		result.setProperty("dwid", site.getString("id"));
		// enabled is the negation of isDisabled, stored as the string "true" or "false".
		result.setProperty("enabled", Boolean.toString(!site.getBoolean("isDisabled")));
		// parameters is read without a null check, so each site needs a parameters object.
		final JSONObjectFacade parameters = site.getObject("parameters");
		result.setProperty(GeoType.city.name(), parameters.getString("city"));

		result.setProperty(GeoType.region.name(), parameters.getString("county"));
		result.setProperty(GeoType.segment.name(), parameters.getString("lrssection"));
		result.setProperty(GeoType.route.name(), parameters.getString("routenumber"));
		result.setProperty("directionality", parameters.getString("directionality"));
		result.setProperty("rfc", parameters.getString("fc"));

		final JSONObjectFacade location = site.getObject("location");
		if ( location != null ) {
			result.geometry = new GeoJSONParser.Point(location.getDouble("lat"), location.getDouble("lng"));
		} else {
			// A site without a location gets a point at 0,0 rather than no geometry.
			result.geometry = new GeoJSONParser.Point(0.0,0.0);
		}
		return result;
	}

	public RawTrafficData convertAADT(final String json) throws Exception {
		// expects an object with a "data" array of rows and a "_meta" object holding a "params" array
		final Map obj = JSONUtils.stringToJSONObj(json);
		final JSONArrayFacade data = new JSONArrayFacade((List)obj.get("data"));
		final Map _meta = (Map) obj.get("_meta");
		final JSONArrayFacade _meta_params = new JSONArrayFacade((List)_meta.get("params"));
		// Rows in data are paired with params entries by index, so data needs at least as many
		// rows as params has entries.
		for ( int i=0; i<_meta_params.size(); i++ ) {
			final JSONArrayFacade data_rec = data.getArray(i);
			final JSONObjectFacade _meta_params_rec = _meta_params.getObject(i);

			final JSONObjectFacade args = _meta_params_rec.getObject("args");
			final boolean isSignedOff = _meta_params_rec.getBoolean("isSignedOff");
			final String dataType = _meta_params_rec.getString("dataType");
		}
		final RawTrafficData result = new RawTrafficData();
		return result;
	}

	class DWAnnualStatsRec {
		boolean isSignedOff = true;
		int ReportingYear = 2016;
		int VehicleType = 513;	// not sure what this means
		String siteId = "52858AB6-712B-4C83-898F-C0C9AFCA940E";
		double value = 0.13;
	}
}
