/*
 * Writes one CSV file per station, with one row for each traffic tally and vehicle class that pass
 * the filters, giving that class's counts across the speed bins. Export calls init, then doExport.
 * init parses the "name=value" user parameter string into options, clears the tallies and sets the
 * tally duration and speed bins on the header. It then rebuilds tallies from vehicle records.
 * doExport writes an optional header row, then the rows built by startFields and the list-joining
 * toString.
 */
package solvedex.gcf.export.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TallyPartOrderEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

public class CSVTallies_SpeedClassExport extends SingleFileExport {

	@Override
	public String getId() { return "csv_speedclass"; }

	@Override
	public String getDescription() { return "CSV/Excel Speed by VehType Class"; }

	@Override
	public String getExt() { return WKFileExportFormatEnum.csv.name();}

	@Override
	public String getOrigin() {	return null; }

	/**
	 * The instance keeps its options between exports; set resets only the speed-bin values, so the
	 * period and class filter of an earlier export stay unless the new parameters override them.
	 */
	public final CSVTallies_SpeedClassExportOptions options = new CSVTallies_SpeedClassExportOptions();
	
	@Override
	protected boolean init(String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception {
		options.set(data.header(), toMap(userParam), useMetricUnits());
		
		data.data.clearTallies();
		data.data.header.T.TO.addPart(TallyPartOrderEnum.TQ);
		
		// The duration must be set before validateVehiclesToTallies, which reads TD to rebuild
		// hourly or in 15-minute periods.
		data.data.header.T.TD = options.hourlyOr15M ?TallyDurationEnum.hr : TallyDurationEnum.m15;
		
		data.data.header.T.TS.setFrom(null, options.numberOfSpeedBins, options.speedBinWidthKph);

		// A rebuild happens only when no tallies remain and vehicle records exist, so it uses the
		// duration and speed bins set just above.
		validateVehiclesToTallies(data);
		
		return true;
	}
	
	/**
	 * Turns "speedbins=20 period=60" into {speedbins=20, period=60}; null or blank input gives an
	 * empty map, and a later duplicate name overwrites an earlier one.
	 */
	Map<String, String> toMap(String userParam) {
		HashMap<String, String> result = new HashMap<>();
		if (userParam == null)
			return result;
		userParam = userParam.trim();
		if (userParam.length() == 0)
			return result;
		
		String[] nvs = RawFmtUtils.split(userParam, ' ');
		for (String nvStr : nvs) {
			nvStr = nvStr.trim();
			if (nvStr.length() > 0) {
				String[] nv = RawFmtUtils.split(nvStr, '=');
				// A token whose split on '=' does not give exactly two parts is dropped without
				// notice.
				if (nv.length == 2) {
					result.put(nv[0].trim(), nv[1].trim());
				}
			}
		}
		return result;
	}
	
	@Override
	protected File doExport(RawTrafficDataPlusFilename dataPlusFilename, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		final String stationID = dataPlusFilename.getStationID();
		// newFile deletes any existing file of that name and throws OutputFileInUseException if it
		// cannot.
		final File toFile = newFile(toDir, stationID + "." + getExt());
		final PrintStream out = new PrintStream(toFile);
		
		try {
			if (options.addHeader)
				out.println(toHeader(dataPlusFilename.data.header));
	
			for (VehicleTallyRec tly : dataPlusFilename.data.tallies()) {
				if (tallyFilter != null && !tallyFilter.test(tly))
					continue;
				
				// Class indices run from 0 to one less than the number of class bins, and each one
				// that passes the class filter gives its own row for this tally.
				for (int vehClass = 0; vehClass < dataPlusFilename.data.header.T.TC.getNumberOfBinsInRecord(); vehClass++) {
					if (!options.vclass.test(vehClass))
						continue;
					final String str = toString(stationID, dataPlusFilename.data.header, vehClass, tly);
					// A null row means the class had a zero total and zero rows were not
					// requested.
					if (str != null) {
						out.println(str);
						out.flush();
					}
				}
			}
		} finally {
			out.close();
		}
		
		return toFile;
	}

	private String toHeader(RawTrafficDataHeader header) {
		StringBuilder result = new StringBuilder();
		
		if (options.addStationID)
			result.append("stationid");
		
		result.append(",date,time,channelid,dir,lane,vclass,total");
		
		for (int binID = 0; binID < header.T.TS.numberOfBins; binID++) {
			result.append(',');
			// Each speed-bin column is named by its lower bound, for example 0, 5, 10 with the
			// default metric 5 km/h bins.
			result.append(header.T.TS.getBinLower(binID));
		}
		result.append(",above");
		
		return result.toString();
	}

	private String toString(String stationID, RawTrafficDataHeader header, int vehClass, VehicleTallyRec tly) {
		List<Object> fields = startFields(options.addStationID ? stationID : null, header, tly);
		
		fields.add(vehClass);
		// Without a speed-by-class matrix, the row ends after the class column, has no total and
		// is written even when empty.
		if (tly.countsSpeedByVehType != null) {
			int count = 0;
			// The total sums this class's count over every speed index, for example 2 + 0 + 3 = 5.
			for (int s = 0; s < tly.countsSpeed.length; s++)
				count += tly.countsSpeedByVehType.get(s, vehClass);
			fields.add(count);

			if (count == 0 && !options.includeRecordsWithZero)
				return null;
		
			for (int s = 0; s < tly.countsSpeed.length; s++)
				fields.add(tly.countsSpeedByVehType.get(s, vehClass));
		}
		return toString(fields);
	}
	
	protected static List<Object> startFields(String stationID, RawTrafficDataHeader header, VehicleTallyRec tly) {
		final ChannelData cd = header.getChannel(tly.channelID);
		
		final List<Object> fields = new ArrayList<>();
		if (stationID != null)
			fields.add(stationID);
		fields.add(RawFmtUtils.ISO8601_DATEONLY_format(tly.getTime()));
		fields.add(RawFmtUtils.ISO8601_TIMEONLY_format(tly.getTimeActualStart()));
		fields.add(cd.getChannelID());
		fields.add(cd.getToDirID());
		fields.add(cd.to1.lane.getCode());
		return fields;
	}

	/**
	 * Each field is followed by a comma, so every row ends with a trailing comma.
	 */
	protected static String toString(List<Object> fields) {
		StringBuilder result = new StringBuilder();
		
		for (Object o : fields) {
			result.append(o.toString());
			result.append(',');
		}
		
		return result.toString();
	}

	@Override
	public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.rawcount; }

