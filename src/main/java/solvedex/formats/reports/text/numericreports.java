/*
 * Lists the known numeric report fragments as a text table, with one row per report ID and nine
 * metadata columns. IDs come from the global numeric registry plus any local IDs supplied by the
 * externalInfo hook. The hook also filters by availability and supplies titles and ordering.
 * doCreate additionally runs each fragment's doInit on the given count data to record whether the
 * report can be computed. getAll skips that check and lists metadata only.
 */
package solvedex.formats.reports.text;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.NumericReportID;
import solvedex.formats.reports.ReportFragmentIDRegistry;
import solvedex.formats.reports.TextReportData;
import solvedex.formats.reports.TextReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.operators.UnaryStringOperators;

import java.util.ArrayList;
import java.util.List;

public class numericreports implements TextReportFragment {

	@Override
	public String getKey() {
		return "numericreports";
	}

	/**
	 * A pluggable source of titles, ordering, availability and extra report IDs. Replace the
	 * public externalInfo field to customize these.
	 */
	public interface NumericReportExternalInfo {
		public String getTitle(NumericReportMetaData r);

		public boolean isAvailable(NumericReportID report);

		public List<NumericReportID> getLocalReportIDs();

		public int getOrder(NumericReportMetaData nr);
	}

	/**
	 * The title comes from the ID through the underscore-to-space operator. Every report counts as
	 * available, there are no local IDs, and the order is -1.
	 */
	static class DefaultNumericReportExternalInfo implements
			NumericReportExternalInfo {

		@Override
		public String getTitle(NumericReportMetaData nr) {
			return UnaryStringOperators.underscoreToSpaceUpper.apply(nr.ID);
		}

		@Override
		public boolean isAvailable(NumericReportID ID) {
			return true;
		}

		@Override
		public List<NumericReportID> getLocalReportIDs() {
			return new ArrayList<NumericReportID>();
		}

		@Override
		public int getOrder(NumericReportMetaData nr) {
			return -1;
		}
	}

	public NumericReportExternalInfo externalInfo = new DefaultNumericReportExternalInfo();

	@Override
	public boolean doInit(RawTrafficDataFilename fileName,
			RawTrafficData countdata,
			FragmentComputationOptions computationOptions) {
		return true;
	}

	@Override
	public TextReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData countdata) throws Exception {
		TextReportData result = initTextReportData();

		// Registry IDs are processed first, then local IDs. An ID in both lists is processed
		// twice, and the second set of putComputed calls uses the same row key.
		for (String ID : ReportFragmentIDRegistry.numeric.get()) {
			NumericReportID reportID = new NumericReportID(ID);
			if (externalInfo.isAvailable(reportID) == false)
				continue;
			NumericReportMetaData meta = toMeta(reportID, fileName, countdata);
			meta.addTo(result);
		}

		for (NumericReportID reportID : externalInfo.getLocalReportIDs()) {
			if (externalInfo.isAvailable(reportID) == false)
				continue;
			NumericReportMetaData meta = toMeta(reportID, fileName, countdata);
			meta.addTo(result);
		}

		return result;
	}

	public TextReportData getAll() {
		TextReportData result = initTextReportData();

		for (String ID : ReportFragmentIDRegistry.numeric.get()) {
			NumericReportID reportID = new NumericReportID(ID);
			if (externalInfo.isAvailable(reportID) == false)
				continue;
			// With null count data, toMeta never sets available, so every row shows false.
			NumericReportMetaData meta = toMeta(reportID, null, null);
			meta.addTo(result);
		}

		return result;
	}

	/**
	 * The position of each key fixes the column index (0 to 8) that addTo writes. Change both
	 * together.
	 */
	private TextReportData initTextReportData() {
		String[] seriesKeys = { "key", "title", "xaxis", "yaxis", "series",
				"available", "field_stats", "series_stats", "order" };
		String[] seriesTitles = { "ID", "Title", "X Axis", "Y Axis", "Series",
				"Is Available", "Field Statistics", "Series Statistics",
				"Report Order" };
		return new TextReportData(getKey(), "Available Numeric Fragments",
				seriesKeys, seriesTitles);
	}

	private NumericReportMetaData toMeta(NumericReportID report,
			RawTrafficDataFilename fileName, RawTrafficData countdata) {
		// A fragment instance is created even in getAll, because the available statistics lists
		// are read from it.
		NumericReportFragment fragment = report.create();
		NumericReportMetaData result = new NumericReportMetaData();
		result.ID = report.name();
		result.xaxis = report.getXAxis().ID;
		result.yaxis = report.getYAxis().ID;
		result.series = report.hasSeries() ? report.getSeries().ID : null;

		result.field_stats = fragment.getAvailableFieldStats();
		result.series_stats = fragment.getAvailableSeriesStats();

		// available keeps the boolean default false without count data. Otherwise it holds the
		// fragment's doInit result, using options named after the report.
		if (countdata != null) {
			FragmentComputationOptions computationOptions = new FragmentComputationOptions(
					report.name());
			result.available = fragment.doInit(fileName, countdata,
					computationOptions);
		}

		// Title and order are computed last because the hook receives the partly filled metadata
		// object.
		result.title = externalInfo.getTitle(result);
		result.order = externalInfo.getOrder(result);
		return result;
	}

	public class NumericReportMetaData {
		public String ID;
		public String title;
		public String xaxis;
		public String yaxis;
		public String series;
		public NumericDataStatistics[] field_stats;
		public NumericDataStatistics[] series_stats;
		public boolean available;
		public int order;

		private void addTo(TextReportData result) {
			// Each call writes one cell: the column index first, then the report ID as the row
			// key.
			result.putComputed(0, ID, ID, null);
			result.putComputed(1, ID, title, null);
			result.putComputed(2, ID, xaxis, null);
			result.putComputed(3, ID, yaxis, null);
			result.putComputed(4, ID, series, null);
			result.putComputed(5, ID, available, null);
			result.putComputed(6, ID, toCSV(field_stats), null);
			result.putComputed(7, ID, toCSV(series_stats), null);
			result.putComputed(8, ID, order, null);
		}

		/**
		 * Joins statistic IDs with commas and no spaces, so three statistics give "a,b,c". Null
		 * and empty arrays both return null rather than an empty string.
		 */
		private String toCSV(NumericDataStatistics[] values) {
			if (values == null)
				return null;
			if (values.length == 0)
				return null;
			if (values.length == 1)
				return values[0].getID();

			StringBuilder result = new StringBuilder(values[0].getID());
			for (int i = 1; i < values.length; i++) {
				result.append(',');
				result.append(values[i].getID());
			}
			return result.toString();
		}
	}
}
