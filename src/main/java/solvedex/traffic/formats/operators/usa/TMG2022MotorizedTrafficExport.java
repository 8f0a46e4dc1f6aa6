/*
 * Turns raw traffic data into one export file. init fills unset options from the data header,
 * picks an output type if none is set, and names the output file from the start time of the data.
 * print then passes the data, the shared options and the formatting helper to that output type,
 * which writes the content. Values set on options before init take precedence over header values.
 * getOutputFile returns the file chosen by the latest init, and null before any init.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.operators.ExportFileOperator;

import java.io.File;
import java.io.PrintWriter;

public class TMG2022MotorizedTrafficExport extends ExportFileOperator {
	
	public final TMASExportOptions options;
	
	private final TMASFormattingAndConversion formats;
	
	private File lastOutputFile;
	
	@Override
	public File getOutputFile() {
		return lastOutputFile;
	}
	
	@Override
	protected File init(final RawTrafficData data) throws Exception {
		// This must run before the file is named, because outputFile needs stationID and this call
		// may fill it in from the header.
		options.setIfNull(data.header);
		
		long startTime = data.header.S.SR.getStartTime();
		
		// An output type set by the caller is kept; only an unset one is derived from the header.
		if (options.outputType == null) {
			options.outputType = TMG2022MotorizedOutputType.fromHeader(data.header);
		}
		
		// fromHeader can yield null when the header fits no output type, and that case is passed
		// to throwException.
		if (options.outputType == null) {
			RawFmtUtils.throwException(this, "Cant produce an output from this data", options.outputType);
		}
		
		if (options.includeDayInFileName) {
			// One is added to getMonth, as in the record writers, so that months are counted from
			// 1 in the file name.
			lastOutputFile = options.outputFile(RawFmtUtils.getYear(startTime), RawFmtUtils.getMonth(startTime)+1, RawFmtUtils.getDOM(startTime));
		} 
		else {
			lastOutputFile = options.outputFile(RawFmtUtils.getYear(startTime), RawFmtUtils.getMonth(startTime)+1);
		}
		
		return lastOutputFile;
	}
	
	@Override
	protected void print(final PrintWriter pw, final RawTrafficData data) throws Exception {
		options.outputType.print(data, options, formats, pw);
	}
		
	public TMG2022MotorizedTrafficExport() {
		options = new TMASExportOptions();
		formats = new TMASFormattingAndConversion();
	}
	
	public class TMASExportOptions {
		
		private File outputDir;
		
		public File outputFile;
		
		public TMG2022MotorizedOutputType outputType;

		public boolean includeDayInFileName = false;

		public int maxClasses = -1;
		
		public File outputFile(int year, int month) {
			return outputFile(year, month, -1);
		}
		
		/**
		 * An explicitly set outputFile always wins. Otherwise the result is null when either
		 * outputDir or stationID is missing. The name is stationID, an optional two-digit day, a
		 * two-digit month, the unpadded year, a dot and the output type name. For example, station
		 * "S1" with day 5, month 3 and year 2022 gives "S10503" + "2022." followed by the type
		 * name. outputType must be set before this is called.
		 */
		public File outputFile(int year, int month, int day) {
			if (outputFile != null) {
				return outputFile;
			}
			
			if (              outputDir == null) { return null; }
			if (               stationID == null) { return null; }
			
			StringBuilder fn = new StringBuilder(stationID);
			
			// A day of zero or less leaves the day out; the two-argument overload passes -1 for
			// this.
			if (day > 0) {
				if (day < 10) { fn.append('0'); }
				fn.append(day);
			}
			if (month < 10) { fn.append('0'); }
			fn.append(month);
			fn.append(year);
			fn.append(".");
			fn.append(outputType.name());
			
			return new File(outputDir,fn.toString());
		}
		
		public char PADDING_CHAR = '0';
		
		public int      stateCode;
		public int      funcClass;
		public String   stationID;
		
		public final boolean[]           passVehClass;
		
		public TMG2016MotorizedTrafficExport.PVRBaseCountingDevice    baseCountingDevice;
		
		public void setOutputDir(File directory) { this.outputDir = directory; }
		
		/**
		 * Each value is filled only while it is unset: null for the references, and zero or
		 * negative for the codes. A missing label falls back to the default 0d, so the code stays
		 * 0.
		 */
		private void setIfNull(final RawTrafficDataHeader h) {
			if (baseCountingDevice == null) { baseCountingDevice = TMG2016MotorizedTrafficExport.PVRBaseCountingDevice.getBaseCountingDevice(h); }
			
			String tmasStationID = h.S.SL.getOtherSystemStationLabel("tmas");
			if (stationID == null && tmasStationID != null) { stationID = tmasStationID; }
			
			if ((  stateCode) <= 0) { stateCode = h.S.SL.getOtherSystemStationLabel("statecode",(Double)  0d ).intValue(); };
			if (   funcClass  <= 0) { funcClass = h.S.SL.getStationLabel(StationLabelElementField.pathclass,(Double)  0d ).intValue(); };
		}
		
		
		/**
		 * All 20 passenger-vehicle-class flags start out true.
		 */
		private TMASExportOptions() {
			passVehClass = new boolean[20];
			for (int i=0; i<passVehClass.length; i++) {
				passVehClass[i]=true;
			}
		}
		
	}

}
