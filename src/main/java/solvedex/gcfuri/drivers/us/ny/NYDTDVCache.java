/*
 * Keeps the scratch files for New York count data and turns them into per-station output files.
 * The driver downloads a CCS layer and numbered short-duration pages into scratch files.
 * parseAllStations reads them back, rewrites each feature's id and properties, and merges
 * everything into one collection. While parsing, each feature gets a coverage file, plus an
 * annual-count file when an AADT value exists. The VOL, CLASS, SPEED and WIM report properties
 * become yearly PDF entries in that coverage.
 */
package solvedex.gcfuri.drivers.us.ny;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.browser.FixIDFactory;
import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.StationCoverageCalendarData;
import solvedex.gcfuri.protocol.StationCoverageDataEncoder;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.GregorianCalendar;

public class NYDTDVCache extends StationSplitterAndCaching {


	/**
	 * Scratch file for the layer-0 download; it is parsed first and deleted by clearFiles.
	 */
	public final File CCS;
	private final StationCoverageDataEncoder coverageEncoder = new StationCoverageDataEncoder();

	/**
	 * Pages are named by their first object ID, so page 3 maps to "short_duration_3000.json",
	 * matching the offsets in URLs.shortduration.
	 */
	public final File SHORT_DURATION(int pageID) {
		return domainCache.getScratchData("short_duration_" + (pageID*1000) + ".json");
	}

	/**
	 * The download, parse and delete loops all use this bound, so clearFiles reaches every page
	 * name that could have been written.
	 */
	public static final int MAX_PAGES = 50;

	public final URLs urls = new URLs();

	public NYDTDVCache(GCFDomainCache domainDir) {
		super(domainDir);

		CCS = 			domainDir.getScratchData("ccs.json");
	}

	@Override
	public void clearFiles() {
		// File.delete returns false for files that were never downloaded, so pages skipped by the
		// early break cause no error.
		CCS.delete();
		for (int pageID = 0; pageID < MAX_PAGES; pageID++) {
			SHORT_DURATION(pageID).delete();
		}
	}

	@Override
	protected GeoJSONFeatureCollection parseAllStations(int levelID, GCFUriGetListener listener) throws Exception {
		GeoJSONParser parser = new GeoJSONParser();


		GeoJSONFeatureCollection result = (GeoJSONFeatureCollection) parser.parse(CCS);
		for (GeoJSONFeature f: result) {
			// Each feature is rewritten before any short-duration page is read, and printStation
			// writes its files during this call.
			reassignCCSFeatureProps(f);
		}

		for (int pageID = 0; pageID < MAX_PAGES; pageID++) {
			File sd = SHORT_DURATION(pageID);
			listener.onProgress(2, ((double)pageID) / ((double)MAX_PAGES));
			if (sd.exists()) {
				GeoJSONFeatureCollection fc_shortduration = (GeoJSONFeatureCollection) parser.parse(sd);
				for (GeoJSONFeature f: fc_shortduration) {
					reassignShortDurationFeatureProps(f);
					result.features.add(f);
				}
			}
		}
		listener.onProgress(2, 1.0);

		return result;
	}


	/**
	 * CCS features take their id from CC_ID and start in group "CCS", which becomes "WIM" when a
	 * weight report is available.
	 */
	private void reassignCCSFeatureProps(GeoJSONFeature f) throws Exception {
		f.id = FixIDFactory.create().apply(f.properties.getString("CC_ID"));
		f.setProperty("group", "CCS");
		// The region is the first two characters of RC_ID ("AB123" gives "AB"). A null or
		// one-character RC_ID throws here, which aborts the whole rebuild.
		f.setProperty("region", f.properties.getString("RC_ID").substring(0, 2));
		f.setProperty("city", f.properties.getString("MUNI"));
		f.setProperty("route", f.properties.getString("TDV_ROUTE"));
		f.setProperty("description", "Btw " + f.properties.getString("BEGINDESC") + " and " + f.properties.getString("ENDDESC"));

		String AADT_YEAR = f.properties.getString("AADT_YEAR");
		// AADT is stored only when a year is present; a missing or non-numeric AADT value then
		// throws in parseDouble.
		if (AADT_YEAR != null) {
			csumm.setAADT(f, Integer.parseInt(AADT_YEAR), Double.parseDouble(f.properties.getString("AADT")));
		}

		ReportFiles REPORTS = new ReportFiles(f, this);
		if (REPORTS.WIM.isAvailable()) {
			f.setProperty("group", "WIM");
		}

		// This runs last because printStation reads the properties and group set above.
		printStation((String)f.id, f, REPORTS);
	}





