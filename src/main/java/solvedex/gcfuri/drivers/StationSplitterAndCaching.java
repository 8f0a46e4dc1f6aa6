/*
 * Builds a registry of stations and serves cached files from it. rebuildIndex has the subclass
 * parse every station into GeoJSON features, turns each feature into a FileIndexRec, and writes
 * the registry through a temporary file. It then prints GeoJSON index files listing all routes,
 * regions, groups and cities. The remaining lookups open that registry on each call to create
 * coverage files and related-station files under the domain cache; a file that already exists is
 * returned untouched. Every ID-based lookup except getAADTHistory first normalizes its ID with
 * FixIDFactory, so cache paths and registry keys use the same form.
 */
package solvedex.gcfuri.drivers;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.gcfuri.browser.FixIDFactory;
import solvedex.gcfuri.get.DoNothingListener;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.CoverageCalendarData;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.gcfuri.protocol.StationCoverageCalendarData;
import solvedex.gcfuri.protocol.StationCoverageDataEncoder;
import solvedex.gctraffic.fileindex.FileIndexRec;
import solvedex.gctraffic.fileindex.FileIndexRegistry;
import solvedex.gctraffic.fileindex.FileIndexRegistryWriter;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a list of stations and their metadata into sets of stations by type, where types are Region, URBANAREA, route, station, and group. Cached.
 */
public abstract class StationSplitterAndCaching
{
	public boolean wasCached;
	/**
	 * Maps protocol URIs to files in the cache; subclasses share it through this protected field.
	 */
	protected final GCFDomainCache domainCache;
	/**
	 * Registry file under the cache's "split" scratch area; rebuildIndex replaces it and every
	 * registry lookup reopens it.
	 */
	private final File REGISTRY;
	public boolean isComplete()
	{
		// The registry counts as complete only if it exists and is larger than 400 bytes; a file
		// of 400 bytes or fewer counts as incomplete.
		return REGISTRY.exists() && REGISTRY.length() > 400;
	}
	public final String getCacheID()
	{ return domainCache.getID(); }

