/*
 * Turns loaded yearly shapefile data into GeoJSON, coverage and AADT files in a domain cache.
 * split builds two views: a segment history keyed by LRS ID and then year across all loaded years,
 * and a flat record list from the most recent year, which ConvertToGC groups by route and by
 * county. For each route and each county it writes a collection of segment points tagged with that
 * year's AADT, and it adds one centroid point per group to the all-routes or all-regions index.
 * Then it writes a coverage calendar and an annual AADT tally file for every segment in the
 * history. isComplete checks only the two index files.
 */
package solvedex.gcfuri.drivers.us.ca;

import com.vaultagemedia.io.dbf.DBFField;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONObjectFacade;
import com.vaultagemedia.io.shp.ShapefileRecord;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.CoverageCalendarData;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.gcfuri.protocol.StationCoverageDataEncoder;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalTransTrafficOpsSplitter {

	private final GCFDomainCache domainDir;
	/**
	 * Resolved once at construction. split writes each index only after all of its per-route or
	 * per-region files, so isComplete turning true means both loops have finished.
	 */
	private final File fileAllRegions;
	private final File fileAllRoutes;

	protected CalTransTrafficOpsSplitter(GCFDomainCache domainCache) {
		this.domainDir = domainCache;

		GCFIndexAllOfTypeUri uriAllRegions = new GCFIndexAllOfTypeUri(GeoType.region);
		fileAllRegions = this.domainDir.getGeoFile(uriAllRegions);

		GCFIndexAllOfTypeUri uriAllRoutes = new GCFIndexAllOfTypeUri(GeoType.route);
		fileAllRoutes = this.domainDir.getGeoFile(uriAllRoutes);
	}

	public boolean isComplete() {
		//all files as expected have been parsed and loaded into SolveDex format on disk
		return fileAllRegions.exists() &&
			   fileAllRoutes.exists();
	}

	/**
		Reads AllCAData (the parse of the downloaded SHP files)
		and splits it into SolveDex format files in the domain cache.
	 */
	public void split(AllCAData data, GCFUriGetListener listener) throws Exception {
		// Routes and regions come only from this year's records. A segment absent from it still
		// gets coverage and AADT files below, but it appears in no route or region file.
		AllCAData.AllDataOneYear mostRecentYear = data.getMostRecentYear();

		//Full segment history is constructed across all years in data
		Map<String, Map<Integer, CalTransRec>> completeSegmentHistory = toCalTransRecs(data);

		//Routes and Regions are constructed from most recent loaded data.
		ConvertToGC converter = new ConvertToGC();
		converter.recs = toCalTransRecs(mostRecentYear);

		// Progress moves 0, 0.3, 0.7, 1.0 across the route, region and per-segment phases.
		listener.onProgress(1, 0.0);
		//All routes
		GeoJSONFeatureCollection allRoutes = new GeoJSONFeatureCollection();

		//Segments for all routes
		for(Map.Entry<String,List<RawTrafficDataHeader>> r : converter.getRoutes().entrySet()) {
			GCFIndexRelatedUri uri = new GCFIndexRelatedUri(GeoType.route, r.getKey(), GeoType.segment);
			File file = this.domainDir.getGeoFile(uri);

			List<RawTrafficDataHeader> segmentsOnRoute = r.getValue();

			// Segment features carry the AADT of the most recent year only, even though the full
			// history is passed in.
			GeoJSONPrinter.printFeatures(file, toSegmentFeatureCollection(segmentsOnRoute, completeSegmentHistory, mostRecentYear.year));
			allRoutes.features.add(toPointFeature(r.getKey(), segmentsOnRoute));
		}
		GeoJSONPrinter.printFeatures(this.fileAllRoutes, allRoutes);
		listener.onProgress(1, 0.3);

		//All regions
		GeoJSONFeatureCollection allRegions = new GeoJSONFeatureCollection();

		//Segments for all regions
		for(Map.Entry<String,List<RawTrafficDataHeader>> r : converter.getCounties().entrySet()) {
			GCFIndexRelatedUri uri = new GCFIndexRelatedUri(GeoType.region, r.getKey(), GeoType.segment);
			File file = this.domainDir.getGeoFile(uri);

			List<RawTrafficDataHeader> segmentsOnRegion = r.getValue();

			GeoJSONPrinter.printFeatures(file, toSegmentFeatureCollection(segmentsOnRegion, completeSegmentHistory, mostRecentYear.year));
			allRegions.features.add(toPointFeature(r.getKey(), segmentsOnRegion));
		}
		GeoJSONPrinter.printFeatures(this.fileAllRegions, allRegions);
		listener.onProgress(1, 0.7);

		for(Map.Entry<String, Map<Integer, CalTransRec>> segment : completeSegmentHistory.entrySet()) {

			//CoverageData
			GCFIndexCoverageUri cUri = new GCFIndexCoverageUri(GeoType.segment, segment.getKey());
			File toFile = domainDir.getCoverageFile(cUri);
			GCFCountsSelectedPeriodUri uri = new GCFCountsSelectedPeriodUri(GeoType.segment, segment.getKey());
			File aadtFile = domainDir.getGCF(uri);

			CoverageCalendarData segmentDataCalendar = new CoverageCalendarData("segment", segment.getKey());
			Map<Integer, CalTransRec> annualrecs = segment.getValue();
			// The representative is whichever record the HashMap iterator yields first. HashMap
			// order is unspecified, so which year it comes from is not fixed.
			CalTransRec representativeSegment = annualrecs.values().iterator().next();
			representativeSegment.setSegmentCalendar(segmentDataCalendar);

			StationCoverageDataEncoder enc = new StationCoverageDataEncoder();
			enc.printStationCoverage(segmentDataCalendar, toFile);

			RawTrafficData rtd = toRawTrafficData(segment.getValue());

			representativeSegment.setHeader(rtd.header);

			//Re-create AADT file
			RawTrafficDataFileTXTEncoder.writeData(aadtFile, rtd);
		}
		listener.onProgress(1, 1.0);
	}

	/**
	 * Builds one channel with yearly tallies of a single aadt field. Each CalTransRec becomes one
	 * tally dated from its year, so a history for 2012 and 2015 yields two tallies.
	 */
	private RawTrafficData toRawTrafficData(Map<Integer, CalTransRec> history) throws Exception {
		RawTrafficData result = new RawTrafficData();
		result.header.S.addChannel(1);
		result.header.T.TD = TallyDurationEnum.year;
		result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadt);


		for(CalTransRec rec : history.values()) {
			VehicleTallyRec tally = result.header.T.create(1, 0, RawFmtUtils.newGregorianCalendar(rec.year, 0, 1,0).getTimeInMillis());
			tally.trafficmonitoring.aadt = rec.getAADT();
			result.addTally(tally);
		}
		result.sortTallies(); //history order is arbitrary; put tallies in time order.
		return result;
	}

	/**
	 * The feature id is the pathlrs label. toSegmentFeatureCollection looks up history by this id
	 * against keys built by toLRSID, so the two must match, or no AADT is attached.
	 */
	private GeoJSONFeature toPointFeature(RawTrafficDataHeader header) {
		String ID = header.S.SL.getStationLabel(StationLabelElementField.pathlrs);
		GeoJSONFeature result = this.toPointFeature(ID, header.S.SG.point);
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("route", header.S.SL.getStationLabel(StationLabelElementField.pathid));
		properties.put("region", header.S.SL.getStationLabel(StationLabelElementField.regionname));
		properties.put("segment", ID);
		result.properties = new JSONObjectFacade(properties);
		return result;
	}

	private GeoJSONFeature toPointFeature(String ID, LatLongCoordinate latlng) {
		GeoJSONFeature result = new GeoJSONFeature();
		result.id = ID;
		// An unset coordinate becomes the point (0.0, 0.0), so every feature has a geometry.
		result.geometry = latlng.isSet() ? new GeoJSONParser.Point(latlng.getLatitude(), latlng.getLongitude()) : new GeoJSONParser.Point(0.0, 0.0);
		return result;
	}


	/**
	 * Only segments with set geometry count. For example, three segments where one has no location
	 * give the centroid of two points.
	 */
	private GeoJSONFeature toPointFeature(String ID, List<RawTrafficDataHeader> segments) {
		ArrayList<LatLongCoordinate> points = new ArrayList<LatLongCoordinate>();
		for(RawTrafficDataHeader h : segments) {
			if(h.S.SG.isSet()) {
				points.add(h.S.SG.point);
			}
		}
		LatLongCoordinate centroid = CoordinateObjectComputation.getCentroid(points);

		return toPointFeature(ID, centroid);
	}

	/**
	 * A feature gets an AADT only when its id has a history that includes year. Otherwise it is
	 * added without one.
	 */
	private GeoJSONFeatureCollection toSegmentFeatureCollection(List<RawTrafficDataHeader> segments, Map<String, Map<Integer, CalTransRec>> allAADT, int year) {
		GeoJSONFeatureCollection result = new GeoJSONFeatureCollection();
		for(RawTrafficDataHeader se : segments) {
			GeoJSONFeature feature = this.toPointFeature(se);
			Map<Integer, CalTransRec> history = allAADT.get(feature.id);
			if(history != null) {
				CalTransRec aadt = history.get(year);
				if(aadt != null) {
					StationSplitterAndCaching.csumm.setAADT(feature, aadt.year, aadt.getAADT());
				}
			}
			result.features.add(feature);
		}
		return result;
	}

	/**
	 * Uses only the AADT shapes and yields one record per shape. A year without data yields an
	 * empty list.
	 */
	private List<CalTransRec> toCalTransRecs(AllCAData.AllDataOneYear oneYear) {
		ArrayList<CalTransRec> result = new ArrayList<CalTransRec>();

		if(!oneYear.hasData()) {
			return result;
		}

		for(ShapefileRecord shp : oneYear.aadtShapes) {
			CalTransRec rec = this.createRec(oneYear.year, shp, oneYear.aadtFields);
			result.add(rec);
		}
		return result;	
	}

	/**
	 * Within one year, two records with the same LRS ID collide on put, so the later one replaces
	 * the earlier.
	 */
	private Map<String, Map<Integer, CalTransRec>> toCalTransRecs(AllCAData data) {
		HashMap<String, Map<Integer, CalTransRec>> result = new HashMap<String, Map<Integer, CalTransRec>>();

		for(int year : data.years()) {
			AllCAData.AllDataOneYear oneYear = data.getYear(year);
			List<CalTransRec> recsInYear = this.toCalTransRecs(oneYear);

			for(CalTransRec rec : recsInYear) {
				String ID = rec.toLRSID();
				Map<Integer, CalTransRec> historyOfSegment = result.get(ID);
				if(historyOfSegment == null) {
					historyOfSegment = new HashMap<Integer, CalTransRec>();
					result.put(ID, historyOfSegment);
				}
				historyOfSegment.put(rec.year, rec);
			}
		}

		return result;	
	}

	/**
	 * DBF values are read by fixed position 0–14. Only the back pk_h and the two coordinate pairs
	 * are guarded. A bad value in any other column throws NumberFormatException out through split.
	 */
	private CalTransRec createRec(int year, ShapefileRecord shp, DBFField[] aadtFields) {
		CalTransRec result = new CalTransRec(year);
		result.District = toInt(shp.getDBFData()[0].toString());
		result.Route = shp.getDBFData()[1].toString().trim();
		result.County = shp.getDBFData()[2].toString().trim();
		result.Postmile.set(shp.getDBFData()[3].toString().trim());
		result.Descriptn = shp.getDBFData()[4].toString().trim();

		try { result.back.pk_h = toInt(shp.getDBFData()[5].toString()); } catch (Exception ex) { logError(ex); }
		result.back.pk_m = toInt(shp.getDBFData()[6].toString());
		result.back.AADT = toInt(shp.getDBFData()[7].toString());

		result.ahead.pk_h = toInt(shp.getDBFData()[8].toString());
		result.ahead.pk_m = toInt(shp.getDBFData()[9].toString());
		result.ahead.AADT = toInt(shp.getDBFData()[10].toString());

		try { result.S_or_W.setLatLng(toDouble(shp.getDBFData()[11].toString()), toDouble(shp.getDBFData()[12].toString())); } catch (Exception ex) { logError(ex); }
		try { result.N_or_E.setLatLng(toDouble(shp.getDBFData()[13].toString()), toDouble(shp.getDBFData()[14].toString())); } catch (Exception ex) { logError(ex); }

		return result;
	}

	private void logError(Exception ex) {
	}

	/**
	 * Parses as a double, then truncates toward zero: "12.9" gives 12 and "-3.7" gives -3. Values
	 * beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE, and a blank gives 0.
	 */
	private int toInt(String value) {
		value = value.trim();
		if(value.length() > 0) {
			return (int)Double.parseDouble(value);
		}
		return 0;
	}

	/**
	 * A blank or whitespace-only string gives 0 instead of throwing.
	 */
	private double toDouble(String value) {
		value = value.trim();
		if(value.length() > 0) {
			return Double.parseDouble(value);
		}
		return 0;
	}

	/**
	 * recs must be assigned before getRoutes or getCounties is called. Each record appears once
	 * under its route key and once under its county key. Keys are the trimmed strings from
	 * createRec, so values differing only in case form separate groups.
	 */
	class ConvertToGC {
		List<CalTransRec> recs;

		public Map<String, List<RawTrafficDataHeader>> getRoutes() {
			HashMap<String, List<RawTrafficDataHeader>> result = new HashMap<String, List<RawTrafficDataHeader>>();
			for(CalTransRec rec : this.recs) {
				List<RawTrafficDataHeader> segmentsOnRoute = result.get(rec.Route);
				if(segmentsOnRoute == null) {
					segmentsOnRoute = new ArrayList<RawTrafficDataHeader>();
					result.put(rec.Route, segmentsOnRoute);
				}
				segmentsOnRoute.add(rec.toHeader());
			}
			return result;
		}

		public Map<String, List<RawTrafficDataHeader>> getCounties() {
			HashMap<String, List<RawTrafficDataHeader>> result = new HashMap<String, List<RawTrafficDataHeader>>();
			for(CalTransRec rec : this.recs) {
				List<RawTrafficDataHeader> segmentsOnCounty = result.get(rec.County);
				if(segmentsOnCounty == null) {
					segmentsOnCounty = new ArrayList<RawTrafficDataHeader>();
					result.put(rec.County, segmentsOnCounty);
				}
				segmentsOnCounty.add(rec.toHeader());
			}
			return result;
		}
	}
}
