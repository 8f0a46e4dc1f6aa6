/*
 * Parking driver that builds geo indexes and recent bay occupancy from two Socrata datasets. The
 * segment info CSV is downloaded once into a scratch directory. convertToJSON then writes four
 * kinds of output from it: the segment GeoJSON, the route GeoJSON, a segment list for each route,
 * and a text file of bays for each segment. For recent counts, a segment's bay file is reloaded
 * and each bay is stamped with an occupancy code from the bay sensor dataset, which is downloaded
 * again on every call. onInit must run first so the dataset identifiers are set.
 */
package solvedex.gcfuri.drivers.au.vic.melbourne;

import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.socrata.Socrata;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GetParking extends Socrata {

	
	/**
	 * Socrata dataset identifiers; both are assigned in onInit.
	 */
	public String apiOnStreetParkingBaySensorsID;
    public String apiOnStreetSegmentInfo;



	@Override
	protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception {
		serviceUrl = config.getDriverUrl();
		
		apiOnStreetParkingBaySensorsID = "dtpv-d4pf";
		apiOnStreetSegmentInfo = "wuf8-susg";
	}

	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		result.supportedData.segments.index_geo = true;
		result.supportedData.segments.counts.recent = true;
		result.supportedData.routes.index_geo = true;
		result.supportedData.routes.related.segments = true;
		
	}
	@Override
	public void doGetIndex_GeoPrimarySegment(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener,
			GCFUriGetGeoResponse response) throws Exception {
		File[] result = downloadSegmentsAndRoads(gcf.domain);
		// The flag is true only if the file was written within the last 1000 ms, which is the case
		// when this call has just converted the CSV.
		response.setRawFile(result[0], result[0].lastModified() > System.currentTimeMillis()- 1000, getCacheID());
	}
	
	@Override
	public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener,
			GCFUriGetGeoResponse response) throws Exception {
		File[] result = downloadSegmentsAndRoads(gcf.domain);
		// Index 1 holds the routes file.
		response.setRawFile(result[1], result[1].lastModified() > System.currentTimeMillis()- 1000, getCacheID());
	}

	@Override
	protected File doGetCountsRecent_Segment(GCFCountsRecentUri gcf, GCFUriGetListener listener) throws Exception {
		// Reads the bay file that convertToJSON wrote into the same "bays" scratch directory, so
		// the segment index must already have been built.
		File dir = domainDir.getScratchData("dir");
		File baysDir = new File(dir, "bays");
		baysDir.mkdirs();
		long timeNow = System.currentTimeMillis();
		RawTrafficDataFilename fn = RawTrafficDataFilename.createTimeless(gcf.object_id, WKTimelessFileID.recentpacket);
		File segmentFile = new File(baysDir, fn.toString());
		RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(segmentFile, true);
		// Adds a qc column so the occupancy codes set below are included when the data is written.
		rtd.header.VV.addField(VehicleFieldsEnum.qc);

		HashMap<String, VehicleRec> vehs = new HashMap();
		for (VehicleRec veh : rtd.observations()) {
			// Records are keyed by bay id, so if two records share an id the later one wins. Every
			// record is stamped with the same current time.
			vehs.put(veh.bayid, veh);
			veh.addTime(timeNow);
		}
		
		
		//Download all parking sensor data
		List<File> locationGeojson = null;
		{
			locationGeojson = downloadFullDataset(apiOnStreetParkingBaySensorsID, "geojson", 1000, dir);
		}
		for (File f : locationGeojson) {
        	GeoJSONAbstractType features = GeoJSONParser.parse(f);
        	GeoJSONFeatureCollection bays = (GeoJSONFeatureCollection) features;
        	for (GeoJSONFeature bay: bays) {
        		String bay_id = bay.properties.getString("bay_id");
        		String status = bay.properties.getString("status");
        		// valueOf throws for any status other than the two constant names, which aborts
        		// the request. Bays that are missing from the feed keep the qc they were loaded
        		// with.
        		OccStatus occ = OccStatus.valueOf(status);
        		VehicleRec veh = vehs.get(bay_id);
        		if (veh!=null) {
        			veh.otherClassifications.qc = occ.ordinal();
        		}
        	}
		}
		File result = domainDir.getGCF(gcf);
		RawTrafficDataFileTXTEncoder.writeData(result, rtd);
		return result;
	}
	
	/**
	 * qc stores the ordinal: Unoccupied is 0 and Present is 1. Reordering these constants changes
	 * the codes that get written.
	 */
	enum OccStatus {
		Unoccupied,
		Present
	}
	
	@Override
	protected void doGetIndex_SegmentsRelatedToRoute(GCFDomain domain, String routeID, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		// Serves the per-route file that convertToJSON wrote. The route ID is upper-cased inside
		// getSegmentsInRoadFile.
		File result = getSegmentsInRoadFile(routeID);
		geo_response.setRawFile(result, true, getCacheID());
	}
	
	
	/**
	 * Returns {segmentsFile, routesFile} after one of three paths. With no CSV, it downloads and
	 * converts. With the CSV present but either output missing, it converts again. With everything
	 * present, it does no work.
	 */
	private File[] downloadSegmentsAndRoads(GCFDomain domain) throws Exception {
		
		GCFIndexAllOfTypeUri uri1 = new GCFIndexAllOfTypeUri(GeoType.segment);
		uri1.domain.copyFrom(domain);
		File segmentsFile = domainDir.getGeoFile(uri1);
		GCFIndexAllOfTypeUri uri2 = new GCFIndexAllOfTypeUri(GeoType.route);
		uri2.domain.copyFrom(domain);
		File routesFile = domainDir.getGeoFile(uri2);
		File dir = domainDir.getScratchData("dir");
		dir.mkdirs();
		File csvFile = new File(dir, "segments.csv");
		File baysDir = new File(dir, "bays");
		baysDir.mkdirs();
		
		
		if (!csvFile.exists()) {
			// download
			String csvUrl = "https://data.melbourne.vic.gov.au/api/views/" + apiOnStreetSegmentInfo + "/rows.csv?accessType=DOWNLOAD";
			try {
				simpleWebPageLoader.download(csvUrl, csvFile);
			} catch (Exception e) {
				// Deletes a partial download so that the next call sees no CSV and tries again.
				csvFile.delete();
				throw e;
			}
			convertToJSON(csvFile, segmentsFile, routesFile, baysDir);
		} else {
			if (segmentsFile.exists() && routesFile.exists()) {
				// done
			} else {
				convertToJSON(csvFile, segmentsFile, routesFile, baysDir);
			}
		}
		return new File[] {segmentsFile, routesFile}; // geoSegments and geoRoads
	}
	
	/**
	 * Runs two passes over data from one SegmentInfoCSV. getRoads is read only after split has run
	 * on the same reader.
	 */
	private void convertToJSON(File csvFile, File geoSegments, File geoRoads, File baysDir) throws Exception {
		SegmentInfoCSV r = new SegmentInfoCSV();
		Collection<SegmentInfoCSV.MCCParkingSegment> segments = r.split(csvFile);
		GeoJSONPrinter printer = new GeoJSONPrinter(geoSegments);
		try {
			for (SegmentInfoCSV.MCCParkingSegment segment : segments) {
				HashMap<String,Object> props = new HashMap();
				props.put("route", segment.roadName);
				// The bay count is appended to the description; for example, description "A" with
				// 12 bays becomes "A [12]".
				props.put("description", segment.rd_seg_dsc + " [" + segment.bays.size() +"]");
				printer.printFeature(Integer.toString(segment.rd_seg_id), segment.getLatitude(), segment.getLongitude(), props);
				
				RawTrafficDataFilename fn = RawTrafficDataFilename.createTimeless(Integer.toString(segment.rd_seg_id), WKTimelessFileID.recentpacket);
				File segTxt = new File(baysDir, fn.toString());
				printSegment(segment, segTxt);
			}
		} finally {
			// The printer is closed in finally even if a feature or bay file fails, so the segment
			// file is not left open.
			printer.close();
		}
		
		// Second pass: for each road, writes a centroid feature to the routes file and a separate
		// file listing that road's segments.
		printer = new GeoJSONPrinter(geoRoads);
		try {
			for (SegmentInfoCSV.MCCParkingRoad road : r.getRoads()) {
				HashMap<String,Object> props = new HashMap();
				props.put("description", "[" + road.segments.size() + " segments]");
				printer.printFeature(road.name, road.centroid.getLatitude(), road.centroid.getLongitude(), props);
				File roadSegmentsFile = getSegmentsInRoadFile(road.name);
				printRoad(road, roadSegmentsFile);
			}
		} finally {
			printer.close();
		}
	}

	private File getSegmentsInRoadFile(String roadName) {
		// Upper-casing the route name means names that differ only in case map to the same file,
		// for both writing and lookup.
		GCFIndexRelatedUri uri3 = new GCFIndexRelatedUri(GeoType.route, roadName.toUpperCase(), GeoType.segment);
		uri3.domain.copyFrom(domainDir.getDomain());
		return domainDir.getGeoFile(uri3);
	}

	private void printRoad(SegmentInfoCSV.MCCParkingRoad road, File output) throws Exception {
		GeoJSONPrinter printer = new GeoJSONPrinter(output);
		try {
			for (SegmentInfoCSV.MCCParkingSegment segment : road.segments) {
				HashMap<String,Object> props = new HashMap();
				props.put("route", segment.roadName);
				props.put("description", segment.rd_seg_dsc + " [" + segment.bays.size() +"]");
				printer.printFeature(Integer.toString(segment.rd_seg_id), segment.getLatitude(), segment.getLongitude(), props);
			}
		} finally {
			printer.close();
		}
	}

	/**
	 * Writes a one-channel station with location and path/description labels, plus one observation
	 * per bay that carries bayid and the bay's centroid coordinate. doGetCountsRecent_Segment
	 * loads these records back.
	 */
	private void printSegment(SegmentInfoCSV.MCCParkingSegment segment, File to) throws Exception {
		RawTrafficData rtd = new RawTrafficData();
		rtd.header.S.addChannel(1);
		rtd.header.S.SG.setLatLng(segment.toLatLngHeight());
		rtd.header.S.SL.addStationLabel(StationLabelElementField.pathid, segment.roadName);
		rtd.header.S.SL.addStationLabel(StationLabelElementField.description, segment.rd_seg_dsc);
		
		rtd.header.VV.addField(VehicleFieldsEnum.bayid);
		rtd.header.VV.addField(VehicleFieldsEnum.lat);
		rtd.header.VV.addField(VehicleFieldsEnum.lng);
		
		for (SegmentInfoCSV.MCCParkingBay bay : segment.bays) {
			VehicleRec obs = rtd.header.VV.create(1, 0);
			obs.bayid = Integer.toString(bay.bay_id);
			obs.getCoordinate().setFrom(bay.centroid);
			rtd.addObservation(obs);
		}
		RawTrafficDataFileTXTEncoder.writeData(to, rtd);
	}
	
	
}
