/*
 * Names a numeric report by an underscore-joined id of the form series_yaxis_xaxis, or
 * yaxis_xaxis, and maps that id to a report fragment class. The id is lowercased and split into
 * axis primitives held in X, Y, S order. create() loads the fragment by reflection. The create
 * overloads then run it in one of two ways: async fragments get a receiver that is fed records by
 * streaming or replay, and other fragments get doInit then doCreate on fully loaded data. Static
 * helpers list the axis values that occur among a set of report ids.
 */
package solvedex.formats.reports;

import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.numeric.WKAxisFieldEnum;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class NumericReportID implements Comparable<NumericReportID> {
	/**
	 * The ordinal order X=0, Y=1, S=2 matches the index order of vals and of the array built in
	 * createVariant.
	 */
	public static enum DimensionType { X, Y, S };
	public static class AxisPrimitive {
		public final String ID;
		private final DimensionType dim;
		
		private DimensionScale scale;		
		public AxisPrimitive(DimensionType dt, String id) {
			this.dim = dt;
			this.ID = id;
			// Every axis starts as Interval; the constructor switches it to Nominal afterwards
			// when WKAxisFieldEnum.isNominal accepts the ID.
			this.scale = DimensionScale.Interval;
		}

		private final DimensionScale _getScale() {
			return scale;
		}

		/**
		 * Enum.valueOf is case-sensitive and throws for unknown names, so any ID without an
		 * exactly matching constant yields null here.
		 */
		public WKAxisFieldEnum getWKAxisFieldEnum() {
			try {
				return WKAxisFieldEnum.valueOf(ID);
			} catch (Exception ex) {
				return null;
			}
		}
		public String getTitle() {
			WKAxisFieldEnum e = getWKAxisFieldEnum();
			// Known fields show their English title; any other ID is shown as the raw lowercased
			// ID.
			return e != null ? e.en : this.ID;
		}
		@Override
		public String toString() {
			return this.ID;
		}
	}
	private final String name;
	/**
	 * Held in X, Y, S order, which is the reverse of the order of parts in the id string.
	 */
	private final AxisPrimitive[] vals;
	private String reportClassname;
	
	
	public NumericReportID(String id) {
		// Lowercasing makes ids that differ only in case equal, and it also fixes the case of the
		// class name built below.
		id = id.toLowerCase();
		// Example: "Speed_Volume_Hour" becomes "speed_volume_hour", which splits into three parts
		// and gives X=hour, Y=volume, S=speed.
		String _vals[] = RawFmtUtils.split(id, '_');
		vals = new AxisPrimitive[_vals.length];
		// Any other part count leaves vals filled with nulls, so the axis getters give null on
		// such ids.
		if (vals.length == 3) {
			//series/yaxis/xaxis
			vals[0] = new AxisPrimitive(DimensionType.X, _vals[2]);
			vals[1] = new AxisPrimitive(DimensionType.Y, _vals[1]);
			vals[2] = new AxisPrimitive(DimensionType.S, _vals[0]);
		} else if (vals.length == 2) {
			//yaxis/xaxis
			vals[0] = new AxisPrimitive(DimensionType.X, _vals[1]);
			vals[1] = new AxisPrimitive(DimensionType.Y, _vals[0]);
		}
		for (int d = 0; d < vals.length; d++) {
			if (vals[d] != null && WKAxisFieldEnum.isNominal(vals[d].ID)) {
				vals[d].scale = DimensionScale.Nominal;
			}
		}
		// Example: for id "volume_hour", the class loaded is
		// solvedex.formats.reports.numeric.volume_hour.
		reportClassname = this.getClass().getPackage().getName() + ".numeric." + id;
		name = id;
	}
	/**
	 * Reads vals[1], so it needs an id with at least two parts. Example: "speed_volume_hour" gives
	 * "<volume title> by <hour title> for each <speed title>".
	 */
	public String getTitle() {
		List<String> elements = new ArrayList<>();
		elements.add(vals[1].getTitle());
		elements.add("by");
		elements.add(vals[0].getTitle());
		if (this.hasSeries()) {
			elements.add("for each");
			elements.add(vals[2].getTitle());
		}
		StringBuilder result = new StringBuilder(elements.get(0));
		for (int i = 1 ; i < elements.size(); i++) {
			result.append(' ');
			result.append(elements.get(i));
		}
		return result.toString();
	}
	
	
	/**
	 * A null or empty series produces the two-part form yaxis_xaxis; otherwise the result is
	 * series_yaxis_xaxis.
	 */
	public static NumericReportID create(String xAxis, String yAxis, String series) throws Exception {
		StringBuilder id = new StringBuilder();
		if (series != null && series.length() > 0) {
			id.append(series);
			id.append('_');
		}
		id.append(yAxis);
		id.append('_');
		id.append(xAxis);
		return new NumericReportID(id.toString());
	}
	
	public String name() {return name;}
	@Override
	public int compareTo(NumericReportID o) { return this.name.compareTo(o.name); }
	@Override
	public boolean equals(Object o) { 
		if (o instanceof NumericReportID) {
			NumericReportID other = (NumericReportID)o;
			return this.compareTo(other) == 0;
		}
		return false;
	}
	@Override
	public String toString() {return this.name();}
	
	
	public final AxisPrimitive getXAxis() {
		return this.vals[0];
	}
	public final AxisPrimitive getYAxis() {
		return this.vals.length > 1 ? this.vals[1] : null;
	}
	public boolean hasSeries() {
		return this.vals.length > 2;
	}
	public final AxisPrimitive getSeries() {
		return this.hasSeries()
			? this.vals[2]
			: null
			;
	}
	
	/**
	 * Builds the fragment by reflection through its no-argument constructor. Any failure returns
	 * null: the class may be missing, not be a NumericReportFragment, or fail to construct.
	 */
	public NumericReportFragment create() {
		try {
			return (NumericReportFragment)Class.forName(reportClassname).newInstance();
		} catch (Exception ex) {
			return null;
		}
	}
	/**
	 * Swaps one dimension and tries to load the resulting report. Example: on "volume_hour", (Y,
	 * "Speed") builds "speed_hour". A null value becomes "", so passing S with null gives a
	 * two-part id without a series.
	 */
	public NumericReportFragment createVariant(DimensionType newDType, String newDimValue) {
		String testvals[] = new String[3];
		testvals[0] = vals[0].ID;
		testvals[1] = vals[1].ID;
		testvals[2] = (vals.length > 2)
			? vals[2].ID
			: null;
		if (newDimValue == null) newDimValue = "";
		testvals[newDType.ordinal()] = newDimValue.toLowerCase();
		try {
			NumericReportID test = create(testvals[0],testvals[1],testvals[2]);
			return test.create();
		} catch (Exception ex) {
			return null;
		}
	}
	
	
	public NumericReportData create(
			RawTrafficDataPlusFilename countdata,
			FragmentComputationOptions computationOptions)
		throws Exception
	{
		return create(countdata.fileName, countdata.data, computationOptions);
	}
	/**
	 * Async fragments stream the file through their receiver without calling doInit. Other
	 * fragments load the whole file into memory first, then need doInit to succeed before doCreate
	 * runs.
	 */
	public final NumericReportData create(
			File rawFile)
		throws Exception
	{
		NumericReportFragment impl = create();
		if (impl == null) return null;
		FragmentComputationOptions computationOptions = impl.createComputationOptions();
		
		NumericReportData result = null;
		RawTrafficDataFilename fileName = new RawTrafficDataFilename(rawFile.getName());
		
		if (impl instanceof NumericReportFragment_Async) {
			NumericReportFragment_Async areport = (NumericReportFragment_Async)impl;
			NumericReportFragment_AsyncReceiver callback = areport.newReceiver(fileName, computationOptions);
			if (callback != null) { 
				// Left null, so the decoder reports no progress during this load.
				Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> onUpdate = null;
				RawTrafficDataFileTXTAsyncDecoder decoder = new RawTrafficDataFileTXTAsyncDecoder(callback);
				decoder.onUpdate = onUpdate;
				decoder.load(rawFile); 
				result = callback.getResult();
			}
		} else {
			RawTrafficData countdata = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
			if (impl.doInit(fileName, countdata, computationOptions)) {
				result = impl.doCreate(fileName, countdata);
			}
		}
		
		// If the fragment left the Y title unset, it falls back to the Y axis ID.
		if (result != null && result.Y.getTitle() == null) {
			result.Y.setTitle(this.getYAxis().ID); //default
		}
		return result;
	}
	/**
	 * Unlike the File overload, the async branch here also needs doInit to succeed, and it replays
	 * the in-memory records instead of decoding a file.
	 */
	public final NumericReportData create(
			RawTrafficDataFilename fileName,
			RawTrafficData countdata,
			FragmentComputationOptions computationOptions)
		throws Exception
	{
		NumericReportFragment impl = create();
		if (impl == null) return null;
		
		NumericReportData result = null;
		
		if (impl instanceof NumericReportFragment_Async) {
			NumericReportFragment_Async areport = (NumericReportFragment_Async)impl;
			NumericReportFragment_AsyncReceiver callback = areport.newReceiver(fileName, computationOptions);
			if (callback != null && impl.doInit(fileName, countdata, computationOptions)) { 
				kludgeLoadAsync(countdata, callback); 
				result = callback.getResult();
			}
		} else {
			if (impl.doInit(fileName, countdata, computationOptions)) {
				result = impl.doCreate(fileName, countdata);
			}
		}
				
		if (result != null && result.Y.getTitle() == null) {
			result.Y.setTitle(this.getYAxis().ID); //default
		}
		return result;
	}
	
	/**
	 * Replays in-memory data to a decoder callback in the order header, tallies, observations,
	 * events, stopping at the first false, then closes the callback as the async decoder does, so
	 * receivers that write their result in close() finish it.
	 */
	public static void kludgeLoadAsync(RawTrafficData countdata, RawTrafficDataFileDecoderCallback callback) throws Exception {
		// The label lets a false return break out of all three loops at once, while still reaching
		// close below.
		replay: {
			if (!callback.onHeader(countdata.header)) break replay;
			for (VehicleTallyRec tly : countdata.tallies()) {
				if (!callback.addTally(tly)) break replay;
			}
			for (VehicleRec obs : countdata.observations()) {
				if (!callback.addObservation(obs)) break replay;
			}
			for (MonitoringEventRec evt : countdata.monitoringevents()) {
				if (!callback.addMonitoringEvent(evt)) break replay;
			}
		}
		callback.close();
	}
	
	
	/**
	 * Builds and throws away a full fragment instance just to test whether the variant's class
	 * loads.
	 */
	public boolean isVariantAvailable(DimensionType dType, String newValue) {
		return createVariant(dType, newValue) != null;
	}
	
	/**
	 * Parses each key and keeps the X axis of those whose Y and series match; a null filter
	 * matches anything. Results follow key order, and duplicates are kept. Example: keys
	 * {"volume_hour", "speed_volume_day"} with yAxisID "volume" and seriesID null give [hour,
	 * day].
	 */
	public static List<String> getXAxisIDs(String[] keys, String yAxisID, String seriesID) {
		ArrayList<String> result = new ArrayList<>();
		for (String rid : keys) {
			NumericReportID reportID = new NumericReportID(rid);
			if (reportID.getXAxis() != null) {				
				boolean matchesAxis1 = true;
				if (yAxisID != null && ! yAxisID.equals(reportID.getYAxis().ID)) matchesAxis1 = false;
				boolean matchesAxis2 = true;
				if (seriesID != null && (reportID.getSeries() == null || ! seriesID.equals(reportID.getSeries().ID))) matchesAxis2 = false;
				if (matchesAxis1 && matchesAxis2) {
					result.add(reportID.getXAxis().ID);
				}
			}
		}
		return result;
	}
	/**
	 * Keys with fewer than two parts are skipped, as are keys whose Y slot stayed null; a non-null
	 * seriesID also rejects keys that have no series.
	 */
	public static List<String> getYAxisIDs(String[] keys, String xAxisID, String seriesID) {
		ArrayList<String> result = new ArrayList<>();
		for (String rid : keys) {
			NumericReportID reportID = new NumericReportID(rid);
			if (reportID.getYAxis() != null) {				
				boolean matchesAxis1 = true;
				if (xAxisID != null && ! xAxisID.equals(reportID.getXAxis().ID)) matchesAxis1 = false;
				boolean matchesAxis2 = true;
				if (seriesID != null && (reportID.getSeries() == null || ! seriesID.equals(reportID.getSeries().ID))) matchesAxis2 = false;
				if (matchesAxis1 && matchesAxis2) {
					result.add(reportID.getYAxis().ID);
				}
			}
		}
		return result;
	}
	/**
	 * Only keys that parsed a series slot are considered, so two-part ids never contribute.
	 */
	public static List<String> getSeriesIDs(String[] keys, String xAxisID, String yAxisID) {
		ArrayList<String> result = new ArrayList<>();
		for (String rid : keys) {
			NumericReportID reportID = new NumericReportID(rid);
			if (reportID.getSeries() != null) {				
				boolean matchesAxis1 = true;
				if (xAxisID != null && ! xAxisID.equals(reportID.getXAxis().ID)) matchesAxis1 = false;
				boolean matchesAxis2 = true;
				if (yAxisID != null && ! yAxisID.equals(reportID.getYAxis().ID)) matchesAxis2 = false;
				if (matchesAxis1 && matchesAxis2) {
					result.add(reportID.getSeries().ID);
				}
			}
		}
		return result;
	}	
}
