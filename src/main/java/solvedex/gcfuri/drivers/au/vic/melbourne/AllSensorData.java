/*
 * Turns a downloaded JSON snapshot into a day timestamp and a map from sensor ID to that sensor's
 * 24 hourly counts. The constructor reads "thedate" as dd-MM-yyyy and builds one SensorData for
 * each entry under "sensors". getRecent24 then looks a sensor up by upper-cased ID.
 */
package solvedex.gcfuri.drivers.au.vic.melbourne;

import solvedex.JSONUtils;
import solvedex.gcfuri.browser.FixIDFactory;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AllSensorData {
	public final Map<String, SensorData> sensors = new HashMap();
	public final long thedate;
	
	protected AllSensorData(File gettodayFile) throws Exception {
		final Map json = JSONUtils.fileToJSONObj(gettodayFile);
		this.thedate = RawFmtUtils.simpleDateFormat("dd-MM-yyyy").parse((String)json.get("thedate")).getTime();
		final Map sens = (Map) json.get("sensors");
		for (Object entry : sens.entrySet()) {
			SensorData e = new SensorData((Map.Entry)entry);
			sensors.put(e.ID, e);
		}
		
	}
	
	public Integer[] getRecent24(String ID) {
		// Returns null for an unknown ID. Otherwise it returns the sensor's own counts24 array,
		// which callers read directly.
		SensorData sd = sensors.get(ID.toUpperCase());
		if (sd == null) return null;
		return sd.counts24;
	}
	
	public static class SensorData {
		public final String ID;
		public final double[] ave52 = new double[24];
		public final double[] ave = new double[24];
		public final Integer[] counts24 = new Integer[24];
		private SensorData(Map.Entry e) {
			ID = FixIDFactory.create().apply(e.getKey().toString());

			Map json = (Map)e.getValue();
			final Map<String, String> _counts = (Map) json.get("counts");
			
			// The "counts" map must have keys "0" to "23". Each value is parsed as a double and
			// truncated to int, so "12.0" becomes 12.
			for (int i =0; i < 24; i++) {
				{
					final Object value = _counts.get(Integer.toString(i));
					final double v = Double.parseDouble(value.toString());
					
					// A negative count such as -1 leaves its hour slot null, and readers skip null
					// slots.
					if (v < 0) {
						//invalid
					} else {
						counts24[i] = (int) v;
					}
				}
			}
		}
	}
}
