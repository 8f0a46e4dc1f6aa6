/*
 * Charts a tallied count per channel series over a time axis: motorized vehicles here, or another
 * count when a subclass overrides getTalliedProperty. doInit must succeed first. When the data
 * lacks usable tallies with the counted field, it rebuilds hourly tallies from vehicle
 * observations through the filter and checks again. doCreate then places each tally on the axis by
 * its actual start time, puts it in the series of its channel, and adds the value read in the
 * header's units.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.Rebuild15mTalliesFromVehicles;
import solvedex.traffic.formats.operators.RebuildDailyTalliesFromVehicles;
import solvedex.traffic.formats.operators.RebuildHourlyTalliesFromVehicles;

import java.util.function.Predicate;

public class channel_motorized_time extends CountTallyReport {
	
	@Override
	public TallyCountField getTalliedProperty() { return TrafficMonitoringTallyFieldNamespace.motorized; }
	
	public final channel_motorized_time_Options options = new channel_motorized_time_Options();
	/**
	 * Passed to the hourly rebuild in doInit, so it must be set before doInit to restrict which
	 * vehicles form the tallies.
	 */
	public Predicate<VehicleRec> filter;
	
	public class channel_motorized_time_Options extends NumericReportFragment_Options {
		private boolean startAtMidnight=false;
		public boolean rebuildFromObservations = true;
		
		/**
		 * Both methods are empty, so these options are neither read from nor written to
		 * computation options.
		 */
		@Override protected void assignToComputationOptions(FragmentComputationOptions result) { }
		@Override protected void setFromComputationOptions(FragmentComputationOptions computationOptions) { }
	}

	private boolean _canCreateFromTallies(RawTrafficData data) { return this.canCreateFromTallies(data) && super.hasTallyProperty(data); }
	
	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		// Usable tallies that carry the counted field are taken as they are, with no rebuild.
		if (this._canCreateFromTallies(data)) return true;
		else if (!options.rebuildFromObservations) return false;
		else {
			if (data.numberOfObservations()==0) return false; //nothing to build from
			
			Exception e=null;
			
			//do the rebuild from observations
			if ((data.numberOfTallies()==0 || !super.hasTallyProperty(data))) {
				try {
					RebuildHourlyTalliesFromVehicles op = createRebuildHourlyOperator();
					op.options.filter=filter;
					op.operate(data);
					
					// Checks again after the rebuild, since the rebuild may still not produce
					// usable tallies.
					return this._canCreateFromTallies(data);
				}
				catch(Exception ex) {
					// A failed rebuild is caught, and the method returns false instead of
					// throwing.
					e=ex;
				}
			}
			
			return false;
		}
	}
	
	/** 24h tallies */
	public static RebuildDailyTalliesFromVehicles createRebuildDailyOperator() {
		RebuildDailyTalliesFromVehicles result = new RebuildDailyTalliesFromVehicles();
		result.options.useSRFromHeaderOrVehicles=true;
		return result;
	}
	
	/** 60m tallies */
	public static RebuildHourlyTalliesFromVehicles createRebuildHourlyOperator() {
		// doInit uses only this hourly factory; each of the three factories sets
		// useSRFromHeaderOrVehicles.
		RebuildHourlyTalliesFromVehicles result = new RebuildHourlyTalliesFromVehicles();
		result.options.useSRFromHeaderOrVehicles=true;
		return result;
	}

	/** 15m tallies, 4xHour */
	public static Rebuild15mTalliesFromVehicles createRebuild15mOperator() {
		Rebuild15mTalliesFromVehicles result = new Rebuild15mTalliesFromVehicles();
		result.options.useSRFromHeaderOrVehicles=true;
		return result;
	}
	
	public channel_motorized_time() {
	}
	
	//if "true" then show per channel... 
	// otherwise show per direction
	public boolean useChannelsOrDirections() { return true; }
	
	public WKAxisFieldEnum getYAxis() {	 return WKAxisFieldEnum.motorized; }
	
	protected NumericReportHelper.SeriesComputerFromChannel createSeriesComputerFromChannel() {
		// useChannelsOrDirections returns true in this class, so a SeriesComputerByDirection is
		// built only if a subclass overrides it.
		return this.useChannelsOrDirections() ? new NumericReportHelper.SeriesComputerByChannel() : new NumericReportHelper.SeriesComputerByDirection();
	}
	
	protected Number getValue(VehicleTallyRec tally, RawTrafficDataHeader header) {
		return this.getTalliedProperty().get(tally, header.F.FU);
	}
	
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		AxisTimeData XAxis = TimeStampedAxisInformation.createAxisData(data, options.startAtMidnight);
		
		NumericReportHelper.SeriesComputerFromChannel s = this.createSeriesComputerFromChannel();
		s.init(data.header);
		
		NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), XAxis, this.getYAxis(), s);
		
		for(VehicleTallyRec vt: data.tallies()) {
			// Tallies that start outside the axis, or that belong to channels without a series,
			// are skipped.
			Integer xIntervalID = XAxis.getIndexOfTime(vt.getTimeActualStart());
			if (xIntervalID==null) continue;
			
			Integer seriesID = s.getSeriesID(vt.channelID);
			if (seriesID==null) continue;
			
			Number value = this.getValue(vt, data.header);
			if (value!=null) result.addValue(seriesID, xIntervalID, value.doubleValue()); 	
		}
		return result;		
	}
	
}
