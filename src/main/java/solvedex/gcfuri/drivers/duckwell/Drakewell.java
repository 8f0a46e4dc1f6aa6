/*
 * Scrapes a traffic-counter web site to serve a group index, station lists, coverage calendars and
 * daily or monthly count files for one domain. The constructor flag fixes the URL parameter
 * naming, the default home URL and sgid, the site factory given to the scraper, and which pages
 * are scraped; onInit then fills pageUrls, which every later fetch reads. Each request downloads a
 * page into a scratch file under domainDir, hands it to the scraper or DWGridTable, and writes the
 * parsed result as GeoJSON or as a raw traffic data file. Monthly counts repeat the daily fetch
 * for each day and merge the tallies, reporting progress to the listener and stopping by exception
 * when the listener declines.
 */
package solvedex.gcfuri.drivers.duckwell;

import solvedex.crawler.utils.GetTable;
import solvedex.crawler.utils.HTMLTableX;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.get.StopFetchingException;
import solvedex.gcfuri.protocol.CoverageCalendarData;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.gcfuri.protocol.StationCoverageCalendarData;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.io.PrintWriter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public abstract class Drakewell extends NonGCFUriFileServerDriver {

	/**
	 * The one group this driver knows; the group index writes only this ID, and a related-stations
	 * request for any other group returns without setting the response.
	 */
	private String CCS_GroupID= "ccs";

	final protected PageUrls pageUrls= new PageUrls();

	private String defaultHomeUrl= null;
	private String defaultSGID= null;

	final protected DuckwellScraper scraper;

	/**
	 * With the flag true the defaults for home URL and sgid are set and sites are built as
	 * DWSiteIreland; with it false both defaults stay null, so the configuration has to supply
	 * them.
	 */
	public Drakewell(boolean nra_or_gdotparameters) {
		pageUrls.setParameterNaming(nra_or_gdotparameters);
		//default URLs for NRA
		if (nra_or_gdotparameters) {
			defaultHomeUrl= "https://www.nratrafficdata.ie/c2";
			defaultSGID= "ZvyVmXU8jBt9PJE$c7UXt6";
		}
		scraper= new DuckwellScraper(nra_or_gdotparameters?new DWSiteFactoryIreland():new DWSiteFactory());
	}

	@Override
	protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception {
		// The configured driver URL takes priority and the default is used only when it is null.
		pageUrls.home= config.getDriverUrl();
		if (pageUrls.home==null)
			pageUrls.home= defaultHomeUrl;
		//look for parameter "SGID"
		//(find these the first time by looking at the main website)
		if (config.driverConfig!=null) {
			// Only the first '|'-separated piece is used as the sgid, so a driverConfig of "a|b"
			// gives sgid "a".
			String[] _sgids= RawFmtUtils.split(config.driverConfig, '|');
			pageUrls.sgid= _sgids[0];
		}
		// Still null when driverConfig is absent and the flag was false.
		if (pageUrls.sgid==null)
			pageUrls.sgid= defaultSGID;
	}
	@Override
	public void doGetIndex_GeoPrimaryGroup(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener,
			GCFUriGetGeoResponse response) throws Exception {
		// Writes one fixed feature at coordinate 0,0 without contacting the site.
		final File toFile =domainDir.getGeoFile(gcf);
		GeoJSONPrinter out= new GeoJSONPrinter(toFile);
		try {
			//TODO load from file? (website has names?)
			HashMap<String, Object> props= new HashMap<>();
			props.put("description", "Continuous Stations");
			out.printFeature(CCS_GroupID, 0, 0, props);

		} finally {
			out.close();
		}
		response.setRawFile(toFile, true, getCacheID());
	}
	@Override
	protected void doGetIndex_StationsRelatedToGroup(GCFDomain domain, String groupID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
		final String gid;
		// The comparison ignores case, so "CCS" is accepted too.
		if (groupID.equalsIgnoreCase(CCS_GroupID)) {
			gid= pageUrls.getCCS_ID();
		}
		else
			return;

		final File saveToFilename= domainDir.getScratchData(getUniqueID()+".html");
		final List<DWSite> sites;
		// The flag chooses which page lists the stations; both paths return null when the download
		// fails, and then the response is left untouched.
		if (pageUrls.nra_or_gdotparameters)
			//NRA uses this page:
			sites= getMapBasic(gid, saveToFilename);
		else
			//GDOT uses this page:
			sites= getCalendarAlt(gid, saveToFilename);
		if (sites==null)
			return;

		GCFIndexRelatedUri gcf= new GCFIndexRelatedUri(GeoType.group, groupID, GeoType.station);
		File result= domainDir.getGeoFile(gcf);
		printGeoJSONStations(sites, pageUrls.nra_or_gdotparameters, result);
		response.setRawFile(result, false, getCacheID());
	}

	
	/**
	 * When siteId_or_cosit is true each feature is keyed by siteId, otherwise by cosit; the
	 * stations list is written in its given order.
	 */
	protected void printGeoJSONStations(List<DWSite> stations, boolean siteId_or_cosit, File toFile) throws Exception {
		GeoJSONPrinter out= new GeoJSONPrinter(toFile);
		try {
			for (DWSite srec: stations) {
				HashMap<String, Object> props= new HashMap<>();
				props.put("region", srec.getRegion());
				props.put("route", srec.getRoute());
				props.put("name", srec.getName());
				props.put("description", srec.addrs);
				out.printFeature(siteId_or_cosit?srec.siteId:srec.cosit, srec.lat, srec.lng, props);
			}
		} finally {
			out.close();
		}
	}

	/*
	 * a map with info about stations that the Duckwell software tracks.
	 * <b>not</b> public sensors only.
	 */
	protected List<DWSite> getMapBasic(final String groupIndex, final File saveToFilename) throws Exception {
		final String url= pageUrls.getMapBasic(groupIndex);
		// Returns null on a failed download; on success the scratch file stays on disk after
		// parsing.
		final boolean didDownload= simpleWebPageLoader.download(url, saveToFilename);
		if (!didDownload)
			return null;

		return scraper.parseStationsInHomepage(saveToFilename);
	}
	/*
	 * this is the table in the center panel at top
	 */
	private List<DWSite> getCalendarAlt(final String groupIndex, final File saveToFilename) throws Exception {
		// Requests the calendar page with a null station, which is the page listing the stations.
		final String url= pageUrls.getCalendarAlt(null);
		final boolean didDownload= simpleWebPageLoader.download(url, saveToFilename);
		if (!didDownload)
			return null;

		return scraper.parseStationsInCalendar(saveToFilename);
	}

	@Override
	public File doGetCoverageStation(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception {
		final File saveToFilename= domainDir.getScratchData(getUniqueID()+".html");
		final String url= pageUrls.getCalendarJS(gcf.object_id);
		// Each calendar entry becomes a month with data in the coverage written to the coverage
		// file for this gcf.
		final boolean didDownload= simpleWebPageLoader.download(url, saveToFilename, 10);
		if (!didDownload)
			return null;

		List<DWCalendarEntry> entries= scraper.parseCalendar(saveToFilename);
		StationCoverageCalendarData coverage= toStationCoverage(gcf.object_id, entries);
		
		File result= domainDir.getCoverageFile(gcf);
		printTime(coverage, result);
		
		return result;
	}
	/**
	 * Hourly-by-direction report for one day; the start and end date are both the day of gc,
	 * formatted as an ISO 8601 date.
	 */
	private RawTrafficData _doGetRawVolumeDayHourlyDirection(GregorianCalendar gc, String stationID, final File saveToFilename) throws Exception {
		String dateStr= RawFmtUtils.ISO8601_DATEONLY_format(gc.getTimeInMillis());
		
		final String url= pageUrls.getTFHourDirection(stationID, dateStr, dateStr);
		final boolean didDownload;
		// A download exception is logged and reported as null here, whereas the two by-lane report
		// fetches let it propagate.
		try {
			didDownload= simpleWebPageLoader.download(url, saveToFilename, 30);
		} catch (Exception ex) {
			logError(ex);
			return null;
		}
		if (!didDownload)
			return null;

		try {
			final List<String> gridTableLines= DWGridTable.scrape(saveToFilename);
			// Overwrites the downloaded HTML in the scratch file with just the extracted table
			// lines.
			saveLines(gridTableLines, saveToFilename);
			final HTMLTableX gridTable= GetTable.convertToHTMLTable(gridTableLines, false);
			if (gridTable==null)
				return null;
			
			final RawTrafficData result= scraper.toRawTrafficVolumeData(gridTable, gc.getTimeInMillis());
			return result;

		} finally {
			// Runs for every outcome once the download has succeeded, including the null return
			// and a parse exception.
			saveToFilename.delete();
		}
	}

	private RawTrafficData _doGetRawVolumeDayByLaneReport(GregorianCalendar gc, String stationID, final File saveToFilename) throws Exception {
		String dateStr= RawFmtUtils.ISO8601_DATEONLY_format(gc.getTimeInMillis());
		
		final String url= pageUrls.getTFDayVolumeByLaneReport(stationID, dateStr, dateStr);
		final boolean didDownload= simpleWebPageLoader.download(url, saveToFilename, 10);
		if (!didDownload)
			return null;

		try {
			final List<String> gridTableLines= DWGridTable.scrape(saveToFilename);
			saveLines(gridTableLines, saveToFilename);
			final HTMLTableX gridTable= GetTable.convertToHTMLTable(gridTableLines, false);
			if (gridTable==null)
				return null;
			
			final RawTrafficData result= scraper.toRawTrafficVolumeData(gridTable, gc.getTimeInMillis());
			return result;

		} finally {
			saveToFilename.delete();
		}
	}

	/**
	 * Per-lane vehicle class report for one day, converted with the class-by-lane conversion
	 * rather than the volume one.
	 */
	private RawTrafficData _doGetRawClassDayByLane(GregorianCalendar gc, String stationID, File saveToFilename) throws Exception {
		String dateStr= RawFmtUtils.ISO8601_DATEONLY_format(gc.getTimeInMillis());
		final String url= pageUrls.getTFDayClassReport(stationID, dateStr, dateStr);
		final boolean didDownload= simpleWebPageLoader.download(url, saveToFilename, 10);
		if (!didDownload)
			return null;

		try {
			final List<String> gridTableLines= DWGridTable.scrape(saveToFilename);
			saveLines(gridTableLines, saveToFilename);
			final HTMLTableX gridTable= GetTable.convertToHTMLTable(gridTableLines, false);
			if (gridTable==null)
				return null;
			
			final RawTrafficData result= scraper.toRawTrafficClassDataByLane(gridTable, gc.getTimeInMillis());
			return result;

		} finally {
			saveToFilename.delete();
		}
	}
	/**
	 * Writes each line followed by a line break, replacing any earlier content of output.
	 */
	private void saveLines(List<String> lines, File output) throws Exception {
		PrintWriter out= new PrintWriter(output);
		try {
			for (String line: lines)
				out.println(line);
			out.flush();
		} finally {
			out.close();
		}
	}
	private RawTrafficData _doGetRawDay(GregorianCalendar gc, String stationID, final File saveToFilename) throws Exception {
		// With the flag true only the hourly-by-direction report is tried.
		if (pageUrls.nra_or_gdotparameters)
			return _doGetRawVolumeDayHourlyDirection(gc, stationID, saveToFilename);

		// Otherwise the class report is tried first and the volume-by-lane report only when it
		// yields null; both use the same scratch file name, which the first attempt removes once
		// its download succeeds.
		RawTrafficData result=_doGetRawClassDayByLane(gc, stationID, saveToFilename);
		if (result==null)
			result=_doGetRawVolumeDayByLaneReport(gc, stationID, saveToFilename);
		return result;
	}
	@Override
	protected File doGetCountsRecent_Station(GCFCountsRecentUri gcf, GCFUriGetListener listener) throws Exception {
		GCFCountsSelectedPeriodUri uri=new GCFCountsSelectedPeriodUri(gcf.object_type, gcf.object_id);
		GregorianCalendar gc= RawFmtUtils.newGregorianCalendar();
		// Works across month and year ends, for example a run on 1 March asks for the last day of
		// February.
		gc.add(GregorianCalendar.DAY_OF_MONTH, -1);	//yesterday
		// Calendar MONTH counts from 0, so +1 passes 1 to 12 to setDay.
		uri.setDay(gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH)+1, gc.get(GregorianCalendar.DAY_OF_MONTH));
		return doGetCounts_Day(uri, listener);
	}

	@Override
	public File doGetCounts_Day(GCFCountsSelectedPeriodUri gcf, GCFUriGetListener listener) throws Exception {
		// Only station objects have counts; any other type gives null.
		if (gcf.object_type!=GeoType.station)
			return null;
		GregorianCalendar gc= gcf.getStartTimeCalendar();

		final File saveToFilename= domainDir.getScratchData(getUniqueID()+".html");
		RawTrafficData data= _doGetRawDay(gc, gcf.object_id, saveToFilename);
		if (data==null)
			return null;

		RawTrafficDataFilename fn= new RawTrafficDataFilename();
		fn.setStationID(gcf.object_id);
		fn.setStartDate(gc);
		// The file name is built from station ID and start date inside the directory for this gcf,
		// and any existing file is overwritten.
		File result= new File(domainDir.getDir(gcf), fn.toString());
		RawTrafficDataFileTXTEncoder.writeData(result, data);
		return result;
	}
	@Override
	public File doGetCounts_Month(GCFCountsSelectedPeriodUri gcf, GCFUriGetListener listener) throws Exception {
		if (gcf.object_type!=GeoType.station)
			return null;
		GregorianCalendar gc= gcf.getStartTimeCalendar();
		long startDate= gc.getTimeInMillis();

		RawTrafficDataFilename fn= new RawTrafficDataFilename();
		fn.setStationID(gcf.object_id);
		fn.setStartDate(RawFmtUtils.newGregorianCalendar(startDate));
		File result= new File(domainDir.getDir(gcf), fn.toString());
		// A month file already on disk is returned without any download.
		if (result.exists())
			return result;
		
		RawTrafficData monthData= new RawTrafficData();

		// The whole month is reported as one task whose progress fraction rises per day.
		listener.onStart(1);
		if (!listener.onProgress(1, 0))
			throw new StopFetchingException();
		
		// Kept as a double so the division at the progress call is not integer division; in a
		// 31-day month, day 16 reports 15/31, about 0.48.
		double daysInMonth= gc.getActualMaximum(GregorianCalendar.DATE);
		int thisMonth= gc.get(GregorianCalendar.MONTH);
		// Steps one day at a time until the month changes, so gc ends on the first day of the next
		// month, which becomes the end time below.
		for (;gc.get(GregorianCalendar.MONTH)==thisMonth;) {
			File saveToFilename= domainDir.getScratchData(getUniqueID()+".html");
			RawTrafficData daydata= _doGetRawDay(gc, gcf.object_id, saveToFilename);

			if (daydata!=null) {
				// The first day with data supplies the S and T headers; later days add only their
				// tallies.
				if (monthData.header.S.getNumberOfChannels()==0) {
					//Nasty hack
					monthData.header.S.copyFrom(daydata.header.S);
					monthData.header.T.copyFrom(daydata.header.T);
				}
				for (VehicleTallyRec rec: daydata.tallies())
					monthData.addTally(rec);
			}
			// A false answer from the listener aborts the whole month and nothing is written.
			boolean continueFetching= listener.onProgress(1, (gc.get(GregorianCalendar.DATE)-1)/daysInMonth);
			if (!continueFetching)
				throw new StopFetchingException();

			gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
		}
		boolean continueFetching= listener.onProgress(1, 1);
		if (!continueFetching)
			throw new StopFetchingException();

		//if no data
		if (monthData.numberOfTallies()==0)
			return null;
		
		monthData.header.S.SR.setStartTime(startDate);
		monthData.header.S.SR.setEndTime(gc.getTimeInMillis());

		RawTrafficDataFileTXTEncoder.writeData(result, monthData);

		return result;
	}

	/*
	 * convert the calendar entries to a StationCoverageCalendarData
	 */
	private StationCoverageCalendarData toStationCoverage(String stationID, List<DWCalendarEntry> entries) {
		// With the flag true the annual history file is marked as available.
		StationCoverageCalendarData result= new StationCoverageCalendarData(stationID);
		if (pageUrls.nra_or_gdotparameters)
			result.annual.setAnnualHistoryFile();
		
		// Each entry marks its month; the month index from the calendar counts from 0 and indexes
		// months directly.
		for (DWCalendarEntry e: entries) {
			GregorianCalendar cal= e.toCal();
			int year= cal.get(GregorianCalendar.YEAR);
			CoverageCalendarData.MonthData m= result.getOrCreate(year).months[cal.get(GregorianCalendar.MONTH)];
			// Several entries in the same month set the month file once.
			if (!m.hasMonthFile())
				m.setMonthFile(1, 1L);
		}
		return result;
	}

	/**
	 * Non-static inner class handed to the scraper so it creates DWSiteIreland instances.
	 */
	class DWSiteFactoryIreland extends DWSiteFactory {
		@Override
		public DWSite create() {
			return new DWSiteIreland();
		}
	}
}
