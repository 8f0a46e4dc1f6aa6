/*
 * Renders a report as one JSON object for a table. The columns list describes the X column and one
 * column per series, and the data list holds one object per X interval. getSorter picks the X
 * sorter from the axis type id, and that Sorter also converts each X value, so a time axis is
 * sorted and shown as ISO 8601 timestamps. Output is built by string concatenation, with a flush
 * after each row.
 */
package solvedex.formats.reports;

import org.json.simple.JSONValue;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Writes a JSON object with a "columns" list and a "data" list of row objects. Titles are escaped;
 * keys are written without escaping.
 */
public class NumericReportDataTabulatorEncoder extends NumericReportTextDataPrinter {
	
	/**
	 * Adds no headers and leaves the given set unchanged.
	 */
	@Override
	public void setHeaders(Set<String> result) {
    }

	@Override
	protected void doEncode(NumericReportDataAndHeader data, ReportDisplayOptions opts, PrintWriter output) {
		// The opening brace is printed before the null check and the closing brace in finally, so
		// null data still yields {}.
		output.print('{');
		try {
			if (data == null) return;
			output.println("\"columns\": [");
			Sorter XSorter = getSorter(data.numericData.X.getTypeID());
			output.print("{\"title\": \"" + JSONValue.escape(data.numericData.X.getTitle()) + "\", \"field\": \"X\", \"sorter\": \"" + XSorter.name() + "\"}");
			for (int s=0;s<data.numericData.numberOfSeries();s++) {
				output.println(',');
				// Series keys become field names without escaping and must match the keys that
				// printLine uses for the row values.
				output.print("{\"title\": \"" + JSONValue.escape(data.numericData.getSeries(s).getTitle()) + "\", \"field\": \"" + data.numericData.getSeries(s).getKey() + "\", \"sorter\": \"number\"}");
			}
			output.println("],");
			
			output.println("\"data\": [");
			for (int x=0;x<data.numericData.X.numberOfIntervals();x++) {
				if (x>0) output.println(',');
				printLine(data.numericData,x,XSorter,output);
			}
			output.println("]");
		} finally {
			output.print('}');
			output.flush();
		}
    }



	/**
	 * Only the type id time gets the date sorter; every other id sorts as number.
	 */
	private Sorter getSorter(String typeID) {
		if (typeID.equals("time"))  return Sorter.date;
		return Sorter.number;
	}

	/**
	 * Picks the sorter for the X column and how its values are turned into JSON values.
	 */
	static enum Sorter {
	  date {
		@Override public Object toJSObject(Number v) {
			if (v == null) return null;
			return RawFmtUtils.ISO8601_MSECS_format(v.longValue());
		}
	  },
	  number {
		@Override public Object toJSObject(Number v) {
			return v;
		}
	  };
	  public abstract Object toJSObject(Number v);
	}


	/**
	 * Row ids start at 1, so interval 0 gets id 1.
	 */
	private void printLine(NumericReportData data, int xIntervalID, Sorter XSorter,PrintWriter output) {
		HashMap<String,Object> values = new HashMap<String,Object>();
		values.put("X", XSorter.toJSObject(data.X.get(xIntervalID).getValue()));
		for (int seriesID=0;seriesID<data.numberOfSeries();seriesID++) {
			NumericDataSeries series = data.getSeries(seriesID);
			String K = series.getKey();
			Object V = series.getValue(xIntervalID);
			values.put(K, V);
		}
		String line = toDataLine(xIntervalID+1,values);
		output.print(line.toString());
		output.flush();
	}

	/**
	 * Entries follow HashMap iteration order, so the field order within a row is not fixed. Null
	 * is written as null, strings and enums are quoted without escaping, and other values use
	 * their toString. For example, id 1 with X 5 gives {"id": 1, "X": 5}.
	 */
	public static String toDataLine(int ID,Map<String,Object> values) {
		StringBuilder line = new StringBuilder();
		line.append("{\"id\": ");line.append(ID);
		for (Map.Entry<String,Object> e : values.entrySet()) {
			line.append(", "); line.append("\"" + e.getKey() + "\": ");
			if (e.getValue() == null) {line.append("null"); continue;}
			if ((e.getValue() instanceof String) || (e.getValue() instanceof Enum)) {line.append('"');line.append(e.getValue());line.append('"');continue;}
			line.append(e.getValue());
		}
		line.append('}');	
		return line.toString();
	}


}
