/*
 * Downloads two VicRoads GeoJSON datasets into the scratch area of a GCFDomainCache and splits
 * them into per-object files, which the getters then locate by GCF URI. splitAll has to run before
 * the getters' files exist. It first turns the traffic volume rows into one AADT history file per
 * link and collects a flow-to-link map. It then uses that map to attach homogenous flow features
 * to road numbers, writing one segment file per road and a route file of road points. A cached
 * volume file together with an existing route file marks the split as done.
 */
package solvedex.gcfuri.drivers.au.vic;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUriGetResponse;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class VicRoadsHFCache {
	private final String serviceUrl;
	/**
	 * Resolves every output and scratch path; the getters and the split methods both go through
	 * it, so reads find what the split wrote.
	 */
	private final GCFDomainCache domainDir;
	private final SimpleWebPageLoader simpleWebPageLoader;
	
	/**
	 * Package-private and free of I/O; downloading and splitting happen only when splitAll is
	 * called.
	 */
	VicRoadsHFCache(String serviceUrl, GCFDomainCache domainDir, SimpleWebPageLoader simpleWebPageLoader) {
		this.serviceUrl = serviceUrl;
		this.domainDir = domainDir;
		this.simpleWebPageLoader = simpleWebPageLoader;
	}
	
	public String getCacheID() {
		// The same ID that getHTFFile and getTrafficVolumeFile stamp on their responses.
		return domainDir.getID();
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	///Data Cache API
	///////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////
	/*	getRouteFile() is...					
	 * 	The route file holds one point feature per road number, built
	 *  from the homogenous flow segments of that road.
	 */ 
	 
	public File getRouteFile() {
		GCFIndexAllOfTypeUri uriRoute = new GCFIndexAllOfTypeUri(GeoType.route);
		// Only derives the path; the file exists once splitAll has printed it.
		File routeFile = domainDir.getGeoFile(uriRoute); 
		return routeFile;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////	
	/* getAADTHistory is...
	 * This is an aggregate history of traffic counts.
	 */
	
	public File getAADTHistory(GeoType objType, String stationID) {
		// splitTrafficVolumeFile writes to this same path with GeoType.segment and the link ID, so
		// only a lookup with those values finds a history.
		GCFCountsSelectedPeriodUri uri = new GCFCountsSelectedPeriodUri(objType, stationID);
		return domainDir.getGCF(uri);
	}
	
	////////////////////////////////////////////////
	public File getSegmentsOnRouteFile(String routeID) {
		// Keyed by the road number as a decimal string, the same form splitHTFFile uses when it
		// writes the file.
		GCFIndexRelatedUri uriRelated = new GCFIndexRelatedUri(GeoType.route, routeID, GeoType.segment);
		return domainDir.getGeoFile(uriRelated);
	}
	
	///////////////////////////////////////////////////////////////////////////
	//Methods below here download and cache the VicRoads GeoJSON files.
	//Volume count data is split into historical AADT series per segment,
	//and the homogenous flows are split into route and segment files.
	///////////////////////////////////////////////////////////////////////////
	
	protected void splitAll(GCFUriGetListener listener) throws Exception {
		// Keys are homogenous flow IDs and values are link IDs; splitTrafficVolumeFile fills it
		// and splitHTFFile reads it, so the two splits must run in this order.
		HashMap<Integer, Integer> outputLinkToFlow = new HashMap();
		File routeFile = getRouteFile();		
		GCFUriGetResponse trafficVolumeResponse = new GCFUriGetResponse();
		getTrafficVolumeFile(trafficVolumeResponse);
		// A volume file taken from cache with a route file already present means the split output
		// is current. A new download always re-splits, and the AADT files of an earlier split are
		// then written afresh.
		if (!trafficVolumeResponse.fromCache() || !routeFile.exists()) {
			// This runs even on a cached volume file when the route file is missing, because the
			// map it fills lives only in memory.
			splitTrafficVolumeFile(trafficVolumeResponse.getRawFile(), outputLinkToFlow);
			GCFUriGetResponse htfResponse = new GCFUriGetResponse();
			getHTFFile(htfResponse);
			List<GeoJSONFeature> routeFeatures = splitHTFFile(htfResponse.getRawFile(), outputLinkToFlow);
			// Printed last; if a split that began without a route file throws before this point,
			// the file stays missing and the next call splits again.
			GeoJSONPrinter.printFeatures(routeFile, routeFeatures);
		}
	}
		
	////////////////////////////////////////////////////////////////////////////////////////////
	private void getHTFFile(GCFUriGetResponse response) throws Exception {
		// There is no freshness check: any file already under this scratch name is used and
		// flagged as coming from cache.
		File expectedFile = domainDir.getScratchData("homogenous_traffic_flow.geojson");		
		if (expectedFile.exists()) {
			response.setRawFile(expectedFile, true, domainDir.getID());
			return;
		}
		else {			
			String hf_url = serviceUrl +"/datasets/eb620f5fee284cfc9c3f67b9a3d16407_0.geojson";		
			
			File saveToFilename = simpleWebPageLoader.downloadFile(hf_url, expectedFile.getParentFile(), 1000); 	
			// The server names the file; it is kept under the scratch name so the next call finds it.
			saveToFilename.renameTo(expectedFile);
			// Flagged as not from cache; splitAll reads only the volume response's flag, so this
			// flag does not decide whether to split.
			response.setRawFile(expectedFile, false, domainDir.getID());
		}
	} 
	
	/**
	 * Groups homogenous flow features by ROAD_NBR and keeps a feature only if its HMGNS_FLOW maps
	 * to a link in the volume data.
	 */
	private List<GeoJSONFeature> splitHTFFile(File htfFile, Map<Integer, Integer> outputLinkToFlow) throws Exception {
		HashMap<Integer, GeoJSONFeatureCollection> routes = new HashMap(); 
		GeoJSONFeatureCollection geoJSON = (GeoJSONFeatureCollection) new GeoJSONParser().parse(htfFile);
		for (GeoJSONFeature f: geoJSON) {
			int routeID = f.properties.getInt("ROAD_NBR");
			GeoJSONFeatureCollection routeFeature = routes.get(routeID);
			if ( routeFeature ==null) {
				// For road 0 a new collection is made for each feature and never stored, so those
				// features are gathered and then dropped.
				routeFeature = new GeoJSONFeatureCollection();
				//..road number 0 is not kept as a route
				if (routeID!=0)
					routes.put(routeID, routeFeature);
			}
			
			int HMGNS_FLOW = f.properties.getInt("HMGNS_FLOW");
			Integer HMGNS_LNK_ID = outputLinkToFlow.get(HMGNS_FLOW);
			if (HMGNS_LNK_ID!=null) {
				
				// Within one road, the first feature for a link is kept and the later ones are
				// dropped; for example, on road 12, if flows 5 and 7 both map to link 300, only
				// whichever of the two came first is kept. Different roads can each keep a feature
				// for the same link.
				boolean isFree = true;
				for (GeoJSONFeature o : routeFeature.features) {
					if (o.id.equals(HMGNS_LNK_ID)) {
						isFree = false;
						break;
					}
				}
				if (isFree) {
					// Replacing the feature's own id keys the segment files by link ID, the same
					// key the AADT history files use.
					f.id = HMGNS_LNK_ID;
					routeFeature.features.add(f);
				}
			}
		}

		List<GeoJSONFeature> routeFeatures = new ArrayList<GeoJSONFeature>();
		for (Map.Entry<Integer, GeoJSONFeatureCollection> e: routes.entrySet()) {
			GeoJSONFeatureCollection routeFeature = e.getValue();
			// Roads with no matched feature get neither a segment file nor a route point.
			if (routeFeature.features.size()>0) {
				String routeID = Integer.toString(e.getKey());
				File segmentsOfRouteFile = getSegmentsOnRouteFile(routeID);				
				GeoJSONPrinter.printFeatures(segmentsOfRouteFile, routeFeature);
				routeFeatures.add(createRouteFeature(routeID, routeFeature));
			}
		}			
		return routeFeatures;
	} 

		
	
	////////////////////////////////////////////////////
	private void getTrafficVolumeFile(GCFUriGetResponse response) throws Exception {
		// Uses the same cache-or-download pattern as getHTFFile; this response's from-cache flag
		// is the one splitAll uses to decide whether to split.
		File expectedFile = domainDir.getScratchData("Traffic_Volume.geojson");		
		if (expectedFile.exists()) {
			response.setRawFile(expectedFile, true, domainDir.getID());
			return;
		}
		else {			
			String hf_url = serviceUrl;		
			hf_url += "/datasets/147696bb47544a209e0a5e79e165d1b0_0.geojson";
			File saveToFilename = simpleWebPageLoader.downloadFile(hf_url, expectedFile.getParentFile(), 100);			
			saveToFilename.renameTo(expectedFile);
			response.setRawFile(expectedFile, false, domainDir.getID());
		}
	}

	
	//////////////////////////////////////////////////////////////
	private void splitTrafficVolumeFile(File tvFile, Map<Integer, Integer> outputLinkToFlow) throws Exception {
		// Each row carries a link ID, a flow ID, a direction and a year; all rows of one link are
		// gathered into one history file, with one channel per row.
		GeoJSONFeatureCollection geoJSON = (GeoJSONFeatureCollection) new GeoJSONParser().parse(tvFile);
		HashSet<Integer> linksSplit = new HashSet<>();
		for (GeoJSONFeature f: geoJSON) {			
			int HMGNS_LNK_ID   = f.properties.getInt("HMGNS_LNK_ID");
			int HMGNS_FLOW_ID  = f.properties.getInt("HMGNS_FLOW_ID");
			double[] latlng    = {f.properties.getDouble("MIDPNT_LAT"), f.properties.getDouble("MIDPNT_LON")};
			String HMGNS_LNK_DESC = f.properties.getString("HMGNS_LNK_DESC");
			String FLOW       = f.properties.getString("FLOW");
			ChannelDirEnum flowdir = getCompassDirection(FLOW);
			// Rows with an unmatched FLOW are skipped before their flow ID enters the map, so HTF
			// features on that flow are dropped too, unless another row maps it.
			if (flowdir == null)
				continue;
			int YR             = f.properties.getInt("YR");		
			double ALLVEHS_AADT = f.properties.getDouble("ALLVEHS_AADT");
			double TRUCKS_AADT  = f.properties.getDouble("TRUCKS_AADT");
			double GROWTH_RATE  = f.properties.getDouble("GROWTH_RATE");	
			// A flow ID seen again overwrites its link ID, so the last kept row wins.
			outputLinkToFlow.put(HMGNS_FLOW_ID, HMGNS_LNK_ID);
			
			RawTrafficData aadtData = null;			
			// A link's history file written by an earlier row of this split gets the new years added
			// to it; one left by an earlier split is started afresh, header and all.
			File aadtFile = getAADTHistory(GeoType.segment, Integer.toString(HMGNS_LNK_ID));
			if (!linksSplit.add(HMGNS_LNK_ID) && aadtFile.exists()) {
				aadtData = RawTrafficDataFileTXTDecoder.loadFromFile(aadtFile, true);
			}
			else {
				aadtData = new RawTrafficData();
				aadtData.header.T.TD = TallyDurationEnum.year;
				aadtData.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadt);
				aadtData.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadtpctchange);
				aadtData.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.truckpct);
				aadtData.header.S.SG.setLatLng(latlng);
				aadtData.header.S.SL.addStationLabel(StationLabelElementField.description, HMGNS_LNK_DESC);
			}			
			
			// Each kept row adds a new channel numbered one past the current count, so a link with
			// three rows gets channels 1, 2 and 3, even when rows share a direction.
			int channelID = aadtData.header.S.getNumberOfChannels()+1;					
			ChannelData cd = aadtData.header.S.addChannel(channelID);
			cd.setToDir(flowdir.getCode());
			cd.getGeometry().setTo(latlng[0], latlng[1]);
			aadtData.header.S.SL.addDirectionLabel(flowdir, StationLabelElementField.description, "HF ID "+Integer.toString(HMGNS_FLOW_ID));
						
			// The timestamp is built from YR alone, matching the yearly tally duration that a
			// fresh header declares.
			GregorianCalendar year = RawFmtUtils.newGregorianCalendar(YR, 0, 1, 0);
			VehicleTallyRec tally = aadtData.header.T.create(channelID, 0, year.getTimeInMillis());
			tally.trafficmonitoring.aadt =ALLVEHS_AADT;
			// Gives a percentage: 1500 trucks in an AADT of 20000 gives 7.5. This is double
			// division, so an ALLVEHS_AADT of 0 gives Infinity, or NaN if TRUCKS_AADT is also 0.
			tally.trafficmonitoring.truckpct = 100.0*TRUCKS_AADT/ALLVEHS_AADT;
			// Scaled by 100, so a GROWTH_RATE of 0.025 is stored as 2.5.
			tally.trafficmonitoring.aadtpctchange =100*GROWTH_RATE;
			aadtData.addTally(tally);			
			// The whole file is rewritten after every row, which lets a later row of the same link
			// load it back above.
			RawTrafficDataFileTXTEncoder.writeData(aadtFile, aadtData);		
		}			
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////
	//..matches all words of FLOW but the last against the direction descriptions
	private ChannelDirEnum getCompassDirection(String FLOW) {
		String[] labels = RawFmtUtils.split(FLOW,' ');
		StringBuilder label = new StringBuilder();
		 // Words are lowercased and joined with no separator, so "NORTH EAST BOUND" gives
		 // "northeast".
		 for (int i=0; i<labels.length-1; i++) {
			 label.append(labels[i].toLowerCase());
		 }
		 
		 // Returns the first direction, in ChannelDirEnum declaration order, whose lowercased
		 // description equals the label.
		 for (ChannelDirEnum d : ChannelDirEnum.values()) {
			if (d.getDescription().toLowerCase().equals(label.toString()))
				return d;
		}
		
		// Returns null when nothing matches, and the caller then skips that row.
		return null;
	}
	
	///////////////////////////////////////////////////////////////////////////
	private GeoJSONFeature createRouteFeature(String routeID, GeoJSONFeatureCollection segments) {
		// The route point carries only an id and a location, with no properties.
		GeoJSONFeature result = new GeoJSONFeature();
		result.id = routeID;
		// The location is the center of the road's kept segments; the pair from toLngLat is passed
		// to Point with index 1 first.
		double[] lnglat = segments.getCenter().toLngLat();		
		result.geometry = new GeoJSONParser.Point(lnglat[1], lnglat[0]);
		return result;
	}	
}
