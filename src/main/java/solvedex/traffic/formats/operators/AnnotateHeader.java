/*
 * Overwrites chosen header records (FE, SA, ST, SS, SU) with values given by the user. When at
 * least one record actually changed, it appends an FX change entry. The entry holds the current
 * time, the name annotateheaders, userID and the space-separated names of the changed records.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class AnnotateHeader implements RawTrafficDataOperator {
	
	public final HeaderAnnotationOptions options = new HeaderAnnotationOptions();

	public void operate(RawTrafficData data) throws Exception {
		options.setAll(data.header);
	}
	
	public class HeaderAnnotationOptions {
		public HeaderAnnotationField FE = new HeaderAnnotationField(EnumHeaderRecords.FE);
		public HeaderAnnotationField SA = new HeaderAnnotationField(EnumHeaderRecords.SA);
		public HeaderAnnotationField ST = new HeaderAnnotationField(EnumHeaderRecords.ST);
		public HeaderAnnotationField SS = new HeaderAnnotationField(EnumHeaderRecords.SS);
		public HeaderAnnotationField SU = new HeaderAnnotationField(EnumHeaderRecords.SU);
		
		public String userID;
		
		private void setAll(RawTrafficDataHeader header) throws Exception {
			StringBuilder FX_parameter = new StringBuilder();
			if (FE.set(header)) FX_parameter.append(" FE");
			if (SA.set(header)) FX_parameter.append(" SA");
			if (ST.set(header)) FX_parameter.append(" ST");
			if (SS.set(header)) FX_parameter.append(" SS");
			if (SU.set(header)) FX_parameter.append(" SU");
			if (FX_parameter.length() > 0) {
				header.F.FX.addChange(RawFmtUtils.newGregorianCalendar().getTimeInMillis(), "annotateheaders", userID, FX_parameter.toString().trim());
			}
		}
	}
	
	public class HeaderAnnotationField {
		public final EnumHeaderRecords HH;
		private String newValue;
		private HeaderAnnotationField(EnumHeaderRecords hh) {HH = hh;}
		
		/**
		 * Trims the value and turns a blank one into null. Either way the field is marked to be
		 * written, so a blank value is still written, as null.
		 */
		public void setNewValue(String value) {newValue=value; if (newValue != null) {newValue = newValue.trim(); if (newValue.length()==0) newValue=null;}
		shouldSet=true;}
		private boolean shouldSet = false; // only fields given a new value are written
		
		public String getCurrentValue(RawTrafficDataHeader header) throws Exception {
			String[] result = HH.getValues(header);
			if (result == null) return null;
			// Only the first of a record's values is compared.
			if (result.length == 0) return null;
			return result[0];
		}
		
		/**
		 * Returns false if no new value was given or the value is already set correctly
		 * @param header
		 * @return true if the header value was changed
		 * @throws Exception
		 */
		private boolean set(RawTrafficDataHeader header) throws Exception {
			if (!shouldSet) return false;
			String currentValue = getCurrentValue(header);
			// Reference equality here catches the case where both values are null.
			if (currentValue == newValue) return false;
			if (currentValue == null) {
				HH.setValues(header, newValue);
				return true;
			}
			// Example: a current "North" and a new " North " trim to equal strings, so nothing is
			// written and no FX entry names this record.
			if (currentValue.equals(newValue)) return false;
			else {
				HH.setValues(header, newValue);
				return true;
			}
		}
	}
}
