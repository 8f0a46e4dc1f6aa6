/*
 * Writes a TextReportData as name=value lines that TextReportDataTXTDecoder reads back. doEncode
 * first writes the report and series header lines. It then writes, for each series and each
 * attribute key from data.X.all(), a value line and a label line. Both sides build field key names
 * with toKeyName.
 */
package solvedex.formats.reports;

import java.io.PrintWriter;
import java.util.Set;

public class TextReportDataTXTEncoder extends TextReportDataPrinter {
	public TextReportDataTXTEncoder() {
	}

	
	@Override
	public void setHeaders(Set<String> result) {
	}

	@Override
	protected void doEncode(TextReportData data, ReportDisplayOptions opts, PrintWriter output) {
		// println leaves the part after '=' empty for a null value, so a missing key still
		// produces a "report_typeid=" line.
		println(output, "report_typeid", data.getKey());
		println(output, "report_title", notNull(data.getTitle()));
		println(output, "report_stationid", notNull(data.getStationID()));
		println(output, "series_number", data.numberOfSeries());
		for (int seriesID = 0; seriesID < data.numberOfSeries(); seriesID++) {
			println(output, "series_" + seriesID + "_key", data.getSeries(seriesID).getKey());
			println(output, "series_" + seriesID + "_title", data.getSeries(seriesID).getTitle());
		}
		for (int seriesID = 0; seriesID < data.numberOfSeries(); seriesID++) {
			// Attributes with no field in a series write nothing, so the decoder never sees them
			// for that series.
			for (TextReportData.AttributeKey key : data.X.all()) {
				TextDataSeries.TDField value = data.getField(seriesID, key);
				if (value != null) {
					println(output, toKeyName(seriesID, true, key), value.getValue());
					println(output, toKeyName(seriesID, false, key), value.getLabel());
				}
				output.flush();
			}
		}
		output.flush();
	}

	/**
	 * Series 3, valueOrLabel true and a key printing as "speed" give "3.value.speed". The decoder
	 * splits only at the first two dots, so the attribute part may itself contain dots but the
	 * series part may not.
	 */
	protected static String toKeyName(int seriesID, boolean valueOrLabel, TextReportData.AttributeKey key) {
		StringBuilder result = new StringBuilder();
		result.append(seriesID);
		result.append('.');
		result.append(valueOrLabel ? "value" : "label");
		result.append('.');
		result.append(key.toString());
		return result.toString();
	}

	/**
	 * Writes name, '=', the value's string form and the platform line separator.
	 */
	private void println(PrintWriter output, String name, Object value) {
		output.print(name);
		output.print('=');
		if (value != null) {
			output.print(value);
		}
		output.println();
	}

	/**
	 * Maps null to "", so the title and station ID lines always carry a string value.
	 */
	private String notNull(Object value) {
		return value != null ? value.toString() : "";
	}

}
