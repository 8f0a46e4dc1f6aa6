package solvedex.countserver.folder;

import solvedex.countserver.spi.GeoPoint;
import solvedex.countserver.spi.GetCoverage;
import solvedex.countserver.spi.GetIndexGeo;
import solvedex.countserver.spi.GetIndexRelatedGeo;
import solvedex.countserver.spi.IndexGeoReceiver;
import solvedex.gcfuri.protocol.CoverageCalendarData;
import solvedex.gcfuri.protocol.StationCoverageCalendarData;
import solvedex.gctraffic.fileindex.FileIndexRec;
import solvedex.gctraffic.fileindex.FileIndexRegistry.FileIndexRecList;
import solvedex.gctraffic.fileindex.StandardIDFormatter;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.StationShape;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;
import java.util.TreeMap;

/**
 * The index getters of {@link FolderGetterFactory}: all objects of a type, the objects related to
 * one object, and the coverage calendar of one object, all from the registry.
 */
class FolderIndexGetters {

	/**
	 * A station is placed at its first record with a coordinate and carries its labels; a region,
	 * city, route or group at the centroid of its stations.
	 */
	static void addPoint(IndexGeoReceiver receiver, String id, FileIndexRecList recs, GeoType type) {
		// Grouped types get a point only, without labels or count summary.
		if (type != GeoType.station) {
			// Each station counts once in the centroid, however many files it has.
			LatLongCoordinate c = centroidOfStations(recs);
			receiver.addPoint(id, c.getLatitude(), c.getLongitude(), type);
			return;
		}
		// rec has no coordinate only when none of the records has one.
		FileIndexRec rec = first(recs);
		GeoPoint point = receiver.addPoint(id, rec.SG_latitude(), rec.SG_longitude(), type);
		point.setGeoRelationships(rec.SL_regionname(), rec.SL_pathid(), rec.SL_urbanareaname(),
				rec.SL_pathname(), rec.narrative);
		point.setAttribute("description", rec.SL_description());
		point.setAttribute("groupname", rec.SL_groupname());
		FileIndexRec aadt = null;
		for (FileIndexRec r : recs)
			if (r.lastAADTYear > 0 && (aadt == null || r.lastAADTYear > aadt.lastAADTYear))
				aadt = r;
		if (aadt != null)
			point.setCountSummary(aadt.lastAADTYear, "aadt", aadt.lastAADT);
	}

	/** The centroid of the stations that the records name, each at its first coordinate. */
	static LatLongCoordinate centroidOfStations(FileIndexRecList recs) {
		Map<String, LatLongCoordinate> stations = new TreeMap<>();
		for (FileIndexRec rec : recs)
			if (rec.SG_aspoint().isSet())
				stations.putIfAbsent(rec.getStationIDUpperCase(), rec.SG_aspoint());
		return StationShape.getCentroid(new ArrayList<>(stations.values()));
	}

	/** The first record with a coordinate, else the first record. */
	static FileIndexRec first(FileIndexRecList recs) {
		FileIndexRec result = null;
		for (FileIndexRec rec : recs) {
			if (rec.SG_aspoint().isSet())
				return rec;
			if (result == null)
				result = rec;
		}
		return result;
	}

	static class Geo implements GetIndexGeo {
		private final FolderGetterFactory factory;
		private final GeoType type;

		Geo(FolderGetterFactory factory, GeoType type) {
			this.factory = factory;
			this.type = type;
		}

		@Override
		public boolean get(IndexGeoReceiver receiver) throws Exception {
			for (Map.Entry<String, FileIndexRecList> e : factory.index(type).entrySet())
				addPoint(receiver, e.getKey(), e.getValue(), type);
			// The result counts every point in the receiver, not only the ones added here.
			return receiver.size() > 0;
		}
	}

	/**
	 * The objects of the related type named by the records of one object, e.g. the stations of a
	 * region or the groups of a station.
	 */
	static class Related implements GetIndexRelatedGeo {
		private final FolderGetterFactory factory;
		private final GeoType type, relatedType;

