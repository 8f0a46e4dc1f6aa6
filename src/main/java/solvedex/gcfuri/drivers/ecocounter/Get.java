/*
 * Driver for the Eco-counter source that advertises only a station geo index and monthly station
 * counts. A station index request rebuilds an EcoCounterCache over the domain directory and
 * answers with its stations file. The nested classes build request parameter sets for a counter
 * list and for counter data.
 */
package solvedex.gcfuri.drivers.ecocounter;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;

import java.util.Properties;

public class Get extends NonGCFUriFileServerDriver
{
	boolean deleteCache = true;

	private final String PS_HOME_S = "https://data.eco-counter.com";

	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception
	{
		result.operator = "Eco-counter";

		result.supportedData.stations.index_geo = true;
		result.supportedData.stations.counts.month = true;
	}

	@Override
	public void doGetIndex_GeoPrimaryGroup(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception
	{
	}

	@Override
	public void doGetIndex_GeoPrimaryStation(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception
	{
		EcoCounterCache cache = new EcoCounterCache(domainDir);
		cache.rebuildIndex(listener);
		// rebuildIndex runs first so the stations file reflects the cache just rebuilt; false is
		// the same flag the gctraffic driver passes for a freshly downloaded file.
		response.setRawFile(cache.getStationsFile(), false, getCacheID());
	}

	static class ParcPublic_GetCounterList
	{
		int idOrganisme = 4586;

		public Properties toParams()
		{
			Properties result = new Properties();
			result.setProperty("id", Integer.toString(idOrganisme));
			return result;
		}

	}

	static class ParcPublic_CounterData
	{
		int idOrganisme = 4586;
		long idPdc = 100130795;

		final int[] fin = new int[3];
		final int[] debut = new int[3];

		int interval = 4;

		String pratiques = "101130795;102130795";

		/**
		 * Pads values below 10 with a leading zero, so 5 becomes "05" and 2013 stays "2013".
		 */
		private String to2DigitYear(int value)
		{
			return value > 9 ? Integer.toString(value) : ("0" + value);
		}

		public Properties toParams()
		{
			Properties result = new Properties();
			result.setProperty("idOrganisme", Integer.toString(idOrganisme));
			result.setProperty("idPdc", Long.toString(idPdc));
			// With fin holding 1, 1 and 2013 in that order the value is "01/01/2013", the same
			// shape as EcoCounterStation.debut.
			result.setProperty("fin", to2DigitYear(fin[0]) + "/" + to2DigitYear(fin[1]) + "/" + to2DigitYear(fin[2]));
			result.setProperty("debut", to2DigitYear(debut[0]) + "/" + to2DigitYear(debut[1]) + "/" + to2DigitYear(debut[2]));
			result.setProperty("interval", Integer.toString(interval));
			result.setProperty("pratiques", pratiques);
			return result;
		}
	}
}
