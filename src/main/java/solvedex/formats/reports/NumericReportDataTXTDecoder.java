/*
 * Reads the comma-separated text report format back into a NumericReportData. Lines of name,value
 * pairs before the first empty line fill a TxtHeaderData. The two lines right after that empty
 * line give the series keys and the column titles, and fromHeader then builds the report with its
 * X axis and series. Every later non-empty line is one X interval row: a quoted label, the X
 * value, then one field per series. Labels are collected in an IndividualLabelSystem and attached
 * at the end only when the X axis is numeric.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class NumericReportDataTXTDecoder  {

	/**
	 * Builds a new decoder for each call; the decoder has no fields, so nothing carries over
	 * between calls.
	 */
	public static NumericReportData decodeFile(File file) throws Exception {
		NumericReportDataTXTDecoder decoder = new NumericReportDataTXTDecoder();
		return decoder.decode(file);
	}
	
	/**
	 * The reader is closed in finally, so the file is released even when parsing throws;
	 * FileReader reads with the platform default character set.
	 */
	public NumericReportData decode(File file) throws Exception {
		FileReader fr = new FileReader(file);
		try {
			return decode(fr);
		} finally {
			fr.close();
		}
	}
	
	/**
	 * The stream is read with the platform default character set and is not closed here, so the
	 * caller keeps ownership of it.
	 */
	public NumericReportData decode(InputStream in) throws Exception {
		return decode(new InputStreamReader(in));
	}
	
	/**
	 * Returns null when the input has no empty line, because the report is only built once the
	 * header ends. xIntervalID counts body rows from 0, so the body must have at most xaxis_number
	 * rows, which is the size of the label array.
	 */
	public NumericReportData decode(Reader r) throws Exception {
		IndividualLabelSystem labels = null;
		TxtHeaderData header = new TxtHeaderData();
		NumericReportData result = null;
		int xIntervalID = 0;
		// Wraps the reader only when needed, so an existing BufferedReader is read in place.
		BufferedReader br = (r instanceof BufferedReader) ? (BufferedReader)r:new BufferedReader(r);
		for (String line = br.readLine();line!=null;line=br.readLine()) {
			// an empty line ends the header; the series id and title lines follow it
			if (line.length() == 0) {
				String ids = br.readLine();
				String titles = br.readLine();
				parseSeriesTitleLine(ids, titles, header);
				// fromHeader needs the series keys and titles, so the title lines must be parsed
				// first; the label array is sized to the axis interval count.
				result = fromHeader(header);
				labels = new IndividualLabelSystem(result.X.numberOfIntervals());
			} else {
				if (result == null) {
					setHeaderValue(line, header);
				} else {
					setBodyValue(line, xIntervalID, result, labels);
					xIntervalID ++;
				}
			}
		}
		// Only numeric axes get the labels read from the rows; time and distance axes keep their
		// own labeling.
		if (result != null  &&  result.X instanceof AxisNumericData) {
			AxisNumericData axis = (AxisNumericData) result.X;
			axis.setLabeling(labels);
		}
		return result;
	}

	/**
	 * Both lines are split on commas and read per series from index 2. In the title line, index 1
	 * is the X axis title and replaces any xaxis_title header value. Example: ' , ,speed,count'
	 * gives the keys speed and count. Requires a series_number header line, since series_info is
	 * null until that line is read.
	 */
	private void parseSeriesTitleLine(String idLine,String titleLine, TxtHeaderData header) {
		String[] ids = RawFmtUtils.split(idLine,',');
		for (int seriesID=0;seriesID<header.series_number();seriesID++)
			header.series_info[seriesID].key = ids[2+seriesID];
		String[] fields = RawFmtUtils.split(titleLine,',');
		header.xaxis_title(fields[1]);
		for (int seriesID=0;seriesID<header.series_number();seriesID++)
		    header.series_info[seriesID].title = fields[2+seriesID];
	}
	/**
	 * Splits at the first comma only, so a value may itself contain commas; lines without a comma
	 * and unknown names are ignored.
	 */
	private void setHeaderValue(String line, TxtHeaderData header) {
		int pos = line.indexOf(',');
		if (pos == -1) return;
		String name = line.substring(0,pos);
		String value = line.substring(pos+1);
		if (name.equals("report_typeid")) {
			header.report_id(value);
		} else if (name.equals("report_stationid")) {
			header.report_stationid(value);
		} else if (name.equals("report_title")) {
			header.report_title(value);
		} else if (name.equals("report_orientation")) {
			header.report_orientation(value);
		} else if (name.equals("report_valueformat")) {
			header.report_valueformat(value);
		} else if (name.equals(AttributeEnum.yaxis_title.name())) {
			header.yaxis_title(value);
		} else if (name.equals(AttributeEnum.yaxis_minimum.name())) {
			header.yaxis_minimum(value);
		} else if (name.equals(AttributeEnum.yaxis_maximum.name())) {
			header.yaxis_maximum(value);
		} else if (name.equals("xaxis_typeid")) {
			header.xaxis_typeid(value);
		} else if (name.equals(AttributeEnum.xaxis_title.name())) {
			header.xaxis_title(value);
		} else if (name.equals(AttributeEnum.xaxis_intervalid.name())) {
			header.xaxis_intervalid(value);
		} else if (name.equals(AttributeEnum.xaxis_minimum.name())) {
			// X minimum and maximum are parsed as doubles here, so a non-numeric value throws
			// NumberFormatException and the whole decode fails.
			header.xaxis_minimum(Double.parseDouble(value));
		} else if (name.equals(AttributeEnum.xaxis_maximum.name())) {
			header.xaxis_maximum(Double.parseDouble(value));
		} else if (name.equals("xaxis_number")) {
			header.xaxis_number = Integer.parseInt(value);
		} else if (name.equals("xaxis_scale")) {
			// Scales are stored as ordinals, as the encoder writes them; an index outside
			// DimensionScale.values() throws.
			header.xaxis_scale = DimensionScale.values()[Integer.parseInt(value)];
		} else if (name.equals("series_number")) {
			// series_number must come before any series_usage_ line, because it creates the
			// series_info array that those lines index into.
			header.createSeriesInfo(Integer.parseInt(value));
		} else if (name.startsWith("series_usage_")) {
			// 13 is the length of the series_usage_ prefix, so series_usage_2 gives index 2.
			int index = Integer.parseInt(name.substring(13));
			header.series_info[index].usage = value;
		} else if (name.equals("series_scale")) {
			header.series_scale = DimensionScale.values()[Integer.parseInt(value)];
		}
	}
	/**
	 * fields[0] is the quoted label, with its first and last character stripped; fields[1] holds
	 * the X value and is skipped because the axis already defines it. An empty series field leaves
	 * that value unset: '"a",5,,7' sets only series 1, to 7.
	 */
	private void setBodyValue(String line, int xIntervalID, NumericReportData data, IndividualLabelSystem labels) {
		String[] fields = RawFmtUtils.split(line, ',');
		labels.set(xIntervalID, fields[0].substring(1,fields[0].length()-1));
		for (int seriesID=0;seriesID<data.numberOfSeries();seriesID++) {
			String v = fields[seriesID+2];
			if (v.length()>0) {
				data.setValue(seriesID, xIntervalID, Double.parseDouble(v));
			}
		}
	}

	/**
	 * Label format that holds one string per X interval, filled by index as rows are read; it
	 * reports the plugin format ID.
	 */
	public static class IndividualLabelSystem extends CountValueFormatFactory.StringArrayValueFormat {

		public IndividualLabelSystem(int value) {
			this(new String[value]);
		}

		public IndividualLabelSystem(String[] items) {
			super(items);
		}

		@Override
		public CountValueFormatFactory.CountValueFormatEnum getID() {
			return CountValueFormatFactory.CountValueFormatEnum.plugin;
		}

	}


	/**
	 * Picks the X axis class from xaxis_typeid. A numeric axis reads xaxis_intervalid as the
	 * interval width, a time axis parses it as a TallyDurationEnum name, and a distance axis does
	 * not use it. Any other type id throws. xaxis_minimum is read for all three types, so it must
	 * be present; time and distance truncate it to a long.
	 */
	private NumericReportData fromHeader(TxtHeaderData header) throws Exception {
		XAxisData X = null;
		if (header.xaxis_typeid().equals(AxisIntervalType.numeric.name())) {
			double intervalWidth = header.xaxis_intervalid_asnumber().doubleValue();
			int intervals = header.xaxis_number;
			AxisNumericData x = new AxisNumericData(header.xaxis_title(),header.xaxis_minimum().doubleValue(),intervals,intervalWidth,header.xaxis_scale);
			X = x;
		} else if (header.xaxis_typeid().equals(AxisIntervalType.time.name())) {
			TallyDurationEnum TD = TallyDurationEnum.valueOf(header.xaxis_intervalid());
			AxisTimeData x = new AxisTimeData(TD, header.xaxis_minimum().longValue(), header.xaxis_number,header.xaxis_title(),header.xaxis_scale);
			X = x;
		} else if (header.xaxis_typeid().equals(AxisIntervalType.distance.name())) {
			AxisDistanceData x = new AxisDistanceData(header.xaxis_minimum().longValue(), header.xaxis_number,header.xaxis_title(), header.xaxis_scale);
			X = x;
		} else {
			throw new Exception("Unknown X Axis type " + header.xaxis_typeid());
		}
		NumericReportData result = new NumericReportData(header.report_id(), header.report_stationid(), X, header.series_scale, header.series_keys(), header.series_titles());
		// A series with no series_usage_ line keeps its default usage hints, because
		// UsageCodec.decode returns at once on null.
		for (int i=0;i<header.series_info.length;i++) UsageCodec.decode(header.series_info[i].usage,result.getSeries(i).usage);
		result.Y.setTitle(header.yaxis_title());
		if (header.yaxis_minimum() != null) result.Y.setMinimum(header.yaxis_minimum().doubleValue());
		if (header.yaxis_maximum() != null) result.Y.setMaximum(header.yaxis_maximum().doubleValue());

		// A missing report_title keeps the title the constructor set, while valueformat and
		// orientation are copied even when they are null.
		if (header.report_title() != null)  result.title = header.report_title();
		result.valueformat = header.report_valueformat();
		result.orientation = header.report_orientation();
		return result;
	}



	/**
	 * Two-character usage code. The first character T means use in table and the second C means
	 * use in chart; any other character clears that flag. Example: table true and chart false
	 * encode as Tc, which decodes back to the same flags. decode needs at least two characters.
	 */
	static class UsageCodec {
		public static void decode(String usage, NumericDataSeries.UsageHints result) {
			if (usage == null) return;
			if (usage.charAt(0) == 'T') result.useInTable = true;
			else result.useInTable = false;
			if (usage.charAt(1) == 'C') result.useInChart = true;
			else result.useInChart = false;
		}

		public static String encode(NumericDataSeries.UsageHints usage) {
	        StringBuilder result = new StringBuilder();
	        result.append(usage.useInTable ? 'T':'t');
	        result.append(usage.useInChart ? 'C':'c');
	        return result.toString();
		}
	}


	/**
	 * Header state shared by the decoder and the encoder. Most values live in a
	 * GCFPubTagAttributeSet keyed by AttributeEnum, while the station id, X type id, interval
	 * count, scales and series info are plain fields. When a header line is absent, the defaults
	 * apply: X scale Nominal, series scale Ordinal and xaxis_number 0.
	 */
	static class TxtHeaderData {
	    private final GCFPubTagAttributeSet attr = new GCFPubTagAttributeSet();


	    String report_id() {return attr.getAttribute(AttributeEnum.reportid);}
		void report_id(String value) {attr.setAttribute(AttributeEnum.reportid,value);}

		private String stationID;
		String report_stationid() {return stationID;}
		void report_stationid(String value) {stationID = value;}

		String report_title() {return attr.getAttribute(AttributeEnum.title);}
		void report_title(String value) {attr.setAttribute(AttributeEnum.title,value);}

		/**
		 * The String setter ignores null and stores the toString of RFOrientation.get(value); the
		 * getter converts the stored text back through RFOrientation.get.
		 */
		AbstractReportFragment.RFOrientation report_orientation() {return AbstractReportFragment.RFOrientation.get(attr.getAttribute(AttributeEnum.orientation));}
		void report_orientation(boolean value) {attr.setAttribute(AttributeEnum.orientation,value);}
		void report_orientation(String value) {if (value != null) attr.setAttribute(AttributeEnum.orientation,AbstractReportFragment.RFOrientation.get(value).toString());}

		String report_valueformat() {return attr.getAttribute(AttributeEnum.valueformat);}
		void report_valueformat(String value) {attr.setAttribute(AttributeEnum.valueformat,value);}

		String yaxis_title() {return attr.getAttribute(AttributeEnum.yaxis_title);}
		void yaxis_title(String value) {attr.setAttribute(AttributeEnum.yaxis_title,value);}

		Number yaxis_minimum() {return attr.getAttribute(AttributeEnum.yaxis_minimum,(Number)null);}
		void yaxis_minimum(double value) {yaxis_minimum(Double.toString(value));}
		void yaxis_minimum(String value) {attr.setAttribute(AttributeEnum.yaxis_minimum,value);}

		Number yaxis_maximum() {return attr.getAttribute(AttributeEnum.yaxis_maximum,(Number)null);}
		void yaxis_maximum(Number value) {attr.setAttribute(AttributeEnum.yaxis_maximum,value);}
		void yaxis_maximum(String value) {attr.setAttribute(AttributeEnum.yaxis_maximum,value);}

		private String xaxis_typeid;
		String xaxis_typeid() {return xaxis_typeid;}
		void xaxis_typeid(String value) {xaxis_typeid = value;}

		Number xaxis_minimum() {return attr.getAttribute(AttributeEnum.xaxis_minimum,(Number)null);}
		void xaxis_minimum(Number value) {attr.setAttribute(AttributeEnum.xaxis_minimum,value);}

		Number xaxis_maximum() {return attr.getAttribute(AttributeEnum.xaxis_maximum,(Number)null);}
		void xaxis_maximum(Number value) {attr.setAttribute(AttributeEnum.xaxis_maximum,value);}

		/**
		 * The interval id is one attribute read in two ways: as text for time axes and as a number
		 * for numeric axes.
		 */
		String xaxis_intervalid() {return attr.getAttribute(AttributeEnum.xaxis_intervalid,(String)null);}
		Number xaxis_intervalid_asnumber() {return attr.getAttribute(AttributeEnum.xaxis_intervalid,(Number)null);}
		void xaxis_intervalid(String value) {
			attr.setAttribute(AttributeEnum.xaxis_intervalid,value);
		}

		DimensionScale xaxis_scale = DimensionScale.Nominal;
		int xaxis_number;
		String xaxis_title() {return attr.getAttribute(AttributeEnum.xaxis_title);}
		void xaxis_title(String value) {attr.setAttribute(AttributeEnum.xaxis_title,value);}

		DimensionScale series_scale = DimensionScale.Ordinal;
		/**
		 * Null until createSeriesInfo runs, so series_keys, series_titles and series_number all
		 * need that call first.
		 */
		SeriesInfo[] series_info;
		public void createSeriesInfo(int number) {
			series_info = new SeriesInfo[number];
			for (int i=0;i<number;i++) series_info[i] = new SeriesInfo();
		}
        public String[] series_keys() {
        	String[] result = new String[series_info.length];
        	for (int i=0;i<series_info.length;i++) result[i] = series_info[i].key;
			return result;
		}
        public String[] series_titles() {
        	String[] result = new String[series_info.length];
        	for (int i=0;i<series_info.length;i++) result[i] = series_info[i].title;
			return result;
		}
        public int series_number() {
        	return series_info.length;
		}
	}


	static class SeriesInfo {
		String key;
	    String title;
		String usage;

		public SeriesInfo() {}
		public SeriesInfo(String k) {
			this.key = k;
		}
	}


}
