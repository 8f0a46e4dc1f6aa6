/*
 * Configures the parent driver with its flag set to true and adds region, route and annual count
 * support. Region and route indexes and their station lists all come from one map page fetched
 * with the CCS group ID: sites are grouped by region or route, and each group is written as a
 * single feature placed at the centroid of its members' coordinates. Station lists filter the same
 * sites by the requested ID, using the same normalisation the index used to make that ID. Annual
 * counts are parsed from a station's calendar page and cached as a file.
 */
package solvedex.gcfuri.drivers.duckwell;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.browser.FixIDFactory;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Drakewell1 extends Drakewell {

	public Drakewell1() {
		super(true);
	}

	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		// Each flag advertises a request type this driver answers, and the terms rename region and
		// regions in what is shown to users.
		result.version= "1.17";
		result.supportedData.stations.index_coverage= true;
		result.supportedData.stations.counts.annual= true;
		result.supportedData.stations.counts.recent= true;
		result.supportedData.stations.counts.month= true;
		result.supportedData.regions.index_geo= true;
		result.supportedData.regions.related.stations= true;
		result.supportedData.routes.index_geo= true;
		result.supportedData.routes.related.stations= true;
		result.supportedData.groups.index_geo= true;
		result.supportedData.groups.related.stations= true;

		//NRA uses "County"
		result.setTerm("region", "County");
		result.setTerm("regions", "Counties");
	}

	@Override
	public void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener,
			GCFUriGetGeoResponse response) throws Exception {
		// Each of the four index methods downloads the map page again; nothing is shared between
		// calls.
		final File saveToFilename= domainDir.getScratchData(getUniqueID()+".html");
		//County and Route info is on the homepage in the dropdown
		final List<DWSite> sites= getMapBasic(pageUrls.getCCS_ID(), saveToFilename);
		if (sites==null)
			return;
		final File result= domainDir.getGeoFile(gcf);
		printGeoJSONRegions(sites, result);
		response.setRawFile(result, false, getCacheID());
	}
	@Override
	public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener,
			GCFUriGetGeoResponse response) throws Exception {
		final File saveToFilename= domainDir.getScratchData(getUniqueID()+".html");
		//County and Route info is on the homepage in the dropdown
		final List<DWSite> sites= getMapBasic(pageUrls.getCCS_ID(), saveToFilename);
		if (sites==null)
			return;
		final File result= domainDir.getGeoFile(gcf);
		printGeoJSONRoutes(sites, result);
		response.setRawFile(result, false, getCacheID());
	}
	

	@Override
	protected void doGetIndex_StationsRelatedToRegion(GCFDomain domain, String regionID, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		final File saveToFilename= domainDir.getScratchData(getUniqueID()+".html");
		//County and Route info is on the homepage in the dropdown
		final List<DWSite> sites= getMapBasic(pageUrls.getCCS_ID(), saveToFilename);
		if (sites==null)
			return;
		ArrayList<DWSite> sitesInRegion= new ArrayList<>();
		// Region names are normalised with FixIDFactory before the case-insensitive compare, the
		// same normalisation printGeoJSONRegions applies, so an ID taken from the region index
		// finds its stations.
		for (DWSite s: sites)
			if (regionID.equalsIgnoreCase(FixIDFactory.create().apply(s.getRegion())))
				sitesInRegion.add(s);
		GCFIndexRelatedUri gcf= new GCFIndexRelatedUri(GeoType.region, regionID, GeoType.station);
		File result= domainDir.getGeoFile(gcf);
		printGeoJSONStations(sitesInRegion, pageUrls.nra_or_gdotparameters, result);
		geo_response.setRawFile(result, false, getCacheID());
	}
	@Override
	protected void doGetIndex_StationsRelatedToRoute(GCFDomain domain, String routeID, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		final File saveToFilename= domainDir.getScratchData(getUniqueID()+".html");
		//County and Route info is on the homepage in the dropdown
		final List<DWSite> sites= getMapBasic(pageUrls.getCCS_ID(), saveToFilename);
		if (sites==null)
			return;
		ArrayList<DWSite> sitesInRoute= new ArrayList<>();
		// The route index upper-cases its IDs, so this case-insensitive compare matches them
		// against the raw route names.
		for (DWSite s: sites)
			if (routeID.equalsIgnoreCase(s.getRoute()))
				sitesInRoute.add(s);
		GCFIndexRelatedUri gcf= new GCFIndexRelatedUri(GeoType.route, routeID, GeoType.station);
		File result= domainDir.getGeoFile(gcf);
		printGeoJSONStations(sitesInRoute, pageUrls.nra_or_gdotparameters, result);
		geo_response.setRawFile(result, false, getCacheID());
	}

	@Override
	protected File doGetCounts_Annual(GCFCountsSelectedPeriodUri gcf, GCFUriGetListener listener) throws Exception {
		// An annual file already on disk is returned without downloading.
		File result= domainDir.getGCF(gcf);
		if (result.exists())
			return result;

		final File saveToFilename= domainDir.getScratchData(getUniqueID()+".html");
		final String url= pageUrls.getCalendarAlt(gcf.object_id);
		final boolean didDownload= simpleWebPageLoader.download(url, saveToFilename, 10);
		if (!didDownload)
			return null;
		// The file is written only when parseAADT returns data.
		RawTrafficData rtd= scraper.parseAADT(saveToFilename);
		if (rtd!=null)
			RawTrafficDataFileTXTEncoder.writeData(result, rtd);
		return result;
	}

		
	private void printGeoJSONRegions(List<DWSite> stations, File toFile) throws Exception {
		// Sites without a region are skipped; the map keys are the normalised region IDs.
		HashMap<String, ArrayList<DWSite>> result= new HashMap<>();
		for (DWSite site: stations) {
			String countyID= site.getRegion();
			if (countyID==null)
				continue;
			countyID= FixIDFactory.create().apply(countyID);
			// Creates the list on a region's first site, so every key holds at least one site.
			ArrayList<DWSite> s= result.get(countyID);
			if (s==null) {
				s= new ArrayList<DWSite>();
				result.put(countyID, s);
			}
			s.add(site);
		}
		printObjects(result, toFile);
	}
	private void printGeoJSONRoutes(List<DWSite> stations, File toFile) throws Exception {
		HashMap<String, ArrayList<DWSite>> result= new HashMap<>();
		for (DWSite site: stations) {
			String routeID= site.getRoute();
			if (routeID==null)
				continue;
			// Upper-casing merges route names that differ only in case into one group.
			routeID= routeID.toUpperCase();	//make sure it matches input
			ArrayList<DWSite> s= result.get(routeID);
			if (s==null) {
				s= new ArrayList<DWSite>();
				result.put(routeID, s);
			}
			s.add(site);
		}
		printObjects(result, toFile);
	}
	/**
	 * Feature order follows HashMap iteration, so it is not the order the sites arrived in.
	 */
	private void printObjects(HashMap<String, ArrayList<DWSite>> result, File toFile) throws Exception {
		GeoJSONPrinter out= new GeoJSONPrinter(toFile);
		try {
			//compute avg coordinate for each
			for (Map.Entry<String, ArrayList<DWSite>> e: result.entrySet()) {
				ArrayList<DWSite> sites= e.getValue();
				ArrayList<LatLongCoordinate> coords= new ArrayList<LatLongCoordinate>();
				for (DWSite s: sites) {
					// Sites whose coordinate is null do not count toward the centroid.
					LatLongCoordinate llc= s.toCoordinate();
					if (llc!=null)
						coords.add(llc);
				}
				LatLongCoordinate centroid= CoordinateObjectComputation.getCentroid(coords);

				// Features carry only an ID and a point, with no properties.
				out.printFeature(e.getKey(), centroid.getLatitude(), centroid.getLongitude(), null);
			}
		} finally {
			out.close();
		}
	}
}
