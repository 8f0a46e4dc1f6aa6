/*
 * An abstract export base that holds the same options and formatting helper as the 2022 exporter,
 * built together in the constructor. The options class is an inner, non-static class with a
 * private constructor, so only the enclosing class creates it and each instance belongs to one
 * exporter. setIfNull is protected here so that subclasses can fill options from a header before
 * naming files.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.operators.ExportFileOperator;

import java.io.File;

public abstract class TMGMotorizedTrafficExport extends ExportFileOperator {
	
	public final TMASExportOptions options;
	
	protected final TMASFormattingAndConversion formats;
	
	
	public TMGMotorizedTrafficExport() {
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
		 * An explicit outputFile wins. Otherwise the result is null without outputDir or
		 * stationID. For example, station "ABC" with no day, month 11 and year 2021 gives
		 * "ABC112021." followed by the output type name, which must be set.
		 */
		public File outputFile(int year, int month, int day) {
			if (outputFile != null) {
				return outputFile;
			}
			
			if (              outputDir == null) { return null; }
			if (               stationID == null) { return null; }
			
			StringBuilder fn = new StringBuilder(stationID);
			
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
		 * A stateCode or funcClass of zero or less counts as unset, so an explicit 0 is replaced
		 * by the header label, or stays 0 when the label is missing.
		 */
		protected void setIfNull(final RawTrafficDataHeader h) {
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