	/**
	 * Short-duration features use RC_ID as their id and take AADT from CURRENT_YR and CURRENT_AA.
	 * They get a group only when a weight report makes them "WIM".
	 */
	private void reassignShortDurationFeatureProps(GeoJSONFeature f) throws Exception {
		f.id = FixIDFactory.create().apply(f.properties.getString("RC_ID"));
		f.setProperty("region", f.properties.getString("RC_ID").substring(0, 2));
		f.setProperty("city", f.properties.getString("MUNI"));
		f.setProperty("route", f.properties.getString("TDV_ROUTE"));
		f.setProperty("description", "Btw " + f.properties.getString("BEGINDESC") + " and " + f.properties.getString("ENDDESC"));

		String CURRENT_YR = f.properties.getString("CURRENT_YR");
		if (CURRENT_YR != null) {
			csumm.setAADT(f, Integer.parseInt(CURRENT_YR), Double.parseDouble(f.properties.getString("CURRENT_AA")));
		}
		ReportFiles REPORTS = new ReportFiles(f, this);

		if (REPORTS.WIM.isAvailable()) {
			f.setProperty("group", "WIM");
		}

		printStation((String)f.id, f, REPORTS);
	}

	/**
	 * Returns "CCS" whenever CC_ID is present. Otherwise it returns "RAMP" for a case-insensitive
	 * ROADWAYTYP of ramp, else null.
	 */
	private String getGroup(GeoJSONFeature f) {
		String CC_ID = f.properties.getString("CC_ID");
		if (CC_ID != null) {
			return "CCS";
		}

		String ROADWAYTYP = f.properties.getString("ROADWAYTYP");
		if ((ROADWAYTYP != null) && (ROADWAYTYP.equalsIgnoreCase("RAMP"))) {
			return "RAMP";
		}

		return null;
	}

	/**
	 * Always writes a coverage file, and writes an annual-count file only when the feature carries
	 * AADT.
	 */
	private void printStation(String ID, GeoJSONFeature f, ReportFiles REPORTS) throws Exception {
		File coverageFile = getStationCoverageFile(ID, false);

		// toLngLat gives [lng, lat], so the indices are swapped for the latitude-first setters.
		double[] lngLat = f.geometry.getCenter().toLngLat();
		StationCoverageCalendarData coverageData = new StationCoverageCalendarData((String)f.id);
		coverageData.shape.setAsPoint(lngLat[1], lngLat[0]);
		coverageData.region = f.properties.getString("RC_ID").substring(0, 2);
		coverageData.city = f.properties.getString("MUNI");
		coverageData.route = f.properties.getString("TDV_ROUTE");
		coverageData.setNarrative("Btw " + f.properties.getString("BEGINDESC") + " and " + f.properties.getString("ENDDESC"), null);

		REPORTS.addToCoverage(coverageData);

		RawTrafficData data;

		File gcfFile = getAADTHistory(GeoType.station, (String)f.id);

		csumm c = new csumm(f);
		if (c.isAADT()) {
			// The annual flag is set before the coverage file is printed so the file records it.
			coverageData.setHasAnnual();
			data = createRawTrafficData(f, c);
			RawTrafficDataFileTXTEncoder.writeData(gcfFile, data);
		}
		coverageEncoder.printStationCoverage(coverageData, coverageFile);
	}


