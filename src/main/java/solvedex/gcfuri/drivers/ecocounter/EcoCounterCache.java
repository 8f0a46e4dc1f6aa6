/*
 * Turns a cached counter list into a GeoJSON station collection. The constructor resolves
 * GetCounterList.json in the domain's scratch data, and clearFiles deletes that same file.
 * parseAllStations reads the file as a JSON array, maps each object to an EcoCounterStation and
 * appends that station's feature. getStationsFile returns the domain cache's geo file for the
 * all-stations index.
 */
package solvedex.gcfuri.drivers.ecocounter;

import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.JSONUtils;
import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.traffic.formats.GeoType;

import java.io.File;
import java.util.List;
import java.util.Map;

public class EcoCounterCache extends StationSplitterAndCaching
{
	File GetCounterList;

	public EcoCounterCache(GCFDomainCache d)
	{
		super(d);
		GetCounterList = d.getScratchData("GetCounterList.json");
	}

	@Override
	protected void clearFiles()
	{
		GetCounterList.delete();
	}

	public File getStationsFile() throws Exception
	{
		return domainCache.getGeoFile(new GCFIndexAllOfTypeUri(GeoType.station));
	}

	@Override
	protected GeoJSONFeatureCollection parseAllStations(int levelID, GCFUriGetListener listener) throws Exception
	{
		GeoJSONFeatureCollection result = new GeoJSONFeatureCollection();

		// Each array element is cast to Map, so an element that is not a JSON object fails with
		// ClassCastException.
		List jsonArr = JSONUtils.fileToJSONArr(GetCounterList);
		for (int i = 0; i < jsonArr.size(); i++)
		{
			EcoCounterStation counter = toCounterStation((Map) jsonArr.get(i));
			result.features.add(counter.toFeature());
		}
		return result;
	}

	private EcoCounterStation toCounterStation(Map json)
	{
		EcoCounterStation result = new EcoCounterStation();
		// toString lets the number arrive as either a JSON number or a string; a missing key
		// throws NullPointerException.
		result.formule_site = Integer.parseInt(json.get("formule_site").toString());
		result.pays = (String) json.get("pays");
		result.idPdc = (String) json.get("idPdc");
		result.latlng[0] = Double.parseDouble(json.get("lat").toString());
		result.latlng[1] = Double.parseDouble(json.get("lon").toString());
		result.nom = (String) json.get("nom");
		return result;
	}
}