	public StationSplitterAndCaching(GCFDomainCache cache)
	{
		REGISTRY = new File(cache.getScratchData("split"), "registry.dat");
		domainCache = cache;
	}
	/**
	 * Opens a new FileIndexRegistry on each call and returns the centroid of the station's records
	 * in the order toLatLngHeight gives.
	 */
	public double[] getStationCoordinates(String stationID)
		throws Exception
	{
		stationID = FixIDFactory.create().apply(stationID);
		FileIndexRegistry reg = new FileIndexRegistry(REGISTRY);
		return reg.getStation(stationID).getCentroid().toLatLngHeight();
	}
	/**
	 * Always returns the cache path, whether or not the file exists; the file is built only when
	 * it is missing and createIfNotExist is true, so an existing coverage file is not refreshed
	 * after rebuildIndex.
	 */
	public File getStationCoverageFile(String stationID, boolean createIfNotExist)
		throws Exception
	{
		stationID = FixIDFactory.create().apply(stationID);
		File result = domainCache.getCoverageFile(new GCFIndexCoverageUri(GeoType.station, stationID));
		if(!result.exists() && createIfNotExist)
		{
			printStationCoverageFile(stationID, result);
		}
		return result;
	}
	/**
	 * Fills a calendar from the station's registry records and encodes it to result; only records
	 * whose station ID matches case-insensitively count.
	 */
	private void printStationCoverageFile(String stationID, File result)
		throws Exception
	{
		// The encoder writes into result, so its parent directories must exist first.
		result.getParentFile().mkdirs();
		FileIndexRegistry reg = new FileIndexRegistry(REGISTRY);
		FileIndexRegistry.FileIndexRecList recs = reg.getStation(stationID);
		StationCoverageCalendarData data = new StationCoverageCalendarData(stationID);
		int filesFromStation = 0;
		for(FileIndexRec rec : recs)
		if(rec.getStationID().equalsIgnoreCase(stationID))
		{
			// Labels and point position come only from the first matching record.
			if(filesFromStation==0){ setLabels(rec, data); }
			filesFromStation++;
			// A dated record goes to its year's month slot, with month 1 at index 0; for example
			// year 2019 month 3 lands in getOrCreate(2019).months[2]. A dated record without a
			// survey ID is skipped, and one missing a year or month becomes the annual count file.
			if(rec.getYear()>0 && rec.getMonth() >0)
			{
				if(rec.SL_surveyid() != null)
					data.getOrCreate(rec.getYear()).months[rec.getMonth()-1].addSurveyFile(rec.file, rec.SL_surveyid() );
			}
			else
			{
				data.annual.setCountFile(rec.file);
			}
		}
		StationCoverageDataEncoder e = new StationCoverageDataEncoder();
		e.printStationCoverage(data, result);
	}
	public File getRouteCoverageFile(String routeID, boolean createIfNotExist)
		throws Exception
	{
		routeID = FixIDFactory.create().apply(routeID);
		File result = domainCache.getCoverageFile(new GCFIndexCoverageUri(GeoType.route, routeID));
		if(!result.exists() && createIfNotExist)
		{
			printRouteCoverageFile(routeID, result);
		}
		return result;
	}
	/**
	 * Writes a route calendar with no entries, only a point at the route centroid when one can be
	 * found.
	 */
	private void printRouteCoverageFile(String routeID, File result)
		throws Exception
	{
		FileIndexRegistry reg = new FileIndexRegistry(REGISTRY);
		LatLongCoordinate coord = null;
		// Any exception from the lookup, such as an unknown route ID, is swallowed, and the file
		// is then written without a shape.
		try{ coord = reg.indexRoutes().get(routeID).getCentroid(); } 
		catch(Exception e){}
		result.getParentFile().mkdirs();
		CoverageCalendarData data = new CoverageCalendarData(GeoType.route.name(), routeID);
		if(coord != null) data.shape.setAsPoint(coord.toLatLngHeight());
		StationCoverageDataEncoder e = new StationCoverageDataEncoder();
		e.printStationCoverage(data, result);
	}
	public File getRegionCoverageFile(String regionID, boolean createIfNotExist)
		throws Exception
	{
		regionID = FixIDFactory.create().apply(regionID);
		File result = domainCache.getCoverageFile(new GCFIndexCoverageUri(GeoType.region, regionID));
		if(!result.exists() && createIfNotExist)
		{
			printRegionCoverageFile(regionID, result);
		}
		return result;
	}
	/**
	 * Same as the route case, but it takes the centroid from the region index.
	 */
	private void printRegionCoverageFile(String regionID, File result)
		throws Exception
	{
		FileIndexRegistry reg = new FileIndexRegistry(REGISTRY);
		LatLongCoordinate coord = null;
		try{ coord = reg.indexRegions().get(regionID).getCentroid(); } catch(Exception e){}
		result.getParentFile().mkdirs();
		CoverageCalendarData data = new CoverageCalendarData(GeoType.region.name(), regionID);
		if(coord != null) data.shape.setAsPoint(coord.toLatLngHeight());
		StationCoverageDataEncoder e = new StationCoverageDataEncoder();
		e.printStationCoverage(data, result);
	}
	public File getCityCoverageFile(String cityID, boolean createIfNotExist)
		throws Exception
	{
		cityID = FixIDFactory.create().apply(cityID);
		File result = domainCache.getCoverageFile(new GCFIndexCoverageUri(GeoType.city, cityID));
		if(!result.exists() && createIfNotExist)
		{
			printCityCoverageFile(cityID, result);
		}
		return result;
	}
	/**
	 * Same as the route case, but it takes the centroid from the city index.
	 */
	private void printCityCoverageFile(String cityID, File result)
		throws Exception
	{
		FileIndexRegistry reg = new FileIndexRegistry(REGISTRY);
		LatLongCoordinate coord = null;
		try{ coord = reg.indexCities().get(cityID).getCentroid(); } 
		catch(Exception e){}
		result.getParentFile().mkdirs();
		CoverageCalendarData data = new CoverageCalendarData(GeoType.city.name(), cityID);
		if(coord != null) data.shape.setAsPoint(coord.toLatLngHeight());
		StationCoverageDataEncoder e = new StationCoverageDataEncoder();
		e.printStationCoverage(data, result);
	}
	public File getGroupCoverageFile(String groupID, boolean createIfNotExist)
		throws Exception
	{
		groupID = FixIDFactory.create().apply(groupID);
		File result = domainCache.getCoverageFile(new GCFIndexCoverageUri(GeoType.group, groupID));
		if(!result.exists() && createIfNotExist)
		{
			printGroupCoverageFile(groupID, result);
		}
		return result;
	}
	/**
	 * Group coverage files hold only the type and ID, with no shape and no calendar entries.
	 */
	private void printGroupCoverageFile(String groupID, File result)
		throws Exception
	{
		result.getParentFile().mkdirs();
		CoverageCalendarData data = new CoverageCalendarData(GeoType.group.name(), groupID);
		StationCoverageDataEncoder e = new StationCoverageDataEncoder();
		e.printStationCoverage(data, result);
	}
	/**
	 * Copies the record's location labels, narrative, point and device, direction and measurement
	 * types into the calendar header.
	 */
	private void setLabels(FileIndexRec src, StationCoverageCalendarData dest)
	{
		dest.region = src.SL_regionname();
		dest.city = src.SL_urbanareaname();
		dest.group = src.SL_groupname();
		dest.route = src.SL_pathid();
		dest.segment = src.SL_pathlrs();
		dest.setNarrative(src.narrative, src.narrativemarkup);
		dest.shape.setAsPoint(src.SG_latitude(), src.SG_longitude());
		dest.devtype = src.devtype();
		dest.dirntype = src.dirntype();
		dest.meastype = src.meastype();
	}
	/**
	 * Creates the station list for one region, city, route or group once and reuses it afterwards.
	 * Only these four types select an index. If the index has no entry for ID, printAll writes
	 * nothing, so the returned file does not exist and a later call tries again.
	 */
	private File getOrCreateStationsForObjectType(GeoType typeID, String ID, boolean printWithNoCoordinate)
		throws Exception
	{
		ID = FixIDFactory.create().apply(ID);
		File result = domainCache.getGeoFile(new GCFIndexRelatedUri(typeID, ID, GeoType.station));
		if(!result.exists())
		{
			FileIndexRegistry reg = new FileIndexRegistry(REGISTRY);
			Map<String,FileIndexRegistry.FileIndexRecList> stations = null;
			switch(typeID)
			{
			case region: stations = reg.indexRegions(); break;
			case city: stations = reg.indexCities(); break;
			case route: stations = reg.indexRoutes(); break;
			case group : stations = reg.indexGroups(); break;
			}
			printAll(stations.get(ID), printWithNoCoordinate, result);
		}
		return result;
	}
	/**
	 * All four station-list getters pass true, so they also include stations that have no
	 * coordinate.
	 */
	public File getStationsForRegion(String regionID)
		throws Exception
	{ return getOrCreateStationsForObjectType(GeoType.region, regionID, true); }
	public File getStationsForCity(String cityID)
		throws Exception
	{ return getOrCreateStationsForObjectType(GeoType.city, cityID, true); }
	public File getStationsForRoute(String routeID)
		throws Exception
	{ return getOrCreateStationsForObjectType(GeoType.route, routeID, true); }
	public File getStationsForGroup(String groupID)
		throws Exception
	{ return getOrCreateStationsForObjectType(GeoType.group, groupID, true); }
	/**
	 * Prints one feature per route in the region, placed at the route's centroid; like the station
	 * lists, it is created only when the file is missing.
	 */
	public File getRoutesForRegion(String regionID, boolean printWithNoCoordinate)
		throws Exception
	{
		regionID = FixIDFactory.create().apply(regionID);
		File result = domainCache.getGeoFile(new GCFIndexRelatedUri(GeoType.region, regionID, GeoType.route));
		if(!result.exists())
		{
			FileIndexRegistry reg = new FileIndexRegistry(REGISTRY);
			Map<String,FileIndexRegistry.FileIndexRecList> stations = reg.indexRoutesInRegion(regionID);
			printAll(stations, printWithNoCoordinate, result);
		}
		return result;
	}
	/**
	 * Returns a file containing all regions
	 * @return
	 * @throws Exception
	 */
	public File getRegionsFile()
		throws Exception
	{ return domainCache.getGeoFile(new GCFIndexAllOfTypeUri(GeoType.region)); }
	/**
	 * Returns a file containing all cities
	 * @return
	 * @throws Exception
	 */
	public File getCitiesFile()
		throws Exception
	{ return domainCache.getGeoFile(new GCFIndexAllOfTypeUri(GeoType.city)); }
	/**
	 * Returns a file containing all routes
	 * @return
	 * @throws Exception
	 */
	public File getRoutesFile()
		throws Exception
	{ return domainCache.getGeoFile(new GCFIndexAllOfTypeUri(GeoType.route)); }
	/**
	 * Returns a file containing all groups 
	 * @return
	 * @throws Exception
	 */
	public File getGroupsFile()
		throws Exception
	{ return domainCache.getGeoFile(new GCFIndexAllOfTypeUri(GeoType.group)); }
	/**
	 * clear all cached and intermediate files
	 */
	protected abstract void clearFiles();
	/**
	 * parse all stations
	 * @param pass
	 * @param listener
	 * @return
	 */
	protected abstract GeoJSONFeatureCollection parseAllStations(int pass, GCFUriGetListener listener)
		throws Exception;
	/**
	 * Writes file to a registry
	 * @param stations list of all stations
	 * @param listener
	 * @param output where to write file
	 */
	private static void writeRegistry(GeoJSONFeatureCollection stations, GCFUriGetListener listener, File output)
		throws Exception
	{
		// Parent directories are created so the writer can open output.
		int count = stations.features.size();
		output.getParentFile().mkdirs();
		FileIndexRegistryWriter writer = FileIndexRegistry.createWriter(output);
		boolean cancelled = false;
		try{
			int index = 0;
			for(GeoJSONFeature feature : stations)
			{
				// The fraction is computed before index is incremented, so it runs from 0 up to
				// (count-1)/count; four features report 0, 0.25, 0.5 and 0.75. An empty collection
				// never divides.
				double fraction = ((double) index) / ((double) count);
				index++;
				boolean shouldContinue = listener.onProgress(2, fraction);
				// The listener can cancel; the writer is still closed by the finally block and the
				// partly written output is then deleted.
				if(!shouldContinue){ cancelled = true; break; }
				FileIndexRec rec = convertFeatureToFileIndexRec(feature);
				// Features without an ID turn into null and are left out of the registry.
				if(rec != null) writer.doReceive(rec);
			}
		}finally{
			writer.close();
		}
		if(cancelled) output.delete();
	}
	/**
	 * convert feature to file index rec
	 * @param feature
	 * @return
	 */
	protected static FileIndexRec convertFeatureToFileIndexRec(GeoJSONFeature feature)
	{
		// A feature without an ID is skipped by returning null.
		String id = feature.getID_AsString();
		if(id == null) return null;
		RawTrafficDataFilename fn = new RawTrafficDataFilename();
		// Station IDs are stored in upper case.
		fn.setStationID(id.toUpperCase());
		FileIndexRec rec = new FileIndexRec(fn);
		double[] lnglat = feature.getCenter().toLngLat();
		// getCenter().toLngLat() gives longitude first, so the two indexes are swapped when
		// setting latitude and longitude.
		rec.S.SG.point.setLatLng(lnglat[1], lnglat[0]); //note: toLngLat returns (lng, lat)
		rec.setSL_regionname(feature.properties.getString(GeoType.region.name()));
		rec.setSL_urbanareaname(feature.properties.getString(GeoType.city.name()));
		rec.setSL_pathid(feature.properties.getString(GeoType.route.name()));
		rec.setSL_route2(feature.properties.getString("tsroute2"));
		rec.setSL_route3(feature.properties.getString("tsroute3"));
		rec.setSL_pathlrs(feature.properties.getString(GeoType.segment.name()));
		rec.setSL_description(feature.properties.getString("description"));
		rec.setSL_pathname(feature.properties.getString("pathname"));
		rec.setSL_groupname(feature.properties.getString(GeoType.group.name()));
		// AADT values are copied only when the csumm_attr property is present and equals "aadt" in
		// any letter case.
		if(csumm.exists(feature))
		{
			csumm summ = new csumm(feature);
			summ.setAADT(rec);
		}
		return rec;
	}
	/**
	 * Reads and writes a count summary held in three feature properties: csumm_attr, csumm_year
	 * and csumm_val. The static setAADT writes them, and the constructor reads them back.
	 */
	public static class csumm
	{
		public int year;
		public String attr;
		public double value;
		static boolean exists(GeoJSONFeature feature)
		{ return feature.properties.getString("csumm_attr") != null; }
		public csumm(GeoJSONFeature feature)
		{
			attr = feature.properties.getString("csumm_attr");
			// A parse failure leaves the remaining fields at 0; if the year parses but the value
			// does not, the year is kept and the value stays 0.
			try
			{
				year = Integer.parseInt(feature.properties.getString("csumm_year"));
				value = Double.parseDouble(feature.properties.getString("csumm_val"));
			}
			catch(Exception e){}
		}
		public static void setAADT(GeoJSONFeature feature, int year, double value)
		{
			feature.setProperty("csumm_attr", "aadt");
			feature.setProperty("csumm_year", Integer.toString(year));
			feature.setProperty("csumm_val", Double.toString(value));
		}
		public boolean isAADT()
		{
			if(attr==null) return false;
			return attr.equalsIgnoreCase("aadt");
		}
		public void setAADT(FileIndexRec result)
		{
			// The value is truncated toward zero: a csumm_val of "12345.7" with year "2018" gives
			// lastAADT 12345 and lastAADTYear 2018.
			if(isAADT()){ result.lastAADTYear = year; result.lastAADT=(int) value; }
		}
	}
	/**
	 * rebuilds index
	 * @param listener
	 */
	public void rebuildIndex(GCFUriGetListener listener)
		throws Exception
	{
		if(listener == null)
			listener = new DoNothingListener();
		listener.onStart(3);
		GeoJSONFeatureCollection stations = parseAllStations(1, listener);
		// A null parse result ends the rebuild with the registry and summary files unchanged.
		if(stations == null) return;
		// Writing to a sibling .tmp file keeps the old registry in place until a full write
		// succeeds.
		File tmpRegistry = new File(REGISTRY.getPath() + ".tmp");
		writeRegistry(stations, listener, tmpRegistry);
		// A cancelled write leaves no temporary file, and the earlier registry stays in place.
		if(!tmpRegistry.exists()) return;
		// The old registry is deleted before the rename because renameTo may fail when the target
		// still exists.
		REGISTRY.delete();
		if(!tmpRegistry.renameTo(REGISTRY))
			throw new IOException("Could not replace " + REGISTRY);
		FileIndexRegistry reg = new FileIndexRegistry(REGISTRY);
		// Phase 3 progress steps through 0, 0.30, 0.60, 0.75 and 1 as each summary file is
		// printed.
		listener.onProgress(3, 0);
		File file_routes = getRoutesFile();
		printAll(reg.indexRoutes(), true, file_routes);
		listener.onProgress(3, 0.30);
		File file_regions = getRegionsFile();
		printAll(reg.indexRegions(), true, file_regions);
		listener.onProgress(3, 0.60);
		File file_groups = getGroupsFile();
		printAll(reg.indexGroups(), true, file_groups );
		listener.onProgress(3, 0.75);
		File file_cities = getCitiesFile();
		printAll(reg.indexCities(), true, file_cities);
		listener.onProgress(3, 1);
	}
	/**
	 * Prints one feature per map key at the centroid of its records, with no properties. When
	 * printWithNoCoordinate is false, keys whose centroid is unset are left out. The printer is
	 * closed even if printing fails.
	 */
	private void printAll(Map<String, FileIndexRegistry.FileIndexRecList> objects_in_geo, boolean printWithNoCoordinate, File indexFile)
		throws Exception
	{
		indexFile.getParentFile().mkdirs();
		GeoJSONPrinter index = new GeoJSONPrinter(indexFile);
		try
		{
			for(Map.Entry<String, FileIndexRegistry.FileIndexRecList> e : objects_in_geo.entrySet())
			{
				LatLongCoordinate centroid = e.getValue().getCentroid();
				if(!centroid.isSet() && !printWithNoCoordinate) continue;
				HashMap<String, Object> properties = new HashMap<String, Object>();
				index.printFeature(e.getKey(), centroid.getLatitude(), centroid.getLongitude(), properties);
			}
		}
		finally
		{
			index.close();
		}
	}
	/**
	 * Prints one feature per record, keyed by the upper-case station ID and carrying its region,
	 * city, route, segment, group and description labels.
	 */
	private void printAll(FileIndexRegistry.FileIndexRecList list, boolean printWithNoCoordinate, File indexFile)
		throws Exception
	{
		// A null list writes no file at all.
		if(list == null) return;
		indexFile.getParentFile().mkdirs();
		GeoJSONPrinter index = new GeoJSONPrinter(indexFile);
		try
		{
			for(FileIndexRec rec : list)
			{
				LatLongCoordinate latlng = rec.SG_aspoint();
				if(!latlng.isSet() && !printWithNoCoordinate) continue;
				Map<String, Object> properties = new HashMap<String, Object>();
				properties.put(GeoType.region.name(), rec.SL_regionname());
				properties.put(GeoType.city.name(), rec.SL_urbanareaname());
				properties.put(GeoType.route.name(), rec.SL_pathid());
				properties.put(GeoType.segment.name(), rec.SL_pathlrs());
				properties.put(GeoType.group.name(), rec.SL_groupname());
				properties.put("description", rec.SL_description());
				
				index.printFeature(rec.getStationIDUpperCase(), latlng.getLatitude(), latlng.getLongitude(), properties);
			}
		}
		finally
		{
			index.close();
		}
	}
	/**
	 * Gets a file containing results
	 * @param objType
	 * @param stationID
	 * @return
	 */
	public File getAADTHistory(GeoType objType, String stationID)
	{
		// Returns only the cache path for the counts URI; the ID is not normalized and no file is
		// created.
		GCFCountsSelectedPeriodUri uri = new GCFCountsSelectedPeriodUri(objType, stationID);
		return domainCache.getGCF(uri);
	}
	/**
	 * Returns a list of regions
	 * @return
	 */
	public List<String> getRegions()
	{
		// Builds the coverage path for the placeholder ID "dummy" and takes its grandparent, which
		// is expected to be the directory holding one subdirectory per region; the placeholder
		// itself need not exist.
		File allRegionsDir = domainCache.getCoverageFile(new GCFIndexCoverageUri(GeoType.region, "dummy")).getParentFile().getParentFile();
		return getGeoJSON(allRegionsDir);
	}
	/**
	 * Returns a list of cities
	 * @return
	 */
	public List<String> getCities()
	{
		// Same directory lookup as getRegions, but for the city type.
		File allCitiesDir = domainCache.getCoverageFile(new GCFIndexCoverageUri(GeoType.city, "dummy")).getParentFile().getParentFile();
		return getGeoJSON(allCitiesDir);
	}
	/**
	 * Returns a list of routes
	 * @return
	 */
	public List<String> getRoutes()
	{
		// Same directory lookup as getRegions, but for the route type.
		File allRoutesDir = domainCache.getCoverageFile(new GCFIndexCoverageUri(GeoType.route, "dummy")).getParentFile().getParentFile();
		return getGeoJSON(allRoutesDir);
	}
	/**
	 * helper method that returns the names of the subdirectories of dir
	 * @param dir
	 * @return
	 */
	private List<String> getGeoJSON(File dir)
	{
		ArrayList<String> result = new ArrayList<String>();
		File[] files = dir.listFiles();
		// listFiles returns null when dir is missing or cannot be read, and then an empty list is
		// returned.
		if(files == null) return result;
		for(File f : files)
			if(f.isDirectory()) result.add(f.getName());
		return result;
	}
}
