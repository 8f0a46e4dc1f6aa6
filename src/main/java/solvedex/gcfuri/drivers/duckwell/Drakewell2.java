/*
 * Serves traffic data for one remote data server by building local index files once and then
 * answering each request from files or from a per-station query. On initialisation it downloads a
 * site list and an AADT file into scratch storage and splits them into index data with DWSplitter.
 * Geo index requests return files that domainDir maps to the request. Station-relation requests
 * look up files through a DWSplitter built on the same directory. Annual counts map the station
 * name to a site id through the saved site list, post a JSON query, and cache the converted result
 * as a GCF file.
 */
package solvedex.gcfuri.drivers.duckwell;

import solvedex.JSONUtils;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;
import java.util.List;
import java.util.Map;

public class Drakewell2 extends Drakewell {

	public Drakewell2() {
		super(false);
	}

	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		result.version = "1.17";
		
		// These flags advertise what callers may request: station coverage and three count
		// periods, plus a geo index and related stations for regions, cities, routes and groups.
		result.supportedData.stations.index_coverage = true;
		result.supportedData.stations.counts.annual = true;
		result.supportedData.stations.counts.recent = true;
		result.supportedData.stations.counts.month = true;
		
		result.supportedData.regions.index_geo = true;
		result.supportedData.regions.related.stations = true;
		
		result.supportedData.cities.index_geo = true;
		result.supportedData.cities.related.stations = true;

		result.supportedData.routes.index_geo = true;
		result.supportedData.routes.related.stations = true;

		result.supportedData.groups.index_geo = true;
		result.supportedData.groups.related.stations = true;

		// Renames the generic region terms for display, so regions are shown as counties.
		result.setTerm("region", "County");
		result.setTerm("regions", "Counties");
	}

	@Override
	protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception {
		// Parent initialisation runs before the downloads below, which use the inherited domainDir
		// and simpleWebPageLoader.
		super.onInit(config, listener);
		
		// sites.json is kept after indexing because doGetCounts_Annual reads it again to map
		// station names to site ids.
		File saveToSites=domainDir.getScratchData("sites.json");
		File saveToAADT =domainDir.getScratchData("aadt.json");
		
		if(!saveToSites.exists()){
			// Indexing runs only when sites.json is missing, so a failed download or split must
			// delete both downloads or later starts would skip indexing for good.
			try{
			//build sites json, and come back to it
			simpleWebPageLoader.download(
				"https://gdottrafficdata.drakewell.com/dataserver/public/gdot/sites",
				saveToSites);
		
			// The AADT file is fetched second; if this or the split fails, the catch also removes
			// sites.json, so the next start retries both downloads.
			simpleWebPageLoader.download(
				"https://gdottrafficdata.drakewell.com/dataserver/public/gdot/aadt",
				saveToAADT);
			
			//split the site file out
			DWSplitter splitter=new DWSplitter(domainDir, saveToSites, saveToAADT);		
				// Splits the two downloads into the domain's index data, reporting progress
				// through the listener.
				splitter.rebuildIndex(listener);
			}catch(Exception ex){
				//only delete the sites if they've not been indexed
				saveToSites.delete();
				saveToAADT.delete();
				
				// Rethrows so initialisation fails visibly instead of continuing without an index.
				throw ex;
			}
		}
		
	}
	
	@Override
	public void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
		// Returns the stored file unchanged, with no per-request processing; cities and routes
		// follow the same pattern.
		File result=domainDir.getGeoFile(gcf);
		response.setRawFile(result, true, getCacheID());
	}

	@Override
	public void doGetIndex_GeoPrimaryCity(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
		File result=domainDir.getGeoFile(gcf);
		response.setRawFile(result, true, getCacheID());
	}

	@Override
	public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
		File result=domainDir.getGeoFile(gcf);
		response.setRawFile(result, true, getCacheID());
	}

	@Override
	protected void doGetIndex_StationsRelatedToRegion(GCFDomain domain, String regionID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		// A splitter built from the directory alone downloads nothing; it only looks up the file
		// for this region id.
		DWSplitter splitter=new DWSplitter(domainDir);
		geo_response.setRawFile(splitter.getStationsForRegion(regionID), true, getCacheID());
	}

	@Override
	protected void doGetIndex_StationsRelatedToCity(GCFDomain domain, String cityID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		DWSplitter splitter=new DWSplitter(domainDir);
		geo_response.setRawFile(splitter.getStationsForCity(cityID), true, getCacheID());
	}

	@Override
	protected void doGetIndex_StationsRelatedToRoute(GCFDomain domain, String routeID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		DWSplitter splitter=new DWSplitter(domainDir);
		geo_response.setRawFile(splitter.getStationsForRoute(routeID), true, getCacheID());
	}
	
	@Override
	protected File doGetCounts_Annual(GCFCountsSelectedPeriodUri gcf, GCFUriGetListener listener) throws Exception {
		// A GCF file already on disk for this request is returned without any network call.
		File result=domainDir.getGCF(gcf);
		if(result.exists()) return result;
		
		// The request names the Drakewell site id that the sites file gives for the station's name.
		String site=null;
		// Each record in the "data" map whose "name" equals the object id, ignoring case, supplies
		// the site id; if several match, the last one seen wins.
		final Map sites=(Map)JSONUtils.fileToJSONObj(domainDir.getScratchData("sites.json")).get("data");
		for(Object rec : sites.values()) if(gcf.object_id.equalsIgnoreCase((String)((Map)rec).get("name"))) site=(String)((Map)rec).get("id");
		// An unknown station name yields null, and no request is sent.
		if(site==null) return null;
		String endPoint="https://gdottrafficdata.drakewell.com/dataserver/derivedData/site";
		// The payload is built by string concatenation with the site id inserted; it asks for the
		// latest year, a fixed list of reporting years and a fixed set of derived data types.
		String payload="{\"array\":true, \"site\":\""+site+"\", \"latestYear\":true, \"isSignedOff\":false, \"ReportingYear\":[2016,2015,2014,2013,2012,2011,2010,2009,2008], \"derivedDataTypes\":[\"StatType\", \"AADT\", {\"dataType\":\"AADTByVehicleType\",\"VehicleType\":257}, {\"dataType\":\"AADTByVehicleType\",\"VehicleType\":513}, {\"dataType\":\"PctPeakByVehicleType\",\"VehicleType\":257}, {\"dataType\":\"PctPeakByVehicleType\",\"VehicleType\":513}, \"KFactor\", \"DFactor\", \"FutureAADT\"]}";
		
		//Get the Duckwell JSON
		List<String> lines=simpleWebPageLoader.postJSON(endPoint, payload, 10, 5);
		// An empty response yields null and writes no file.
		if(lines.size()==0) return null;
		
		DWSplitter splitter=new DWSplitter(domainDir);
		// Only the first line is converted, because the response body arrives on one line.
		RawTrafficData rtd=splitter.convertAADT(lines.get(0)); //yes... the data comes in as a one-liner
		
		if(rtd!=null) RawTrafficDataFileTXTEncoder.writeData(result, rtd);
		
		return result;
	}
	
}