	enum CSVTallies_SpeedClassExportOption {
		speedbins { public void set(RawTrafficDataHeader header, String value, boolean useMetric, CSVTallies_SpeedClassExportOptions target) { target.numberOfSpeedBins = Integer.parseInt(value);
			} },
		/**
		 * Widths are stored in km/h; a non-metric value is taken as mph, so 5 becomes 5 × 1.60934
		 * = 8.0467.
		 */
		speedbinwidth { public void set(RawTrafficDataHeader header, String value, boolean useMetric, CSVTallies_SpeedClassExportOptions target) { target.speedBinWidthKph = Double.parseDouble(value) * (useMetric ? 1.0 : 1.60934); } },
		vclass { public void set(RawTrafficDataHeader header, String value, boolean useMetric, CSVTallies_SpeedClassExportOptions target) { 
			try {
				// A value that is not a known class-type name makes VClassFilterFactory throw, and
				// it is then read as a single class number, for example "3" gives min 3 and max 3.
				target.vclass = VClassFilterFactory.get(header, value);
			} catch (Exception e) {
				//else, consider it as a min-max
				vclassmin.set(header, value, useMetric, target);
				vclassmax.set(header, value, useMetric, target);
			} 
		} },
		vclassmin { public void set(RawTrafficDataHeader header, String value, boolean useMetric, CSVTallies_SpeedClassExportOptions target) { target.getVClassFilter_ByMinMax().vclassMin = Integer.parseInt(value); } },
		vclassmax { public void set(RawTrafficDataHeader header, String value, boolean useMetric, CSVTallies_SpeedClassExportOptions target) { target.getVClassFilter_ByMinMax().vclassMax = Integer.parseInt(value); } },
		period { public void set(RawTrafficDataHeader header, String value, boolean useMetric, CSVTallies_SpeedClassExportOptions target) {
			final int minutes = Integer.parseInt(value);
			// Any value other than 15 or 60 throws, and the caller drops the error, so the
			// previous period setting stays.
			if (minutes == 60)
				target.hourlyOr15M = true;
			else if (minutes == 15)
				target.hourlyOr15M = false;
			else
				throw new RuntimeException("Valid period values are 15 or 60");
		} },
		;
		
		public abstract void set(RawTrafficDataHeader header, String value, boolean useMetric, CSVTallies_SpeedClassExportOptions target);
		
		public static void set(RawTrafficDataHeader header, String name, String value, boolean useMetric, CSVTallies_SpeedClassExportOptions target) {
			// Unknown option names and unparsable values are ignored, and that option keeps its
			// previous setting.
			try { valueOf(name).set(header, value, useMetric, target); } catch (Exception e) {}
		}
	}
	
	public static class CSVTallies_SpeedClassExportOptions {
		public boolean addHeader = true;
		
		public boolean addStationID = true;
		public boolean includeRecordsWithZero = false;

		public void set(RawTrafficDataHeader header, Map<String, String> userParams, boolean useMetric) {
			if (useMetric) {
				numberOfSpeedBins = 30; speedBinWidthKph = 5.0;
			} else {
				// Twenty 5 mph bins cover up to 100 mph, matching thirty 5 km/h bins up to 150
				// km/h in metric.
				numberOfSpeedBins = 20; speedBinWidthKph = 8.0467; //5 mph bins
			}
			
			for (Map.Entry<String, String> e : userParams.entrySet())
				CSVTallies_SpeedClassExportOption.set(header, e.getKey(), e.getValue(), useMetric, this);
		}

		/**
		 * Setting a minimum or maximum replaces a named-class filter with a fresh 0 to 9999 range
		 * before changing one bound.
		 */
		private VClassFilterFactory.VClassFilter_ByMinMax getVClassFilter_ByMinMax() {
			if (!(vclass instanceof VClassFilterFactory.VClassFilter_ByMinMax))
				vclass = VClassFilterFactory.newMinMax();
			return (VClassFilterFactory.VClassFilter_ByMinMax) vclass;
		}

		public boolean hourlyOr15M = false;

		public int numberOfSpeedBins = 30;
		public double speedBinWidthKph = 5;
		
		public IntPredicate vclass = VClassFilterFactory.newMinMax();
	}
}
