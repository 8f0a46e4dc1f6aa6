/*
 * Builds a per-channel count histogram over vehicle classes and chooses its data source at run
 * time. The nested CreateFrom enum prefers tallies when the tally duration is not off, the TC
 * scheme is recording and tallies exist. Otherwise it uses individual vehicles when TC and VV both
 * record and observations exist, and otherwise none. doInit only reports whether some source
 * qualifies; doCreate repeats the same choice and dispatches to doCreateFromTallies or
 * doCreateFromVehicles. Both build a NumericReportData with a vehicle-class X axis and per-channel
 * series. The public filter field reaches only the vehicle pass.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatisticEnum;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.function.Consumer;
import java.util.function.Predicate;

/** 
 * Creates channel_count_vclass reports. 
 */

public class channel_count_vclass implements NumericReportFragment {
	/**
	 * Handed unchanged to data.observations in the vehicle pass; the tally pass never reads it.
	 */
	public Predicate<VehicleRec> filter;

	@Override
	public String getKey() {
	    return NumericReportHelper.getKey(this);
	}
	
	@Override
	public NumericDataStatistics[] getAvailableFieldStats() {
	    return new NumericDataStatistics[] { NumericDataStatisticEnum.sum };
	}

	@Override
	public NumericDataStatistics[] getAvailableSeriesStats() {
	    return new NumericDataStatistics[] { NumericDataStatisticEnum.sum };
	}
	
	@Override
	public FragmentComputationOptions createComputationOptions() {
	    return new FragmentComputationOptions(getKey());
	}
	
	/**
	 * Enum describing where we can create the report from 
	 */
	enum CreateFrom {
		/**
		 * Its canExec answers true, but get returns none directly without calling it, so this
		 * branch matters only to direct callers.
		 */
		none {  // e.g. can't create the report from anything !
			@Override
            public boolean canExec(RawTrafficData data) { return true; }
		},
		tallies {  // can create the report from tallies
			@Override
            public boolean canExec(RawTrafficData data) {
				// A header with tally duration off rules tallies out even when the class scheme
				// records.
				if (data.header.T.TD == TallyDurationEnum.off) return false;
				if (!data.header.T.TC.isRecording()) return false;
				return data.numberOfTallies() > 0;
			}
		},
		vehicles {  // can create the report from vehicles
			@Override
			public boolean canExec(RawTrafficData data) {
				if (!data.header.T.TC.isRecording()) return false;
				if (!data.header.VV.isRecording()) return false;
				return data.numberOfObservations() > 0;
			}			
		} ;
		/**
		 * can this enum value be executed against the supplied data ?
		 */
		public abstract boolean canExec(RawTrafficData data);
		
		/**
		 * get the first enum value that can we can execute against the data
		 */
		public static CreateFrom get(RawTrafficData data) {
			// Order matters: when both sources qualify, tallies win, so a file with tallies and
			// observations is reported from tallies.
			if (tallies.canExec(data)) return tallies;
			if (vehicles.canExec(data)) return vehicles;
			return none;
		}
	};

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		CreateFrom cf = CreateFrom.get(data);
		return (cf != CreateFrom.none);
	}

	
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {		
		// The source is chosen again here rather than kept from doInit; when get yields none, the
		// switch falls through and null is returned.
		CreateFrom cf = CreateFrom.get(data);		
		switch (cf) {		
		case tallies: return doCreateFromTallies(fileName, data);
		case vehicles: return doCreateFromVehicles(fileName, data);
		}		
		return null;
	}
	
	
	public NumericReportData doCreateFromTallies(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
	    NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);
	    AxisNumericData XAxis = AxisFactory.createVClassAxis(data.header.T.TC);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.count, seriesData);
		
		for (VehicleTallyRec tally : data.tallies()) {
		    // Bins run from 0 through getMaximumBin inclusive, so a maximum bin of 12 visits 13
		    // classes per tally; a negative series ID means that tally/class pair has no series.
		    for (int vc = 0;vc <= data.header.T.TC.getMaximumBin();vc++) {
		        int seriesID = seriesData.getSeriesID(tally, vc);
		        if (seriesID > -1) {
                    // The tally's count for class vc is read as a double and handed to addValue at
                    // X position vc of that channel's series.
                    result.addValue(seriesID, vc, tally.countsVehType.getDouble(vc));
		        }
		    }
		}
		return result;
	}

	
	public NumericReportData doCreateFromVehicles(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
	    channel_count_vclass_result result = new channel_count_vclass_result(this, fileName, data.header);
	    // The filter and the consumer both go to data.observations, which drives accept;
	    // result.result is read only after that call returns.
	    data.observations(filter, result);
        return result.result;
	}
	
		
	/**
	 * Consumer that counts vehicles per vehicle class and channel
	 */
	static class channel_count_vclass_result implements Consumer<VehicleRec> {
	    final NumericReportData result;
	    final NumericReportHelper.SeriesData_PerChannel seriesData;

		channel_count_vclass_result(channel_count_vclass parent, RawTrafficDataFilename fileName, RawTrafficDataHeader header) {
		    // Built from the header exactly as in the tally path, so both sources give the same
		    // series layout and X axis.
		    this.seriesData = new NumericReportHelper.SeriesData_PerChannel(header);
		    AxisNumericData XAxis = AxisFactory.createVClassAxis(header.T.TC);
		    result = new NumericReportData(parent.getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.count, seriesData);
		}

		@Override
        public void accept(VehicleRec veh) {
		    // Lookup is by channel alone; a negative ID means the vehicle's channel has no series
		    // and the vehicle is ignored.
		    int seriesID = seriesData.getSeriesID(veh.channelID);
		    if (seriesID > -1) {
		        try {
		            // The vehicle's TC value is used directly as the X index; an index beyond the
		            // axis lands in the catch below, so one out-of-range record does not abort the
		            // whole pass.
		            result.incValue(seriesID, veh.getTCValue());
		        } catch (ArrayIndexOutOfBoundsException ex) {
		            // class outside the axis range is skipped
		        }
		    }
		}		
	}
}
