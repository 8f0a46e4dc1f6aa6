/*
 * Renders a numeric report as an HTML table, choosing an orientation delegate from the display
 * options: one row per x interval with or without per-group subtotals, one row per series with
 * intervals as columns, or the x intervals split into two side-by-side halves. doEncode sets the x
 * direction, picks the delegate, optionally gives it an x-label format, runs the loadHiddenX hook,
 * then writes the table start, colgroup, caption and head through encodeStartOfTable before the
 * delegate writes the body. Delegates share the set of hidden interval IDs and the x format
 * through their common base, and most row builders number cell classes col_0, col_1 and so on with
 * a fresh COL_STYLER per row. Statistic cells and rows also get field_stat_ or series_stat_ class
 * prefixes.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.compiler.AttributeEnum;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class NumericReportDataHTMLTableEncoder  extends NumericReportTextDataPrinter{


	public static final boolean USE_TABLE_COLS=true;
	
	/**
	 * A null data argument writes nothing at all, not even an empty table.
	 */
	@Override
	public void doEncode(NumericReportDataAndHeader data, ReportDisplayOptions opts, PrintWriter output) {
		if (data == null)
			return;

		// This overwrites the direction on the shared data object; every delegate later reads
		// data.X.direction to choose ascending or descending interval order.
		data.numericData.X.direction = opts.XAxis().direction(data.numericData.X.direction);

		NumericPrintDelegate orientedPrinter = null;

		AbstractReportFragment.RFOrientation orientation = null;

		// The orientation attribute takes precedence; the data's own orientation is used only when
		// the attribute yields no orientation.
		orientation=AbstractReportFragment.RFOrientation.get(opts.attr.getAttribute(AttributeEnum.orientation));
		if (orientation==null)
			orientation=data.numericData.orientation;

		switch (orientation) {
		case normal:
			// Subtotal grouping applies only to the normal orientation, and only when the factory
			// returns groups for the configured ID; otherwise rows are printed without subtotals.
			String groupID=opts.attr.getAttribute(AttributeEnum.xaxis_intervalgroups);
			AxisDataIntervalGroupFactory.IntervalGroups groups=AxisDataIntervalGroupFactory.createFromID(groupID, data.numericData);
			if (groups!=null)
				orientedPrinter = new XAxisIsRows_AddSubtotals(groups); 
			else 
				orientedPrinter = new XAxisIsRows_NoSubtotals();
			break;
		case swap:
			orientedPrinter = new XAxisIsColsHTML();
			break;
		case split:
			orientedPrinter = new XAxisIsSplit();
			break;
		default:
			break;
		}

		try {
			// The format built here replaces each interval's own label in formatX; if creating it
			// throws, the exception is dropped and the delegate keeps its previous format.
			String f=opts.attr.getAttribute(AttributeEnum.xaxis_format);
			if (f!=null)
				orientedPrinter.xaxis_format = CountValueFormatFactory.create(f);
		} catch (Exception e) {
		}

		// Runs before the table start is written because column counts and header cells consult
		// the hidden set through useInterval.
		loadHiddenX(orientedPrinter); 

		encodeStartOfTable(output, data.numericData, orientedPrinter, opts);

		// The finally block closes the table and flushes even when the body throws, so output may
		// hold a partial body but always ends with the closing tag.
		try {
			orientedPrinter.printBody(data.numericData, opts, output);
		}
		finally {
			output.println("</table>");
			output.flush();
		}
	}

	// hook for subclasses to hide x intervals; does nothing by default
	protected void loadHiddenX(NumericPrintDelegate orientedPrinter) {}

	/**
	 * Prepare table tag and colgroup populated with cols tags.
	 * Title is rendered in the caption element when present
	 * @param output
	 * @param data
	 * @param orientedPrinter
	 * @param opts
	 */
	public static void encodeStartOfTable(PrintWriter output, NumericReportData data,
			NumericPrintDelegate orientedPrinter, ReportDisplayOptions opts) {
		// The class attribute starts with the data key and appends the cssclass attribute after a
		// space, so key k and class wide give class="k wide".
		output.println("<!-- fragment " + data.getKey() + " -->");
		StringBuilder css=new StringBuilder(data.getKey());
		String className=opts.attr.getAttribute(AttributeEnum.cssclass);
		if (className!=null) {
			css.append(' ');
			css.append(className);
		}
		output.println(
				toTableStart(data, opts.attr.getAttribute(AttributeEnum.id), css.toString(),
						orientedPrinter.computeNumberOfCols(data, opts))
				);
		orientedPrinter.printHeadFields(data, opts, output);
	}

	/**
	 * Builds the opening tag, an optional colgroup and an optional caption as one string,
	 * inserting id, class and title text as given. For domID t and colsToAdd 3 it yields <table
	 * id="t" class="..."><colgroup><col id="t_col_0"><col id="t_col_1"><col
	 * id="t_col_2"></colgroup>; with colsToAdd 0 the colgroup is left out.
	 */
	protected static String toTableStart(AbstractReportFragment data, String domID, String className, int colsToAdd) {
		StringBuilder result=new StringBuilder("<table");
		if (domID!=null) {
			result.append(" id=\"");
			result.append(domID);
			result.append('"');
		}
		if (className!=null) {
			result.append(" class=\"");
			result.append(className);
			result.append('"');
		}
		result.append('>');

		if (colsToAdd>0) {
			result.append("<colgroup>");
			for (int i=0; i<colsToAdd; i++) {
				result.append("<col");
				// Col elements get ids only when the table has one, because each col id is derived
				// from it.
				if (domID!=null) {
					String colDomID=domID + "_col_" + i;
					result.append(" id=\"");
					result.append(colDomID);
					result.append('"');
				}		
				result.append('>');
			}
			result.append("</colgroup>");
		}

		String label=data.getTitle();
		// A null or empty title leaves out the caption element.
		if (label!=null && label.length() > 0) {
			result.append("<caption>");
			result.append(label);
			result.append("</caption>");				
		}
		return result.toString();
	}

	/**
	 * Produces the same class name that COL_STYLER.next returns for a given position.
	 */
	static String COL_STYLE(int COL) {
		return "col_" + COL;
	}

	/**
	 * Encoding may be oriented in different ways
	 *
	 */
	public static abstract class NumericPrintDelegate {
		/**
		 * When null, formatX falls back to the interval's own label.
		 */
		protected CountValueFormat xaxis_format;

		protected String formatX(AxisInterval xi) {
			if (xaxis_format!=null) {
				StringBuilder result=new StringBuilder();
				xaxis_format.format(xi.intervalID, xi.getValue(), result);
				return result.toString();
			}
			return xi.getLabel();
		}

		public abstract int computeNumberOfCols(NumericReportData data, ReportDisplayOptions opts);

		public abstract void printHeadFields(NumericReportData data, ReportDisplayOptions opts, PrintWriter output);

		public abstract void printBody(NumericReportData data, ReportDisplayOptions opts, PrintWriter output);

		/**
		 * The format receives the interval index and the value, and is called even when the value
		 * is null; without a format a null value leaves the cell empty.
		 */
		protected final void appendTD(StringBuilder line, int index, Number v, CountValueFormat fmt, String className) {
			line.append("<td");
			if (className!=null) {
				line.append(" class=\"");
				line.append(className);
				line.append('"');
			}
			line.append('>');
			if (fmt!=null)
				fmt.format(index, v, line);
			else if (v != null)
				line.append(v);
			line.append("</td>");
		}

		protected final void appendTH(StringBuilder line, Object v, String className) {
			appendTH(line, v, className, 1);
		}

		/**
		 * The colspan attribute is written only for spans above 1, so the two-argument overload
		 * emits a plain cell.
		 */
		protected final void appendTH(StringBuilder line, Object v, String className, int colspan) {
			line.append("<th");
			if (colspan>1) {
				line.append(" colspan=\"");
				line.append(colspan);
				line.append('"');
			}
			if (className!=null) {
				line.append(" class=\"");
				line.append(className);
				line.append('"');
			}
			line.append('>');			
			if (v != null)
				line.append(v);
			line.append("</th>");
		}
		
		/**
		 * List of columns to ignore in the output
		 */
		final HashSet<Integer> hiddenX = new HashSet<Integer>();
		
		/**
		 * Adds to the list
		 * @param xIntervalID
		 */
		public void hideXInterval(int xIntervalID) {
			hiddenX.add(xIntervalID);
			
		}
		/**
		 * An empty set lets every interval through without a lookup.
		 */
		protected boolean useInterval(AxisInterval xi) {
			if (hiddenX.size()==0)
				return true;
			return !hiddenX.contains(xi.intervalID);
		}
	}

	/**
	 * Generates html table construct
	 * <table>
	 *   <thead>...</thead>
	 *   <tbody>...</tbody>
	 * </table>
	 *
	 */
	abstract static class XAxisIsRowsHTML extends NumericPrintDelegate {

		/**
		 * A title registered in series_info under the series key overrides the series' own title.
		 */
		static String getSeriesTitle(NumericDataSeries series, ReportDisplayOptions opts) {
			String title=opts.series_info().getTitle(series.getKey());		
			if (title != null)
				return title;
			return series.getTitle();
		}

		@Override
		public final void printHeadFields(NumericReportData data, ReportDisplayOptions opts, 
				PrintWriter output) {
			// Each row gets its own COL_STYLER so the header's col_N classes line up with the same
			// positions in body rows built by toLine.
			COL_STYLER COLSTYLE=new COL_STYLER();
			StringBuilder line=new StringBuilder("<thead><tr>");
			
			if (opts.XAxis().addStationID())
				appendTH(line, null, COLSTYLE.next());

			if (opts.XAxis().labels().getID() != CountValueFormatFactory.CountValueFormatEnum.none) {
				// With date and time separated, one header cell spans two columns, matching the
				// two label cells toLine writes per row.
				if (opts.XAxis().separateDateAndTime(data.X))
					appendTH(line, data.X.getTitle(), COLSTYLE.next(), 2);
				else
					appendTH(line, data.X.getTitle(), COLSTYLE.next());
			}

			for (NumericDataSeries series: opts.seriesFilter().getSeriesForDisplayInTables(data)) { 
				appendTH(line, getSeriesTitle(series, opts), COLSTYLE.next());
			}

			// add columns for field statistics
			DataDimensionInfoSet stats = opts.field_stats_info();
			for (int i=0; i<stats.size(); i++) {
				DataDimensionInfo fstat=stats.get(i);
				// The class joins the statistic prefix and the position class; a statistic with ID
				// avg in the fifth column gets "field_stat_avg col_4".
				appendTH(line, fstat.getTitle(), field_stat_(fstat.getID()) + " " + COLSTYLE.next());
			}

			line.append("</tr></thead>");
			output.println(line);
		}

		/**
		 * Counts the same cells that printHeadFields writes: station ID, one or two label columns,
		 * one per displayed series, one per field statistic. With a station column, separated date
		 * and time, 3 series and 2 statistics the result is 1+2+3+2=8.
		 */
		public int computeNumberOfCols(NumericReportData data, ReportDisplayOptions opts) {
			int result=0;

			if (opts.XAxis().addStationID())
				result++;

			if (opts.XAxis().labels().getID() != CountValueFormatFactory.CountValueFormatEnum.none) {
				if (opts.XAxis().separateDateAndTime(data.X))
					result+=2;
				else
					result++;
			}

			for (NumericDataSeries series: opts.seriesFilter().getSeriesForDisplayInTables(data))
				result++;

			// add columns for field statistics
			DataDimensionInfoSet stats = opts.field_stats_info();
			for (int i=0; i<stats.size(); i++) {
				result++;
			}

			return result;
		}



		/**
		 * Writes one x axis row
		 * @param xi
		 * @param opts
		 * @param data
		 * @return
		 */
		protected final StringBuilder toLine(AxisInterval xi,
				ReportDisplayOptions opts, NumericReportData data) {
			// Builds one body row for interval xi with the same column sequence as the header,
			// including one cell per field statistic.
			COL_STYLER COLSTYLE=new COL_STYLER();
			StringBuilder line = new StringBuilder();

			line.append("<tr>");

			if (opts.XAxis().addStationID())
				appendTH(line, data.stationID, COLSTYLE.next());

			if (opts.XAxis().labels().getID() != CountValueFormatFactory.CountValueFormatEnum.none) {
				if (opts.XAxis().separateDateAndTime(data.X)) { 
					if (xi instanceof AxisTimeInterval) {
						AxisTimeInterval ati=(AxisTimeInterval)xi;
						appendTH(line, CountValueFormatFactory.DateTimeValueFormat.formatDate(ati), COLSTYLE.next());
						appendTH(line, CountValueFormatFactory.DateTimeValueFormat.formatTime(ati), COLSTYLE.next());
					} else {
						appendTH(line, formatX(xi), COLSTYLE.next());
						appendTH(line, null, COLSTYLE.next());
					}
				} else
					appendTH(line, formatX(xi), COLSTYLE.next());
			}

			DataDimensionInfoSet dimInfo = opts.series_info();

			for (NumericDataSeries series: opts.seriesFilter().getSeriesForDisplayInTables(data)) {
				// Series values are looked up by the interval's ID, not by its position.
				Number n = series.getValue(xi.intervalID);
				appendTD(line, xi.intervalID, n, dimInfo.getFormat(series.getKey()), COLSTYLE.next());
			}

			// add columns for field statistics
			for (int i=0; i<opts.field_stats_info().size(); i++) {
				DataDimensionInfo fstat=opts.field_stats_info().get(i);
				Number n = fstat.asXAxisDataStatistics().getValue(data, opts, xi.intervalID);
				appendTD(line, xi.intervalID, n, fstat.format(), field_stat_(fstat.getID()) + " " + COLSTYLE.next());
			} 

			line.append("</tr>");
			return line;
		}
	}

	/**
	 * Counts only the station, label and series columns, leaving out the field-statistic columns
	 * that the inherited header and rows add.
	 */
	public static class XAxisIsRows_NoSubtotals extends XAxisIsRowsHTML {


		/**
		 * Builds one footer row for statistic stat, reading each series' value from computedStats,
		 * so setComputedSeriesStats must have run first. A null statistic yields an empty builder,
		 * which printBody prints as an empty line.
		 */
		private StringBuilder computeSeriesStatsLine(NumericReportData data, 
				NumericDataStatistics stat, ReportDisplayOptions opts) {			
			if (stat==null)
				return new StringBuilder();

			COL_STYLER COLSTYLE=new COL_STYLER();
			StringBuilder sb = new StringBuilder("<tr class=\"" + series_stat_(stat.getID())+"\">");

			if (opts.XAxis().addStationID())
				appendTH(sb, data.stationID, COLSTYLE.next());

			// stat_title
			if (opts.XAxis().labels().getID() != CountValueFormatFactory.CountValueFormatEnum.none) {
				if (opts.XAxis().separateDateAndTime(data.X)) {
					appendTH(sb, null, COLSTYLE.next());
					appendTH(sb, stat.getLabel(), COLSTYLE.next());					
				} else
					appendTH(sb, stat.getLabel(), COLSTYLE.next());					
			}

			for (NumericDataSeries series: opts.seriesFilter().getSeriesForDisplayInTables(data)) {
				Number value = series.computedStats.get(stat);
				CountValueFormat fmt=opts.series_stats_info().getFormat(series.getKey());
				appendTD(sb, 0, value, fmt, COLSTYLE.next());
			}
			sb.append("</tr>");
			return sb;
		}

		/**
		 * Adds series statistics
		 * @param data
		 * @param opts
		 */
		public static void setComputedSeriesStats(NumericReportData data,
				ReportDisplayOptions opts) {
			// Clears computedStats on every series, then refills it only for series whose usage
			// allows table display; other series are left with no statistics.
			for (int seriesID=0; seriesID < data.numberOfSeries(); seriesID++) {
				NumericDataSeries s = data.getSeries(seriesID);
				s.computedStats.clear();

				if (s.usage.useInTable) {
					for (int i=0; i< opts.series_stats_info().size(); i++) {
						NumericDataStatistics stat=opts.series_stats_info().get(i).asSeriesDataStatistics();						
						s.computedStats.add(stat, stat.getValue(s, opts));
					}
				}
			}
		}

		public int computeNumberOfCols(NumericReportData data, ReportDisplayOptions opts) {
			int result=0;

			if (opts.XAxis().addStationID())
				result++;

			if (opts.XAxis().labels().getID() != CountValueFormatFactory.CountValueFormatEnum.none) {
				if (opts.XAxis().separateDateAndTime(data.X))
					result+=2;
				else
					result++;
			}

			for (NumericDataSeries series: opts.seriesFilter().getSeriesForDisplayInTables(data))
				result++;

			return result;
		}

		@Override
		public void printBody(NumericReportData data, ReportDisplayOptions opts, PrintWriter output) {			
			output.println("<tbody>");
			output.flush();
			// True walks intervals in ascending order, false in descending order; hidden intervals
			// are skipped either way.
			if ( data.X.direction) {
				for (int x=0; x<data.X.numberOfIntervals(); x++) {
					AxisInterval xi=data.X.get(x);
					if (useInterval(xi)) {
						output.println(toLine( xi, opts, data ));
						output.flush();
					}
				}
			} else {
				for (int x=data.X.numberOfIntervals()-1; x >= 0; x--) {
					AxisInterval xi=data.X.get(x);
					if (useInterval(xi)) {
						output.println(toLine( xi, opts, data ));
						output.flush();
					}
				}
			}

			// Statistics are recomputed after the data rows and before the statistic rows that
			// read them.
			setComputedSeriesStats(data, opts);

			// series_stats
			for (int i=0; i<opts.series_stats_info().size(); i++) {
				DataDimensionInfo sstat=opts.series_stats_info().get(i);// series stat index
				StringBuilder sb = computeSeriesStatsLine(data, sstat.asSeriesDataStatistics(), opts);
				output.println(sb.toString());
				output.flush();
			}

			output.println("</tbody>");
			output.flush();
		}

	}

	/**
	 * List of intervals to aggregate via subtotal
	 *
	 */
	static class IntervalSubtotal implements Iterable<AxisInterval>{
		final ArrayList<AxisInterval> intervals;
		private AxisDataIntervalGroupFactory.IntervalGroup intervalGroup;
		
		private IntervalSubtotal(AxisDataIntervalGroupFactory.IntervalGroup ig) {
			this.intervals=new ArrayList<AxisInterval>();
			this.intervalGroup=ig;
		}

		public String getTitle() {
			return intervalGroup.getTitle();
		}

		public int getFromID() {
			return this.intervals.get(0).intervalID;
		}
		public int getToID() {
			return this.intervals.get(this.intervals.size()-1).intervalID;
		}

		@Override
		public Iterator<AxisInterval> iterator() {
			return this.intervals.iterator();
		}		
	}


	/**
	 * Adds subtotals per interval group in the output
	 *
	 */
	static class XAxisIsRows_AddSubtotals extends XAxisIsRowsHTML {

		/**
		 * Looked up by interval position to find each interval's group.
		 */
		private final AxisDataIntervalGroupFactory.IntervalGroups groups;

		public XAxisIsRows_AddSubtotals(AxisDataIntervalGroupFactory.IntervalGroups groups) {
			this.groups=groups;
		}

		/**
		 * Computes each series' statistic over the interval ID range fromIntervalID to
		 * toIntervalID. The label cell shows the statistic ID, and the format comes from
		 * series_info.
		 */
		private StringBuilder computeSeriesStatsLine(NumericReportData data, 
				NumericDataStatistics stat, 
				int fromIntervalID, int toIntervalID,  ReportDisplayOptions opts) {
			if (stat==null)
				return new StringBuilder();

			COL_STYLER COLSTYLE=new COL_STYLER();

			ReportDisplayOptions.XAxisOptions xaxisOpts=opts.XAxis();

			StringBuilder sb = new StringBuilder("<tr class=\"" + series_stat_(stat.getID())+"\">");

			if (xaxisOpts.addStationID())
				appendTH(sb, data.stationID, COLSTYLE.next());

			if (xaxisOpts.labels().getID() != CountValueFormatFactory.CountValueFormatEnum.none) {
				if (xaxisOpts.separateDateAndTime(data.X)) {
					appendTH(sb, null, COLSTYLE.next());
					appendTH(sb, stat.getID(), COLSTYLE.next());
				} else
					appendTH(sb, stat.getID(), COLSTYLE.next());
			}

			for (NumericDataSeries series: opts.seriesFilter().getSeriesForDisplayInTables(data)) {
				Number value = stat.getValue(series, fromIntervalID, toIntervalID, opts);
				CountValueFormat fmt=opts.series_info().getFormat(series.getKey());
				appendTD(sb, 0, value, fmt, COLSTYLE.next());
			}
			sb.append("</tr>");
			return sb;
		}

		@Override
		public void printBody(NumericReportData data, ReportDisplayOptions opts, PrintWriter output) {
			// An axis with no intervals writes no tbody at all.
			if (data.X.numberOfIntervals() == 0)
				return;

			/* Deal with intervals grouping */
			int currentSubtotalID=-1;
			IntervalSubtotal currentSubtotalIntervals=null;
			/* Store intervals in each group */
			ArrayList<IntervalSubtotal> subtotalIntervals=new ArrayList<IntervalSubtotal>();

			// Intervals are always walked in ascending order here. Each change of group ID starts
			// a new subtotal, so group IDs [1,1,2,2,1] give three subtotals: indexes 0–1, 2–3 and
			// 4. A hidden interval inside a run does not break it.
			for (int xIntervalID=0; xIntervalID<data.X.numberOfIntervals(); xIntervalID++) {	
				AxisInterval xi=data.X.get(xIntervalID);	
				if (useInterval(xi)) {
					AxisDataIntervalGroupFactory.IntervalGroup group = groups.get(xIntervalID);
					int nextIntervalGroupID=group.ID;
					if (nextIntervalGroupID!=currentSubtotalID) {
						currentSubtotalIntervals =new IntervalSubtotal(group);
						subtotalIntervals.add(currentSubtotalIntervals);
						currentSubtotalID=nextIntervalGroupID;
					}
					currentSubtotalIntervals.intervals.add(xi);
				}
			}					

			/* Print things out */
			for (int subtotalID=0; subtotalID<subtotalIntervals.size(); subtotalID++) {
				IntervalSubtotal intervalGroup=subtotalIntervals.get(subtotalID);
				// The range runs from the first to the last visible interval, so hidden intervals
				// between them still fall inside the range given to the statistic.
				int fromIntervalID=intervalGroup.getFromID();
				int toIntervalID=intervalGroup.getToID();

				// Each subtotal gets its own tbody, holding an optional title row, its data rows
				// and its statistic rows.
				output.println("<tbody>");
				String title = intervalGroup.getTitle();
				if (title!=null) {
					// The title row spans as many columns as computeNumberOfCols reports.
					output.print("<tr><td colspan=\""+computeNumberOfCols(data, opts)+"\">");
					output.println(title);
					output.println("</td></tr>");
				}
				for (AxisInterval xi: subtotalIntervals.get(subtotalID)) {
					if (useInterval(xi)) {
						output.println(toLine( xi, opts, data ));
						output.flush();
					}
				}

				// series_stats - compute per subtotalInterval
				for (int i=0; i<opts.series_stats_info().size(); i++) {
					DataDimensionInfo sstat=opts.series_stats_info().get(i);
					StringBuilder sb = computeSeriesStatsLine(data, sstat.asSeriesDataStatistics(), fromIntervalID, toIntervalID, opts);
					output.println(sb.toString());
					output.flush();
				}
				output.println("</tbody>");
				output.flush();
			}
		}

	}

	static class SubtotalIntervalInformation {
		
		
	}

	/**
	 * Generates one html rows per series 
	 * First column is series name, then one column per interval
	 *
	 */
	static class XAxisIsColsHTML extends NumericPrintDelegate {

		/**
		 * One series-name column, one per visible interval, and one per series statistic. With 10
		 * intervals, 2 of them hidden, and 3 statistics the result is 1+8+3=12.
		 */
		@Override
		public int computeNumberOfCols(NumericReportData data, ReportDisplayOptions opts) {
			int result=0;

			// series column
			result++;

			// x-interval columns
			for (int x=0; x<data.X.numberOfIntervals(); x++) {
				AxisInterval xi=data.X.get(x);
				if (useInterval(xi))
					result++;
			}

			// series_stats
			result += opts.series_stats_info().size();

			return result;
		}

		@Override
		public void printHeadFields(NumericReportData data, ReportDisplayOptions opts, PrintWriter output) {
			// With x labels turned off the head is left empty, but the body still writes its rows.
			if (opts.XAxis().labels().getID() == CountValueFormatFactory.CountValueFormatEnum.none) {
				output.println("<thead></thead>");
				return;
			}

			StringBuilder line = new StringBuilder("<thead><tr>");

			// A blank corner cell sits above the series-name column.
			appendTH(line, null, null);
			// x-intervals
			if (data.X.direction) {
				for (int x=0; x<data.X.numberOfIntervals(); x++) {
					AxisInterval xi=data.X.get(x);
					if (useInterval(xi))
						appendTH(line, formatX(xi), null);
				}
			} else {
				for (int x=data.X.numberOfIntervals()-1; x >= 0; x--) {
					AxisInterval xi=data.X.get(x);
					if (useInterval(xi))
						appendTH(line, formatX(xi), null);
				}
			}
			// series_stats
			for (int i=0; i<opts.series_stats_info().size(); i++) {
				DataDimensionInfo sstat=opts.series_stats_info().get(i);// series stat index
				// Statistic headers show the statistic ID and carry the series_stat_ class.
				appendTH(line, sstat.getID(), series_stat_(sstat.getID()));
			}

			line.append("</tr></thead>");
			output.println(line.toString());
		}

		@Override
		public void printBody(NumericReportData data, ReportDisplayOptions opts, PrintWriter output) {
			output.println("<tbody>");
			output.flush();
			// series data values
			for (NumericDataSeries series: opts.seriesFilter().getSeriesForDisplayInTables(data)) {
				output.println(toLine(series, opts, data));		
				output.flush();
			}
			
			// field stats - add global statistics for x axis
			for (int i=0; i<opts.field_stats_info().size(); i++) {
				DataDimensionInfo fstat=opts.field_stats_info().get(i);
				StringBuilder line = new StringBuilder("<tr>");
				String className=field_stat_(fstat.getID());
				appendTH(line, fstat.getTitle(), className);

				// values per x axis
				for (int xIntervalID=0; xIntervalID<data.X.numberOfIntervals(); xIntervalID++) {	
					if (useInterval(data.X.get(xIntervalID))) {
						Number n = fstat.asXAxisDataStatistics().getValue(data, opts, xIntervalID);
						appendTD(line, xIntervalID, n, fstat.format(), className);
					}
				}
				line.append("</tr>");
				output.println(line.toString());
			}

			output.println("</tbody>");
			output.flush();
		}

		/**
		 * The row starts with series.getTitle(), without the series_info override. Values are read
		 * by position x, and series statistics are computed directly instead of being taken from
		 * computedStats.
		 */
		private StringBuilder toLine(NumericDataSeries series, ReportDisplayOptions opts, NumericReportData data) {
			COL_STYLER COLSTYLE=new COL_STYLER();
			DataDimensionInfoSet seriesInfo=opts.series_info();
			DataDimensionInfoSet seriesStatsInfo=opts.series_stats_info();
			CountValueFormat fmt_field=seriesInfo.getFormat(series.getKey());
			StringBuilder line = new StringBuilder("<tr>");
			appendTH(line, series.getTitle(), COLSTYLE.next());

			// values for one series
			if (data.X.direction) {
				for (int x=0; x<data.X.numberOfIntervals(); x++) {
					if (useInterval(data.X.get(x))) {
						Number n = series.getValue(x);
						appendTD(line, x, n, fmt_field, COLSTYLE.next());
					}
				}
			} else {
				for (int x=data.X.numberOfIntervals()-1; x >= 0; x--) {
					if (useInterval(data.X.get(x))) {
						Number n = series.getValue(x);
						appendTD(line, x, n, fmt_field, COLSTYLE.next());			
					}
				}
			}
			// series stats values		
			for (int i=0; i<seriesStatsInfo.size(); i++) {
				DataDimensionInfo sstat=seriesStatsInfo.get(i);
				Number n = sstat.asSeriesDataStatistics().getValue(series, opts);
				appendTD(line, 0, n, sstat.format(), series_stat_(sstat.getID()) + " " + COLSTYLE.next());
			}

			line.append("</tr>");

			return line;
		}


	}

	/**
	 * XAxis intervals are split in half,
	 * each half is on one side of the report
	 */
	static class XAxisIsSplit extends NumericPrintDelegate {

		/**
		 * One label column plus one per displayed series, doubled for the two halves; with 3
		 * series the result is (1+3)*2=8.
		 */
		@Override
		public int computeNumberOfCols(NumericReportData data, ReportDisplayOptions opts) {
			// row label
			int result=1;

			// field columns
			for (NumericDataSeries series: opts.seriesFilter().getSeriesForDisplayInTables(data)) { 
				result++;				
			}

			return result*2;
		}

		@Override
		public void printHeadFields(NumericReportData data, ReportDisplayOptions opts, PrintWriter output) {
			COL_STYLER COLSTYLE=new COL_STYLER();
			StringBuilder line = new StringBuilder("<thead><tr>");
			// The x title and series titles are repeated so that each half has its own header
			// block.
			appendTH(line, data.X.getTitle(), COLSTYLE.next());

			// series title headers
			for (NumericDataSeries series: opts.seriesFilter().getSeriesForDisplayInTables(data)) { 
				appendTH(line, XAxisIsRowsHTML.getSeriesTitle(series, opts), COLSTYLE.next());
			}
			appendTH(line, data.X.getTitle(), COLSTYLE.next());
			for (NumericDataSeries series: opts.seriesFilter().getSeriesForDisplayInTables(data)) { 
				appendTH(line, XAxisIsRowsHTML.getSeriesTitle(series, opts), COLSTYLE.next());
			}
			line.append("</tr></thead>");
			output.println(line);
		}

		@Override
		public void printBody(NumericReportData data, ReportDisplayOptions opts, PrintWriter output) {
			output.println("<tbody>");
			output.flush();

			// number of rows: half of the intervals, rounded up
			int tableLength=data.X.numberOfIntervals() / 2;
			if (tableLength * 2 < data.X.numberOfIntervals() )
				tableLength++;

			// Ascending order pairs x with x+tableLength. With 5 intervals the rows are (0,3),
			// (1,4), (2,5); the lookup at 5 is caught when it throws, leaving the right half
			// blank.
			if (data.X.direction) {
				for (int x=0; x<tableLength; x++) {
					AxisInterval xi1=data.X.get(x);
					AxisInterval xi2 = null;
					try {
						xi2 = data.X.get(x+tableLength);
					} catch (Exception e) {}
					output.println(toLine( xi1, xi2, opts, data ));	
					output.flush();
				}
			}
			else {
				for (int i=0; i<tableLength; i++) {
					// Descending order pairs the interval at position n-1-i with the one
					// tableLength positions lower. With 5 intervals the rows are (4,1), (3,0),
					// (2,-1), and the last lookup is caught when it throws.
					int x=data.X.numberOfIntervals() - (i+1);
					AxisInterval xi1 = data.X.get(x);
					AxisInterval xi2 = null;

					try {
						x -= tableLength;
						xi2 = data.X.get(x);
					} catch (Exception e) {}
					output.println(toLine( xi1, xi2, opts, data ));
					output.flush();
				}
			}

			output.println("</tbody>");
			output.flush();
		}

		/**
		 * Both halves share one COL_STYLER while alternating, so with two series the left half
		 * gets col_0, col_2, col_4 and the right half gets col_1, col_3, col_5.
		 */
		protected final StringBuilder toLine(AxisInterval xi1, 
				AxisInterval xi2,
				ReportDisplayOptions opts,
				NumericReportData data) {
			COL_STYLER COLSTYLE=new COL_STYLER();

			// set xtitle values for two side by side table
			StringBuilder line1=new StringBuilder();
			appendTH(line1, xi1!= null ? formatX(xi1) : null, COLSTYLE.next());
			StringBuilder line2=new StringBuilder();
			appendTH(line2, xi2!= null ? formatX(xi2) : null, COLSTYLE.next());

			// table data rows	
			for (NumericDataSeries series: opts.seriesFilter().getSeriesForDisplayInTables(data)) {
				if (xi1!=null) {
					Number n1 = series.getValue(xi1.intervalID);
					appendTD(line1, xi1.intervalID, n1, opts.series_info().getFormat(series.getKey()), COLSTYLE.next());
				} 
				else
					appendTD(line1, 0, null, opts.series_info().getFormat(series.getKey()), COLSTYLE.next());

				if (xi2!=null) {
					// if xi.intervalID is beyond the size of 2nd half of array, exception is thrown
					Number n2 = null;
					// If the value lookup throws, n2 stays null and the cell is written empty.
					try {
						n2 = series.getValue(xi2.intervalID);
					} catch (Exception e) {}
					appendTD(line2, xi2.intervalID, n2, opts.series_info().getFormat(series.getKey()), COLSTYLE.next());
				}
				else
					appendTD(line2, 0, null, opts.series_info().getFormat(series.getKey()), COLSTYLE.next());
			}

			StringBuilder line = new StringBuilder();
			line.append("<tr>");
			line.append(line1);
			line.append(line2);
			line.append("</tr>");

			return line;
		}
	}

	/**
	 * Prefix used for the class of field-statistic cells and rows.
	 */
	protected static final String field_stat_(String id) {
		return "field_stat_"+id;
	}
	/**
	 * Prefix used for the class of series-statistic rows, headers and cells.
	 */
	protected static final String series_stat_(String id) {
		return "series_stat_"+id;
	}
	
	// Column style ordering
	static class COL_STYLER {
		int COL=0;

		public String next() {
			return "col_"+(COL++);
		}
		
	}
}
