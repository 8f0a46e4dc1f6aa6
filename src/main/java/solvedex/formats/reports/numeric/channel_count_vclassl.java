/*
 * Builds a per-channel count histogram over vehicle length classes, picking tallies or individual
 * vehicles as its source. The nested CreateFrom enum accepts tallies when the tally duration is
 * not off, the TL scheme records and tallies exist. It falls back to vehicles when TL and VV
 * record and observations exist, and otherwise to none. doInit tests only that some source
 * qualifies; doCreate repeats the choice and calls the matching builder. Each builder fills a
 * NumericReportData that has a length-class X axis and one series per channel.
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

public class channel_count_vclassl implements NumericReportFragment {
	/**
	 * Used only by doCreateFromVehicles, which passes it to data.observations.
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
		 * get returns none without calling this canExec, so the constant true only matters when
		 * canExec is called directly.
		 */
		none {  // e.g. can't create the report from anything !
			@Override
            public boolean canExec(RawTrafficData data) { return true; }
		},
		tallies {  // can create the report from tallies
			@Override
            public boolean canExec(RawTrafficData data) {
				// Tallies are unusable once the header sets tally duration to off, whatever TL
				// reports.
				if (data.header.T.TD == TallyDurationEnum.off) return false;
				if (!data.header.T.TL.isRecording()) return false;
				return data.numberOfTallies() > 0;
			}
		},
		vehicles {  // can create the report from vehicles
			@Override
			public boolean canExec(RawTrafficData data) {
				if (!data.header.T.TL.isRecording()) return false;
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
			// Tallies are tried first, so data carrying both tallies and observations is always
			// reported from tallies.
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
		// The choice is recomputed here instead of reused from doInit; a result of none falls out
		// of the switch and returns null.
		CreateFrom cf = CreateFrom.get(data);		
		switch (cf) {		
		case tallies: return doCreateFromTallies(fileName, data);
		case vehicles: return doCreateFromVehicles(fileName, data);
		}		
		return null;
	}
	
	
	public NumericReportData doCreateFromTallies(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
	    NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);
	    AxisNumericData XAxis = AxisFactory.createLengthClassAxis(data.header.T.TL);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.count, seriesData);
		
		for (VehicleTallyRec tally : data.tallies()) {
		    // vc walks 0 through getMaximumBin inclusive, e.g. a maximum bin of 7 gives 8 length
		    // classes per tally.
		    for (int vc = 0;vc <= data.header.T.TL.getMaximumBin();vc++) {
		        int seriesID = seriesData.getSeriesID(tally, vc);
		        if (seriesID > -1) {
                    // countsLength is indexed by vc directly, so it needs at least
                    // getMaximumBin()+1 entries; nothing here catches an index error in this pass.
                    result.addValue(seriesID, vc, tally.countsLength[vc]);
		        }
		    }
		}
		return result;
	}

	
	public NumericReportData doCreateFromVehicles(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
	    channel_count_vclassl_result result = new channel_count_vclassl_result(this, fileName, data.header);
	    // data.observations calls accept for the records it delivers under filter; the filled
	    // report is read afterwards from result.result.
	    data.observations(filter, result);
        return result.result;
	}
	
		
	/**
	 * Consumer that counts vehicles per length class and channel
	 */
	static class channel_count_vclassl_result implements Consumer<VehicleRec> {
	    final NumericReportData result;
	    final NumericReportHelper.SeriesData_PerChannel seriesData;

		channel_count_vclassl_result(channel_count_vclassl parent, RawTrafficDataFilename fileName, RawTrafficDataHeader header) {
		    // Series and axis come from the header just as in the tally pass, so both sources
		    // produce the same layout.
		    this.seriesData = new NumericReportHelper.SeriesData_PerChannel(header);
		    AxisNumericData XAxis = AxisFactory.createLengthClassAxis(header.T.TL);
		    result = new NumericReportData(parent.getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.count, seriesData);
		}

		@Override
        public void accept(VehicleRec veh) {
		    // Only the channel decides the series; vehicles on channels without a series give a
		    // negative ID and are skipped.
		    int seriesID = seriesData.getSeriesID(veh.channelID);
		    if (seriesID > -1) {
		        try {
		            // The TL value is the X index; a value past the axis throws inside incValue
		            // and is absorbed below, so the pass continues with the next vehicle.
		            result.incValue(seriesID, veh.getTLValue());
		        } catch (ArrayIndexOutOfBoundsException ex) {
		            // length class outside the axis range is skipped
		        }
		    }
		}		
	}
}
