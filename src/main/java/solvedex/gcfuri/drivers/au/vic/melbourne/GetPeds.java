/*
 * Pedestrian counter driver. The station geo index joins the sensors in a live "today" snapshot
 * with station locations from helper data. Recent counts turn that snapshot's 24 hourly values
 * into hourly tallies. Coverage marks every month from January three years back up to 60 days
 * before now. Monthly counts download a combined CSV once, split it per station with
 * MonthlyCombinedCSV, and write one file per station.
 */
package solvedex.gcfuri.drivers.au.vic.melbourne;

import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.gcfuri.protocol.StationCoverageCalendarData;
import solvedex.gcfuri.protocol.StationCoverageDataEncoder;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class GetPeds extends NonGCFUriFileServerDriver {





	private String API_GET_TODAY = "https://compedapi.herokuapp.com/api/gettoday/";
	private String API_DATA_DOWNLOAD = "http://www.pedestrian.melbourne.vic.gov.au/datadownload/";
	
	
	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		result.supportedData.stations.index_geo = true;
		result.supportedData.stations.index_coverage = true;
		result.supportedData.stations.counts.recent = true;
		result.supportedData.stations.counts.month = true;
	}
	
	@Override
	public File doGetCoverageStation(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception {
		// Called only for its side effect of fetching the helper station data; the return value is
		// discarded.
		getPedLocations(gcf.domain); //we use it to grab an updated ids file incase we need it
		File result = domainDir.getCoverageFile(gcf);
		StationCoverageCalendarData data = new StationCoverageCalendarData(gcf.object_id);
		long now = System.currentTimeMillis();
		int startyear = RawFmtUtils.getYear(now) - 3;
		// Example: if now is mid-March, lastTime falls in mid-January. January is the last month
		// marked, because its start is before lastTime and February's is not.
		long lastTime = now - 60L * RawFmtUtils.MSEC_IN_DAY;
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(startyear, 0, 1, 0);
		while (gc.getTimeInMillis() < lastTime) {
    		int year = gc.get(Calendar.YEAR);
    		int month = gc.get(Calendar.MONTH);
			data.getOrCreate(year).months[month].setMonthFile(1, 0);
        	gc.add(Calendar.MONTH, 1);
		}
		StationCoverageDataEncoder enc = new StationCoverageDataEncoder();
		enc.printStationCoverage(data, result);
		return result;
	}


	@Override
	public File doGetCountsRecent_Station(GCFCountsRecentUri gcf, GCFUriGetListener listener) throws Exception {
		PedLocations stations = getPedLocations(gcf.domain);
		
		File gettoday = domainDir.getScratchData("gettoday.json");
		getToDayFile(gettoday);
		AllSensorData gettodayFile = new AllSensorData(gettoday);
		
		// Looked up by upper-cased ID in the snapshot.
		Integer[] counts24 = gettodayFile.getRecent24(gcf.object_id);
		
		
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		try {
			// Station metadata is optional. If the lookup or set throws, the header keeps only its
			// channel.
			stations.getFromID(gcf.object_id).set(data.header.S);
		} catch (Exception e) {
			//skip
		}
		
		data.header.S.SR.setStartTime(gettodayFile.thedate);
		
		data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.peds);
		data.header.T.TD = TallyDurationEnum.hr;
		for (int h = 0; h < counts24.length; h++) {
			// Hour h is stamped h hours after thedate; for example, h = 5 gives thedate + 5 ×
			// MSEC_IN_HOUR. Hours whose count is null, because it was negative in the snapshot,
			// get no tally.
			long hour = gettodayFile.thedate + h * RawFmtUtils.MSEC_IN_HOUR;
			VehicleTallyRec rec = data.header.T.create(1, 0, hour);
			if (counts24[h] != null) {
				rec.trafficmonitoring.totalPedestrians = counts24[h];
				data.addTally(rec);
			}
		}
		RawTrafficDataFilename fn = RawTrafficDataFilename.createTimeless(gcf.object_id, WKTimelessFileID.recentpacket);
		File result = new File(domainDir.getDir(gcf), fn.toString());
		RawTrafficDataFileTXTEncoder.writeData(result, data);
		return result;
	}

	/**
	 * Leaves the snapshot at result; callers parse it right after this returns.
	 */
	private void getToDayFile(File result) throws Exception {
		result.delete();
		
		boolean shouldGet = false;
		if (result.exists()) {
			final long timeSince = System.currentTimeMillis() - result.lastModified();
			if (timeSince > RawFmtUtils.MSEC_IN_HOUR) {
				shouldGet = true;
			}
		} else {
			shouldGet = true;
		}
		if (shouldGet) {
			simpleWebPageLoader.download(API_GET_TODAY, result, 100);
		}
		
		
	}

	@Override
	public void doGetIndex_GeoPrimaryStation(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
		PedLocations stations = getPedLocations(gcf.domain);
		
		File gettoday = domainDir.getScratchData("gettoday.json");
		getToDayFile(gettoday);
		AllSensorData gettodayFile = new AllSensorData(gettoday);
		
		File saveToFilename = domainDir.getGeoFile(gcf);
		GeoJSONPrinter out = new GeoJSONPrinter(saveToFilename);
		try {
			for (AllSensorData.SensorData srec : gettodayFile.sensors.values()) {
				HashMap<String,Object> props = new HashMap();
				// A sensor with no known location is still listed, at 0,0 and without a
				// description.
				double lat=0.0, lng = 0.0;
				try {
					PedLocations.PedLocation pl = stations.getFromID(srec.ID);
					lat = pl.latlng[0];
					lng = pl.latlng[1];
					props.put("description", pl.description);
				} catch (Exception e) {
					//skip
				}
				
				out.printFeature(srec.ID, lat, lng, props);
			}
		} finally {
			out.close();
		}
		response.setRawFile(saveToFilename, false, getCacheID());
		

	}

	@Override
	public File doGetCounts_Month(GCFCountsSelectedPeriodUri uri, GCFUriGetListener listener) throws Exception {
		//http://www.pedestrian.melbourne.vic.gov.au/datadownload/March_2021.csv
		String[] monthStr = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
		// getMonth is 1-based, so month 3 selects "March" and gives "March_" + year + ".csv".
		String fileName = monthStr[uri.getMonth()-1] + "_" + uri.getYear() + ".csv";
		File result = domainDir.getScratchData(fileName);
		// Once downloaded and split, a month is never fetched or split again.
		if (!result.exists()) {
			String url = API_DATA_DOWNLOAD + fileName;
			try {
				simpleWebPageLoader.download(url, result, 100);
				splitMonth(uri, result);
			} catch (Exception e) {
				// The cached CSV is removed if either the download or the split fails, so the
				// month is fetched again on the next request.
				result.delete();
				throw e;
			}
		}
		return domainDir.getGCF(uri);
	}
	
	private void splitMonth(GCFCountsSelectedPeriodUri uri, File result) throws Exception {
		PedLocations stations = getPedLocations(uri.domain);
		
		MonthlyCombinedCSV csv = new MonthlyCombinedCSV();
		RawTrafficDataPlusFilename[] files = csv.split(result);
		for (RawTrafficDataPlusFilename r : files) {
			// Stations are matched by the CSV column header as a description. An unknown header
			// creates a new location, so its data is still written.
			PedLocations.PedLocation loc = stations.getFromDescription(r.fileName.getStationID());
			if (loc == null) {
				//we do not know it..
				loc = stations.createPedLocation(r.fileName.getStationID());
			}
			loc.set(r.data.header.S);
			// Every station file starts at the beginning of the requested month.
			r.data.header.S.SR.setStartTime(uri.getStartTimeCalendar().getTimeInMillis());
			// The output URI uses the location's own ID, not the ID from the request.
			GCFCountsSelectedPeriodUri newData = new GCFCountsSelectedPeriodUri(GeoType.station, loc.ID);
			newData.setMonth(uri.getYear(), uri.getMonth());
			File writeTo = domainDir.getGCF(newData);
			RawTrafficDataFileTXTEncoder.writeData(writeTo, r.data);
		}
	}
	
	/**
	 * Parses the helper station GeoJSON again on every call; nothing is cached in memory.
	 */
	private PedLocations getPedLocations(GCFDomain domain) throws Exception {
		File result = getHelperStationData(domain);
    	
    	return new PedLocations(GeoJSONParser.parse(result));
	}
}