	/**
	 * Builds one record with a single channel, a single aadt field and yearly duration, holding
	 * one tally dated from the AADT year.
	 */
	private RawTrafficData createRawTrafficData(GeoJSONFeature f, csumm c) throws Exception {
		RawTrafficData result = new RawTrafficData();

		result.header.S.addChannel(0);
		result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadt );
		result.header.T.TD = TallyDurationEnum.year;

		double[] lngLat = f.geometry.getCenter().toLngLat();
		result.header.S.SG.point.setLatLng(lngLat[1], lngLat[0]);

		result.header.S.SL.addStationLabel(StationLabelElementField.regionname, f.properties.getString("RC_ID").substring(0, 2));
		result.header.S.SL.addStationLabel(StationLabelElementField.pathid, f.properties.getString("TDV_ROUTE"));
		result.header.S.SL.addStationLabel(StationLabelElementField.urbanareaname, f.properties.getString("MUNI"));
		result.header.S.SL.addStationLabel(StationLabelElementField.description, "Btw " + f.properties.getString("BEGINDESC") + " and " + f.properties.getString("ENDDESC"));


		// The date is built from c.year with the arguments 0, 1 and 0.
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(c.year, 0, 1, 0);

		VehicleTallyRec tally = result.header.T.create(0, 0, gc.getTimeInMillis());
		tally.trafficmonitoring.aadt = c.value;

		result.addTally(tally);

		return result;
	}

	/**
	 * Pairs each report kind with its *_TXT label and *_TDV path properties.
	 */
	static class ReportFiles {

		ReportFile VOL;
		ReportFile CLASS;
		ReportFile SPEED;
		ReportFile WIM;

		ReportFiles(GeoJSONFeature f, NYDTDVCache cache) {
			VOL = new ReportFile("Volume", f.properties.getString("VOL_TXT"), f.properties.getString("VOL_TDV"), cache);
			CLASS = new ReportFile("Class", f.properties.getString("CLASS_TXT"), f.properties.getString("CLASS_TDV"), cache);
			SPEED = new ReportFile("Speed", f.properties.getString("SPEED_TXT"), f.properties.getString("SPEED_TDV"), cache);
			WIM = new ReportFile("Weight", f.properties.getString("WIM_TXT"), f.properties.getString("WIM_TDV"), cache);
		}

		public void addToCoverage(StationCoverageCalendarData coverageData) {
			VOL.addToCoverage(coverageData);
			CLASS.addToCoverage(coverageData);
			SPEED.addToCoverage(coverageData);
			WIM.addToCoverage(coverageData);
		}
	}

	static class ReportFile {

		private final String dataType;
		private final String TXT, TDV;

		private NYDTDVCache parent;

		public ReportFile(String dataType, String TXT, String TDV, NYDTDVCache cache) {
        	this.dataType = dataType;
			this.TXT = TXT;
			this.TDV = TDV;
			this.parent = cache;
        }

		/**
		 * Characters 3 to 6 of TDV are read as the year, so "abc2019/x.pdf" gives 2019. A TDV that
		 * is too short or non-numeric there throws.
		 */
		public int getYear() {
			return Integer.parseInt(TDV.substring(3, 7));
		}

		/**
		 * Returns the text after the last '/', so "/a/b.pdf" gives "b.pdf"; returns null when TDV
		 * has no slash.
		 */
		public String getFileName() {
			int pos = TDV.lastIndexOf('/');
			if (pos > -1) {
				return TDV.substring(pos + 1);
			}
			return null;
		}

		/**
		 * Available only when TXT exists and does not contain " - No "; TDV is not checked.
		 */
		private boolean isAvailable() {
			if (TXT == null) return false;
			if (TXT.contains(" - No ")) return false;
			return true;
		}

		public void addToCoverage(StationCoverageCalendarData coverageData) {
			if (isAvailable()) {
				// The year from TDV selects the calendar bucket, and the TDV path is appended to
				// the PDF base URL.
				coverageData.getOrCreate(getYear()).addContentFile(parent.urls.getDoc(TDV), getFileName(), -1L, "application/pdf", dataType + " " + TXT);
			}
        }
	}

	enum ROADWAYTYP { Road, Route, Ramp }

}
