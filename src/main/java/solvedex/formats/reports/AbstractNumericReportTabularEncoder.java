/*
 * Lays out a numeric report as rows of cells for any tabular output, leaving the row type to
 * subclasses through newRowOfCells. doEncode prints an optional block of station title/value rows
 * followed by a blank separator, then one column-heading row, then one body row per X interval and
 * one row per selected series statistic. Every row is created, filled with appended cells and
 * handed to RowPrinter.println. Heading and body rows share one column order: optional station ID,
 * one or two X label cells, one cell per displayed series, then field statistics.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNumericReportTabularEncoder {
	/**
	 * Receives the cells of one row in order; append carries a number with its format and class
	 * name, and appendTH adds a heading cell that can span several columns.
	 */
	public interface RowOfCells {
		void append(int selectedCount, Number n, CountValueFormat fmt, String className);
		void appendTD(Object obj, String className);
		void appendTH(Object obj, String className, int colspan);
	}

	/**
	 * Tells newRowOfCells what a row is for: header for station title/value rows, none for the
	 * blank separator, headerbody for column headings, and body for data and statistic rows.
	 */
	public enum RowPurpose {
		none,
		header,
		body,
		headerbody
	}
	/**
	 * Called once per row before any cell is added; the returned row is later passed to println of
	 * the same output.
	 */
	protected abstract RowOfCells newRowOfCells(RowPurpose purpose,AbstractNumericReportTabularEncoder.RowPrinter output);

	public interface RowPrinter extends Closeable {
		void println(RowOfCells line);
	}

	/**
	 * Null data prints nothing. The headings must be printed before the body so that the columns
	 * line up.
	 */
	public final void doEncode(NumericReportDataAndHeader data, ReportDisplayOptions opts, RowPrinter output) {
		if (data==null)
			return;
		if (this.addStationInfo)
			this.printStationInfo(data,output);
		this.printHeadFields(data.numericData, opts, output);
		this.printBody(data.numericData, opts, output);
	}


	
	/**
	 * Fixes which station details are printed and in what order; Zone and SpeedLimitMPH exist in
	 * the enum but are not listed, so they are not printed.
	 */
	public AbstractNumericReportTabularEncoder() {
		this.headerLines.add(HeaderLineElement.Report);
		this.headerLines.add(HeaderLineElement.StationID);
		this.headerLines.add(HeaderLineElement.Route);
		this.headerLines.add(HeaderLineElement.Road);
		this.headerLines.add(HeaderLineElement.Region);
		this.headerLines.add(HeaderLineElement.UrbanArea);
		this.headerLines.add(HeaderLineElement.Description);
		this.headerLines.add(HeaderLineElement.SpeedLimitKPH);
		this.headerLines.add(HeaderLineElement.FromDate);
		this.headerLines.add(HeaderLineElement.ToDate);
	}
	
	/**
	 * When false, doEncode skips the station block and starts with the column headings.
	 */
	protected boolean addStationInfo = true;

	private final List<HeaderLineElement> headerLines = new ArrayList<HeaderLineElement>();
	
	/**
	 * One station detail per constant. getValue reads the detail from the report or its header,
	 * and getTitle falls back to the constant's name when no title is given, so Route is titled
	 * Route and UrbanArea is titled Urban Area.
	 */
	enum HeaderLineElement {
		Report(null) {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				return data.numericData.getKey();
			}
		},
		StationID("Station ID") {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				return data.header().S.SI.getValue();
			}
		},
		Route(null) {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				return data.header().S.SL.getStationLabel(StationLabelElementField.pathid);
			}
		},
		Road(null) {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				return data.header().S.SL.getStationLabel(StationLabelElementField.pathname);
			}
		},
		Region(null) {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				return data.header().S.SL.getStationLabel(StationLabelElementField.regionname);
			}
		},
		UrbanArea("Urban Area") {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				return data.header().S.SL.getStationLabel(StationLabelElementField.urbanareaname);
			}
		},
		Zone("Zone") {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				return data.header().S.SL.getStationLabel(StationLabelElementField.zonename);
			}
		},
		Description(null) {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				return data.header().S.SL.getStationLabel(StationLabelElementField.description);
			}
		},
		SpeedLimitKPH("Speed Limit (KPH)") {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				// A new SpeedLimit is built from the station section and the F.FU field on each
				// call.
				SpeedLimit sl = new SpeedLimit(data.header().S, data.header().F.FU);
				return Integer.toString(sl.getNominalLimitKph());
			}
		},
		SpeedLimitMPH("Speed Limit (MPH)") {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				SpeedLimit sl = new SpeedLimit(data.header().S, data.header().F.FU);
				return Integer.toString(sl.getNominalLimitMph());
			}
		},
		FromDate("From Date") {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				// A date of zero or less yields null, so the value cell receives null instead of a
				// formatted date.
				long date = data.getReportFromDate();
				if (date>0)
					return RawFmtUtils.ISO8601_DATEONLY_format(date);
				return null;
			}
		},
		ToDate("To Date") {
			@Override
			public String getValue(NumericReportDataAndHeader data) {
				long date = data.getReportEndDate();
				if (date>0)
					return RawFmtUtils.ISO8601_DATEONLY_format(date);
				return null;
			}
		};

		private final String Title;
		
		public String getTitle() {
			return Title!=null ? Title : this.name();
		}
		
		HeaderLineElement(String title) {
			this.Title = title;
		}
		
		public abstract String getValue(NumericReportDataAndHeader data);
	}

	/**
	 * Builds a two-cell row with the title as a heading and the value as a data cell.
	 */
	protected void printHeader(RowPrinter output, String title, Object value) {
		RowOfCells line = this.newRowOfCells(RowPurpose.header, output);
		line.appendTH(title,null,1);
		line.appendTD(value, null);
		output.println(line);
	}

	public void printStationInfo(NumericReportDataAndHeader data,RowPrinter output) {
		for (HeaderLineElement e : this.headerLines) {
			printHeader(output, e.getTitle(), e.getValue(data));
		}

		// A blank row with one empty heading and one empty data cell separates the station details
		// from the table.
		RowOfCells line = this.newRowOfCells(RowPurpose.none, output);
		line.appendTH(null, null, 1);
		line.appendTD(null, null);
		output.println(line);
	}
	
	/**
	 * The X label heading spans two columns when date and time are shown separately, matching the
	 * two cells toLine writes. No label heading is added when the label format is none.
	 */
	public void printHeadFields(NumericReportData data, ReportDisplayOptions opts,RowPrinter output) {
		RowOfCells line = this.newRowOfCells(RowPurpose.headerbody, output);
		if (opts.XAxis().addStationID())
			line.appendTH("stationid",null,1);
		if (opts.XAxis().labels().getID()!= CountValueFormatFactory.CountValueFormatEnum.none) 
		{
			if (opts.XAxis().separateDateAndTime(data.X))
				line.appendTH(data.X.getTitle(),null,2);
			else
				line.appendTH(data.X.getTitle(),null,1);
		}

		for (NumericDataSeries series : opts.seriesFilter().getSeriesForDisplayInTables(data)) {
			line.appendTH(series.getTitle(),null,1);
		}

		for (int i = 0 ; i<opts.field_stats_info().size() ; i++) {
			DataDimensionInfo fstat = opts.field_stats_info().get(i);
			line.appendTH(fstat.getTitle(),NumericReportDataHTMLTableEncoder.field_stat_(fstat.getID()),1);
		}

		output.println(line);
	}

	public void printBody(NumericReportData data, ReportDisplayOptions opts, RowPrinter output) {
		// When direction is true, intervals print from first to last; when false, from last to
		// first. For example, three intervals with false print indices 2, 1, 0.
		if (data.X.direction) {
			for (int x = 0 ; x < data.X.numberOfIntervals() ; x++) {
				RowOfCells line = this.newRowOfCells(RowPurpose.body, output);
				this.toLine(x, opts, data, line);
				output.println(line);
			}
		} else {
			for (int x = data.X.numberOfIntervals()-1 ; x >=0 ; x--) {
				RowOfCells line = this.newRowOfCells(RowPurpose.body, output);
				this.toLine(x, opts, data, line);
				output.println(line);
			}
		}

		// Fills each series' computed statistics, which computeSeriesStatsLine reads, so this call
		// must come before the statistic rows.
		NumericReportDataHTMLTableEncoder.XAxisIsRows_NoSubtotals.setComputedSeriesStats(data,opts);
		for (int i = 0 ; i<opts.series_stats_info().size() ; i++) {
			DataDimensionInfo sstat = opts.series_stats_info().get(i);
			// A row is created and printed for every statistic entry, even when
			// computeSeriesStatsLine returns early on a null statistic.
			RowOfCells line = this.newRowOfCells(RowPurpose.body, output);
			this.computeSeriesStatsLine(data, sstat.asSeriesDataStatistics(), opts, line);
			output.println(line);
		}
	}
	
	/**
	 * Writes one statistic row. The statistic's ID goes where the X label goes, with the same span
	 * as that heading, followed by each displayed series' precomputed value in the statistic's
	 * format. Only series columns are filled, and the count argument is 0.
	 */
	private void computeSeriesStatsLine(NumericReportData data, NumericDataStatistics stat, ReportDisplayOptions opts,RowOfCells sb) {
		if (stat==null)
			return;

		if (opts.XAxis().addStationID())
			sb.appendTH("stationid",null,1);
		if (opts.XAxis().labels().getID() != CountValueFormatFactory.CountValueFormatEnum.none) {
			if (opts.XAxis().separateDateAndTime(data.X))
				sb.appendTH(stat.getID(),null,2);
			else
				sb.appendTH(stat.getID(),null,1);
		}
		
		for (NumericDataSeries series : opts.seriesFilter().getSeriesForDisplayInTables(data)) {
			Number value = series.computedStats.get(stat);
			CountValueFormat fmt = opts.series_stats_info().getFormat(stat.getID());
			sb.append(0,value,fmt,NumericReportDataHTMLTableEncoder.field_stat_(stat.getID()));
		}
	}

	/**
	 * Builds the body row for the interval at index xIntervalID. With date and time separated, a
	 * time interval gets a date cell and a time cell, while any other interval gets one label cell
	 * spanning two columns, so the row still matches the heading. Series values use the format
	 * registered under the series key, and each field statistic is computed for this interval.
	 */
	protected void toLine(int xIntervalID, ReportDisplayOptions opts, NumericReportData data,RowOfCells line) {
		AxisInterval xi = data.X.get(xIntervalID);
		if (opts.XAxis().addStationID())
			line.appendTH(data.stationID,null,1);
		if (opts.XAxis().labels().getID() != CountValueFormatFactory.CountValueFormatEnum.none) {
			if (opts.XAxis().separateDateAndTime(data.X))
				if (xi instanceof AxisTimeInterval) {
					AxisTimeInterval ati = (AxisTimeInterval)xi;
					line.appendTH(CountValueFormatFactory.DateTimeValueFormat.formatDate(ati),null,1);
					line.appendTH(CountValueFormatFactory.DateTimeValueFormat.formatTime(ati),null,1);
				} else
					line.appendTH(xi.getLabel(),null,2);
			else
				line.appendTH(xi.getLabel(),null,1);
		}

		for (NumericDataSeries series : opts.seriesFilter().getSeriesForDisplayInTables(data)) {
			Number n = series.getValue(xIntervalID);
			line.append(xIntervalID, n,opts.series_info().getFormat(series.getKey()),null);
		}
		
		for (int i = 0 ; i<opts.field_stats_info().size() ; i++) {
			DataDimensionInfo fstat = opts.field_stats_info().get(i);
			Number n = fstat.asXAxisDataStatistics().getValue(data, opts, xIntervalID);
			line.append(xIntervalID, n,fstat.format(),NumericReportDataHTMLTableEncoder.field_stat_(fstat.getID()));
		}
	}
}
