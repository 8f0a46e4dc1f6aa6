/*
 * Reads a properties file written in the key scheme of TextReportDataTXTEncoder back into a
 * TextReportData. decode first reads the header keys (series count, each series' key and title,
 * report type and title) to build the result. It then scans every property for keys shaped
 * series.value.attribute and attaches each value with its matching label. decodeFile is a one-shot
 * wrapper around a fresh decoder.
 */
package solvedex.formats.reports;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class TextReportDataTXTDecoder {

	public static TextReportData decodeFile(File reportdatasrc) throws IOException {
		TextReportDataTXTDecoder decoder = new TextReportDataTXTDecoder();
		return decoder.decode(reportdatasrc);
	}

	public TextReportData decode(File reportdatasrc) throws IOException {
		Properties props = DataIO.loadProperties(reportdatasrc);

		// series_number must be present and numeric; otherwise parseInt throws
		// NumberFormatException, which is not caught here and leaves decode.
		int numberOfSeries = Integer.parseInt(props.getProperty("series_number"));
		String[] seriesKeys = new String[numberOfSeries];
		String[] seriesTitles = new String[numberOfSeries];
		for (int seriesID = 0; seriesID < numberOfSeries; seriesID++) {
			seriesKeys[seriesID] = props.getProperty("series_" + seriesID + "_key");
			seriesTitles[seriesID] = props.getProperty("series_" + seriesID + "_title");
		}
		// The report_stationid line that the encoder writes is not read back.
		TextReportData result = new TextReportData(props.getProperty("report_typeid"), props.getProperty("report_title"), seriesKeys, seriesTitles);

		// Properties iterates in hash order, so fields are put in no fixed order.
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			String key = entry.getKey().toString();
			// For "2.value.speed", pos2 is 1 and pos3 is 7, giving series 2, "value" and "speed".
			// Header keys such as "series_number" have no dot, so substring(0, -1) throws and the
			// catch skips them.
			int pos2 = key.indexOf('.');
			int pos3 = key.indexOf('.', pos2 + 1);
			try {
				int seriesID = Integer.parseInt(key.substring(0, pos2));
				String value_or_label = key.substring(pos2 + 1, pos3);
				String cat_name = key.substring(pos3 + 1);
				// Label entries are not handled on their own; each one is looked up from its value
				// entry below.
				if (value_or_label.equals("value")) {
					Object value = entry.getValue();
					TextReportData.AttributeKey attrkey = TextReportData.AttributeKey.fromString(cat_name);

					// Rebuilds the label key, e.g. "2.label.speed", with the encoder's own helper
					// so both sides name keys the same way.
					String property = TextReportDataTXTEncoder.toKeyName(seriesID, false, attrkey);
					String label = props.getProperty(property);
					if (label == null || label.length() == 0) {
						label = attrkey.name;
					}
					result.putField(seriesID, attrkey, value, label);
				}
			} catch (Exception ex) {
				// keys that are not of the form <series>.<value|label>.<attribute> are skipped
			}
		}
		return result;
	}
}
