/*
 * Holds annual-average-daily-traffic expansion factors. Each month has a monthly factor, an axle
 * correction factor and seven day factors, and seven day-of-week factors are shared by all months.
 * Months run 0 to 11, and days of week arrive as 1 to 7 and are stored at day minus one. The
 * setters, resetToOne or loadFrom fill the factors, getFactor combines them, and convertToGC
 * writes them out as twelve monthly tallies of one year.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.GregorianCalendar;

public class AADT_ExpansionFactors {

	/**
	 * Factors for one month. A day factor of 0 counts as unset, and getSDFactor then falls back to
	 * factorValue times the shared day-of-week factor.
	 */
	public static class AADT_MonthExpansionFactor {
		
		protected final double[] day_factors = new double[7];
		
		/**
		 * Used by getFactor only when non-zero, so the default 0 leaves the seasonal-day factor
		 * unscaled.
		 */
		public double axleCorrectionFactor;
		public double factorValue;
		public final int month;
		
		public double getDayFactor(int dow) {return day_factors[dow];}
		public void setDayFactor(int dow, double value) {day_factors[dow] = value;}
		
		public AADT_MonthExpansionFactor(int m) {
			this.month = m;
		}
		
	}
	
	protected final double[] day_factors = new double[7];
	protected final AADT_MonthExpansionFactor[] month_factors = new AADT_MonthExpansionFactor[12];
	
	public AADT_ExpansionFactors() {
		for (int m=0; m<12; m++) month_factors[m] = new AADT_MonthExpansionFactor(m);
	}
	
	public void setACF(double value) {
		for (int m=0; m<12; m++) month_factors[m].axleCorrectionFactor = value;
	}
	
	/**
	 * expects month inputs to 0 based
	 * @param year
	 * @param month
	 * @param dayOfWeek
	 * @param AADT
	 * @param recordedVolume
	 * @param recordedFullDays
	 * @throws Exception
	 */
	public void setFactor(int year, int month, int dayOfWeek, int AADT, int recordedVolume, int recordedFullDays) throws Exception{
		// Average daily volume over the full days. For example, 42000 vehicles over 6 days gives
		// 7000, and an AADT of 6300 then stores 6300/7000 = 0.9 for that month and day.
		double ADTM = recordedVolume / (double) recordedFullDays;
		setFactor(month, dayOfWeek, AADT/ADTM);
	}
	
	/**
	 * Stores AADT/ADTM, for example 5000/4000 = 1.25. getSDFactor uses this multiplier when the
	 * month has no day factor of its own.
	 */
	public void setMonthlyFactor(int month, double AADT, double ADTM) {month_factors[month].factorValue = AADT/ADTM;}
	/**
	 * Writes the shared factor and also copies it into that day's slot of all twelve months.
	 * Afterwards getSDFactor returns it directly for that day and ignores the monthly factor.
	 */
	public void setDayOfWeekFactor(int dayOfWeek, double factor) {
		day_factors[dayOfWeek-1] = factor;
		for (int month=0; month<12; month++) setFactor(month, dayOfWeek, factor);
	}
	/**
	 * expects monthJanEq0 inputs to 0 based
	 * expects dayOfWeek inputs to be 1 based
	 * @param monthJanEq0
	 * @param dayOfWeek
	 * @param factorValue
	 */
	public void setFactor(int monthJanEq0, int dayOfWeek, double factorValue) {month_factors[monthJanEq0].setDayFactor(dayOfWeek-1, factorValue);}
	
	
	/**
	 * expects month inputs to 0 based
	 * expects dayOfWeek inputs to be 1 based
	 * @param month
	 * @param dayOfWeek
	 * @return
	 */
	public double getFactor(int month, int dayOfWeek) {
		double sdf = getSDFactor(month, dayOfWeek);
		double acf = getACFactor(month, dayOfWeek);
		// A zero axle correction factor counts as absent. For example, sdf 0.99 with acf 0.95
		// gives 0.9405, and with acf 0 it gives 0.99.
		return acf != 0 ? sdf * acf : sdf;
	}
	
	public double getSDFactor(int month, int dayOfWeek) {
		double result = month_factors[month].getDayFactor(dayOfWeek-1);
		// Fallback when the month has no day factor: a monthly factor of 1.1 and a shared factor
		// of 0.9 give 0.99.
		if (result==0) return month_factors[month].factorValue * day_factors[dayOfWeek-1];
		else return result;
	}
	
	public double getACFactor(int month, int dayOfWeek) {
		// dayOfWeek is unused
		return month_factors[month].axleCorrectionFactor;
	}
	
	public double getMonthlyFactor(int monthJanEq0) {return month_factors[monthJanEq0].factorValue;}
	public double getDayOfWeekFactor(int dayOfWeek) {return day_factors[dayOfWeek-1];}
	
	
	
	/**
	 * Setting every per-month day factor to 1.0 stops getSDFactor from using the fallback until a
	 * day factor is set back to 0.
	 */
	public void resetToOne() {
		for (int i=0; i<month_factors.length; i++) month_factors[i].axleCorrectionFactor = 1.0;
		for (int i=0; i<day_factors.length; i++) day_factors[i] = 1.0;
		for (int i=0; i<month_factors.length; i++) month_factors[i].factorValue = 1.0;
		for (int m=0; m<12; m++) for (int d=0; d<7; d++) month_factors[m].day_factors[d] = 1.0;
	}

	@SuppressWarnings("unused")
	public boolean loadFrom(RawTrafficData data) {
		// Accepts only monthly tallies, at least one of them, on exactly one channel. Otherwise
		// nothing is changed and false is returned.
		if (data.header.T.TD != TallyDurationEnum.month) return false;
		if (data.numberOfTallies() == 0) return false;
		if(data.header.getNumberOfChannels() != 1) return false;
		
		TallyCountField aadtacf = TrafficMonitoringTallyFieldNamespace.aadtacf;
		TallyCountField[] aadtdf = new TallyCountField[7];
		for(int dow=0; dow < 7; dow++) {
			// The day factors are read from fields aadtdf_1 to aadtdf_7. If any of them is
			// missing, the whole file is rejected before any factor is set.
			aadtdf[dow] = data.header.T.TF.getField("aadtdf_" + (dow+1));
			if(aadtdf[dow] == null) return false;
		}
			
		for (VehicleTallyRec tly: data.tallies()) {
			// The month comes from the tally's own time, so a later tally in the same month
			// overwrites an earlier one.
			int monthJanEq0 = RawFmtUtils.getMonth(tly.getTime());
			
			
			Number acf = aadtacf.get(tly,null);
			if(acf!=null) { // the axle correction factor is optional
				month_factors[monthJanEq0].axleCorrectionFactor = acf.doubleValue(); 
			}
			
			for (int dow = 0; dow < 7; dow++) {
				Number sdf = aadtdf[dow].get(tly,null);
				// Returning here leaves the factors of earlier tallies, and this tally's axle
				// factor, already set.
				if(sdf == null) return false;
				setFactor(monthJanEq0, dow+1, sdf.doubleValue());
			}
		} // end for each tally
		
		return true;
	}
	
	public RawTrafficData convertToGC(int year, String sdfDesc, String acfDesc, int acf_rfc) throws Exception {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(year, 0, 1, 0);
		GregorianCalendar gc2 = RawFmtUtils.newGregorianCalendar(year+1, 0, 1, 0);
		
		RawTrafficData result = new RawTrafficData();
		// SR
		result.header.S.SR.set(gc.getTimeInMillis(), gc2.getTimeInMillis());
		// TD
		result.header.T.TD = TallyDurationEnum.month;
		// channel 1
		result.header.S.addChannel(1); 
		// FV
		StringBuilder description = new StringBuilder();
		if(sdfDesc!=null) { 
			result.header.F.FV.addSource(sdfDesc); 
			description.append(sdfDesc);
		}
		if(acfDesc!=null) {
			result.header.F.FV.addSource(acfDesc); 
			if(description.length() > 0) description.append(" :: ");
			description.append(acfDesc);
			result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadtacf.name());
		}
		// SL description record
		result.header.S.SL.addStationLabel(StationLabelElementField.description, description.toString()); 
		// SL pathclass record
		if(acf_rfc > -1) result.header.S.SL.addStationLabel(StationLabelElementField.pathclass, Integer.toString(acf_rfc));
		
		
		// Eight fields are added even when sdfDesc is null. aadtdf_0 carries the monthly factor
		// and aadtdf_1 to aadtdf_7 the day factors, matching the names loadFrom reads.
		TallyCountField[] aadtdf = new TallyCountField[8];
		for(int day=0; day < aadtdf.length; day++) {
			aadtdf[day] = result.header.T.TF.addField("aadtdf_" + day);
		}
		
		
		
		for (int month=0; month < 12; month++) {
			VehicleTallyRec tly = result.header.T.create(1, 0, gc.getTimeInMillis());
			
			if(acfDesc!=null) TrafficMonitoringTallyFieldNamespace.aadtacf.set(month_factors[month].axleCorrectionFactor, null, tly);
			
			if(sdfDesc!=null) {
				aadtdf[0].set(month_factors[month].factorValue, null, tly);
				for (int dayOfWeek=1; dayOfWeek <= 7; dayOfWeek++) aadtdf[dayOfWeek].set(month_factors[month].getDayFactor(dayOfWeek-1), null, tly);
			}
			
			result.addTally(tly);
			gc.add(GregorianCalendar.MONTH, 1);
		}
		
		
		
		return result;
	}
	
}