		Related(FolderGetterFactory factory, GeoType type, GeoType relatedType) {
			this.factory = factory;
			this.type = type;
			this.relatedType = relatedType;
		}

		@Override
		public boolean get(String indexID, IndexGeoReceiver receiver) throws Exception {
			// The requested ID is normalised with fixID so it matches the index keys.
			FileIndexRecList recs = factory.index(type).get(StandardIDFormatter.fixID(indexID));
			if (recs == null)
				return false;
			TreeMap<String, FileIndexRecList> related = new TreeMap<>();
			for (FileIndexRec rec : recs)
				for (String id : FolderGetterFactory.idsOf(rec, relatedType))
					related.computeIfAbsent(id, k -> new FileIndexRecList()).doReceive(rec);
			for (Map.Entry<String, FileIndexRecList> e : related.entrySet())
				addPoint(receiver, e.getKey(), e.getValue(), relatedType);
			return receiver.size() > 0;
		}
	}

	/**
	 * A station's calendar lists its files by the type the registry gives them; the other types
	 * get their place and labels only.
	 */
	static class Coverage implements GetCoverage {
		private final FolderGetterFactory factory;
		private final GeoType type;

		Coverage(FolderGetterFactory factory, GeoType type) {
			this.factory = factory;
			this.type = type;
		}

		@Override
		public boolean get(CoverageCalendarData data) throws Exception {
			FileIndexRecList recs = factory.index(type).get(StandardIDFormatter.fixID(data.getID()));
			if (recs == null)
				return false;
			// displayID keeps the ID as requested; only the lookup uses the fixed form.
			data.displayID = data.getID();
			if (type != GeoType.station) {
				LatLongCoordinate c = centroidOfStations(recs);
				data.shape.setAsPoint(c.getLatitude(), c.getLongitude());
				return true;
			}
			FileIndexRec rec = first(recs);
			data.region = rec.SL_regionname();
			data.city = rec.SL_urbanareaname();
			data.group = rec.SL_groupname();
			data.route = rec.SL_pathid();
			data.segment = rec.SL_pathlrs();
			data.setNarrative(rec.narrative, rec.narrativemarkup);
			data.shape.setAsPoint(rec.SG_latitude(), rec.SG_longitude());
			if (data instanceof StationCoverageCalendarData) {
				StationCoverageCalendarData s = (StationCoverageCalendarData) data;
				s.devtype = rec.devtype();
				s.dirntype = rec.dirntype();
				s.meastype = rec.meastype();
			}
			for (FileIndexRec r : recs) {
				// Any file with a time range marks the object as having a recent packet.
				if (!r.file.isTimeless())
					data.setHasRecentPacket();
				switch (r.fileType) {
				case annualhistory:
					data.annual.setCountFile(r.file);
					break;
				case oneyear:
					data.getOrCreate(r.getYear()).setCountFile(r.file);
					break;
				case onemonth:
					// getMonth is 1-based and the months array is 0-based.
					data.getOrCreate(r.getYear()).months[r.getMonth() - 1].setCountFile(r.file);
					break;
				case oneday:
					data.getOrCreate(r.getYear()).months[r.getMonth() - 1].setDayFile(r.file);
					break;
				case survey:
					// A survey is listed under the month it falls in, with its survey label.
					data.getOrCreate(r.getYear()).months[r.getMonth() - 1].addSurveyFile(r.file, r.SL_surveyid());
					break;
				// File types not listed here do not appear in the calendar.
				default:
				}
			}
			return true;
		}

		/** No daily extension: days carry their file only. */
		@Override
		public Function<Object, Map<String, Object>> getDayEncoder() {
			// Null: no day encoder is offered.
			return null;
		}

		@Override
		public Function<Map<String, Object>, Object> getDayDecoder() {
			return null;
		}
	}
}
