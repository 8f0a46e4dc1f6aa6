/*
 * Writes a NumericReportData in the comma-separated text layout that NumericReportDataTXTDecoder
 * reads. encodeStart copies the report into a TxtHeaderData and prints one name,value line for
 * each field that is set. It then prints an empty line, the series key line and the column title
 * line. doEncode then prints one row per X interval through toLine. The header order matters to
 * the decoder, which is why series_number is written before the series_usage_ lines.
 */
package solvedex.formats.reports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class NumericReportDataTXTEncoder extends NumericReportTextDataPrinter {

    final DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	public NumericReportDataTXTEncoder() {
		super();
		df.setMaximumFractionDigits(340);
	}

	@Override
	public void doEncode(NumericReportDataAndHeader data, ReportDisplayOptions opts, PrintWriter output) {
		// A null report writes nothing at all.
		if (data == null) return;
		encodeStart(data.numericData,output);
		for (int x=0;x<data.numericData.X.numberOfIntervals();x++) {
			output.println(toLine(x,data.numericData));
			output.flush();
		}
	}

	/**
	 * A null value produces no line, so the decoder keeps its default for that name.
	 */
	private void println(PrintWriter output, String name, Object value) {
		if (value == null) return;
		output.print(name);
		output.print(',');
		if (value instanceof Long) {
			Long l = (Long) value;
			output.print(l.longValue());
		} else if (value instanceof Integer) {
			Integer l = (Integer) value;
			output.print(l.intValue());
		} else {
		  output.print(value.toString());
		}
		output.println();
	}

	private void encodeStart(NumericReportData data, PrintWriter output) {
		NumericReportDataTXTDecoder.TxtHeaderData header = toHeader(data);
		println(output, "report_typeid", header.report_id());
		println(output, "report_stationid", header.report_stationid());
		println(output, "report_title", header.report_title());
		// Orientation is written as the toString of the RFOrientation, which the decoder
		// normalises again when it reads it.
		println(output, "report_orientation",header.report_orientation());
		println(output, "report_valueformat", header.report_valueformat());
		println(output, "yaxis_title", header.yaxis_title());
		println(output, "yaxis_minimum", header.yaxis_minimum());
		println(output, "yaxis_maximum", header.yaxis_maximum());
		println(output, "xaxis_typeid", header.xaxis_typeid());
		println(output, "xaxis_intervalid", header.xaxis_intervalid());
		println(output, "xaxis_minimum", header.xaxis_minimum());
		println(output, "xaxis_maximum", header.xaxis_maximum());
		println(output, "xaxis_title", header.xaxis_title());
		// Scales are written as ordinals, the form the decoder uses to index
		// DimensionScale.values().
		println(output, "xaxis_number", header.xaxis_number);
		println(output, "xaxis_scale", header.xaxis_scale.ordinal());
		println(output, "series_number", header.series_number());
		println(output, "series_scale", header.series_scale.ordinal());
		for (int seriesID=0;seriesID<header.series_number();seriesID++) {
			println(output, "series_usage_" + seriesID, escape(header.series_info[seriesID].usage));
		}
		// The empty line ends the header for the decoder, which then reads the next two lines as
		// keys and titles.
		output.println();
		output.flush();
		// Both lines start with two filler columns, so keys and series titles sit at index 2
		// onward, in line with the label and X value columns of the rows. The title line puts the
		// X title in column 1. Keys are written as they are, while titles are escaped.
		StringBuilder series_ids = new StringBuilder(" , ");
		for (int seriesID=0;seriesID<header.series_number();seriesID++) {
			series_ids.append(',');
			series_ids.append(header.series_info[seriesID].key);
		}
        StringBuilder column_titles = new StringBuilder(" ,");
        column_titles.append(escape(header.xaxis_title()));
		for (int seriesID=0;seriesID<header.series_number();seriesID++) {
			column_titles.append(',');
			column_titles.append(escape(header.series_info[seriesID].title));
		}
		
		output.println(series_ids.toString());
		output.println(column_titles.toString());
		output.flush();
	}

	/**
	 * Commas become spaces, so a value never adds a column when the line is split on commas.
	 */
	private String escape(String value) {
		if (value == null) return "";
		return value.replace(',',' ');
	}

	/**
	 * X maximum is never set here, so no xaxis_maximum line is written. Each series usage is
	 * stored as its two-letter UsageCodec form.
	 */
	private NumericReportDataTXTDecoder.TxtHeaderData toHeader(NumericReportData data) {
		NumericReportDataTXTDecoder.TxtHeaderData result = new NumericReportDataTXTDecoder.TxtHeaderData();
		result.report_id(data.getKey());
		result.report_stationid(data.stationID);
		result.report_title(data.getTitle());
		result.report_orientation(data.orientation.toString());
		result.report_valueformat(data.valueformat);
		result.yaxis_title(data.Y.getTitle());
		if (data.Y.getMinimum() != null) result.yaxis_minimum(data.Y.getMinimum().doubleValue());
		if (data.Y.getMaximum() != null) result.yaxis_maximum(Double.valueOf(data.Y.getMaximum().doubleValue()));
		result.xaxis_typeid(data.X.getTypeID());
		result.xaxis_intervalid(data.X.getIntervalAsString());
		if (data.X.getMinimum() != null) result.xaxis_minimum(data.X.getMinimum());
		result.xaxis_title(data.X.getTitle());
		result.xaxis_scale = data.X.getScale();
		result.xaxis_number = data.X.numberOfIntervals();
		result.series_scale = data.seriesScale;
		result.createSeriesInfo(data.numberOfSeries());
		for (int seriesID=0;seriesID<data.numberOfSeries();seriesID++) {
			result.series_info[seriesID].key = data.getSeries(seriesID).getKey();
			result.series_info[seriesID].title = data.getSeries(seriesID).getTitle();
			result.series_info[seriesID].usage = NumericReportDataTXTDecoder.UsageCodec.encode(data.getSeries(seriesID).usage);
		}
		return result;
	}




	/**
	 * Row layout: the label in quotes with quotes and commas replaced by spaces, then the X value,
	 * then one field per series that is empty when the value is null. A label a,b becomes "a b",
	 * and the values 3.0 and 2.5 are written as 3 and 2.5.
	 */
	private StringBuilder toLine(int x, NumericReportData data) {
		StringBuilder line = new StringBuilder();
		AxisInterval xi = data.X.get(x);
		line.append('"');
		line.append(xi.getLabel().replace('"',' ').replace(',',' '));
		line.append("\",");
		line.append(xi.getValue());

		for (int s=0;s<data.numberOfSeries();s++) {
			line.append(',');
			Number v = data.getValue(s,x);
			if (v != null) {

				if (v instanceof Long) line.append(((Long)v).longValue());
				else if (v instanceof Double) {
					// whole numbers are written without a fraction
					if ((((Double)v)-Math.round(((Double)v)))==0) {
                        // longValue truncates, which here equals the rounded value because the
                        // difference was checked to be zero.
                        line.append(((Double)v).longValue());  	
                   } else {
                	   line.append(v);
                   }
				} else {
					line.append(v);
				}
			}
		}
		return line;

	}




}
