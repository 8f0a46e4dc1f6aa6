/*
 * Builds, for each channel, a histogram that counts axle groups of one chosen group type by their
 * mass. It only counts vehicles that pass a class predicate, which is class 9 by default. doInit
 * accepts a file only when axle mass and vehicle class are both recorded, and only then loads the
 * stored options. doCreate runs a class-9 WIM calibration pass over the data and tallies each
 * matching group into a bin of weightBinWidthKg. It also feeds each counted mass to keyStats,
 * which then finds each channel's peak bin. keyStats must be reset before add and compute, because
 * both index its list by series ID.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataSeries;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ComputeWIMCalibrationData;
import solvedex.traffic.formats.operators.ObservationClassifier;
import solvedex.traffic.formats.operators.TCVehicleRecPredicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class channel_count_agroupmass  implements NumericReportFragment {
	
	/**
	 * Built with class 9 in the constructor; doInit overwrites its fields from the computation
	 * options on each accepted file.
	 */
	public final channel_count_axlemass_Options options;
	@Override
	public String getKey() {
		return NumericReportHelper.getKey(this);
	}
	
	@Override
	public NumericDataStatistics[] getAvailableFieldStats() {
		return null;
	}
	
	@Override
	public NumericDataStatistics[] getAvailableSeriesStats() {
		return null;
	}

	public channel_count_agroupmass() {
		// The 9 becomes the predicate's class value; useAllClasses later sets it negative so that
		// useVehicle skips the class test.
		this.options=new channel_count_axlemass_Options(9);
	}
	@Override
	public FragmentComputationOptions createComputationOptions() {
		return options.createComputationOptions(getKey());
	}
	/**
	 * Holds the statistics of the most recent doCreate call; reset rebuilds it to match the series
	 * of each new report.
	 */
	public final KeyQCStats  keyStats= new  KeyQCStats();

	@Override
	public boolean doInit(RawTrafficDataFilename fileName,RawTrafficData data,FragmentComputationOptions computationOptions) {
		// The options are read only when this check passes, so a rejected file leaves the previous
		// settings in place.
		boolean result=data.header.VA.isRecording() 
				&& data.header.VA.contains(AxleFieldsEnum.amass)
				&& data.header.VV.isRecording()
				&& data.header.VV.contains(VehicleFieldsEnum.vclass);				;
		if (result) {
			options.setFromComputationOptions(computationOptions);
		}
		return result;
		
	}
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,RawTrafficData data) throws Exception	{
		NumericReportHelper.SeriesData_PerChannel  seriesData=new NumericReportHelper.SeriesData_PerChannel(data.header);
		ComputeWIMCalibrationData calData=ComputeWIMCalibrationData.createForClass9();
		calData.operateWIM(fileName, data);
		// The axis indexes bins rather than kilograms: it starts at 0 with unit width, and
		// computeIntervalID converts a mass into that index.
		AxisNumericData  XAxis=new AxisNumericData("Axle Mass", 0, this.options.NUMBER_OF_BINS, 1, WKAxisFieldEnum.mass.scale);
		NumericReportData result= new NumericReportData(this.getKey(),fileName.getStationID(),XAxis,WKAxisFieldEnum.count, seriesData);
		// This must run before the loop, because add looks up a channel entry by series ID and the
		// entries exist only after reset.
		keyStats.reset(result);
	    for(VehicleRec veh : data.observations()) {
	    	if(this.useVehicle(veh)) {
	    		// The optional classifier may rebuild veh.axleGroups, so the null check has to
	    		// come after it.
	    		if(this.options.classifier!=null)
	    			this.options.classifier.reGroup(veh);
	    		if(veh.axleGroups==null)
	    			continue;//without axle groups there is nothing to count
				int seriesID=seriesData.getSeriesID(veh);
				for(AxleGroupRec ag : veh.axleGroups) {
					if(ag.getAxleGroupType()==AxleGroupRec.AGRecType.fromID(this.options.groupTypeID)) {
						double axleGroupMassKg=ag.massKg();
						int xIntervalID=computeIntervalID(axleGroupMassKg);
						// A series ID of -1 means the vehicle's channel has no series. Groups
						// whose bin index is at or past the last interval are dropped. With 50
						// bins of 1000 kg, any group of 50,000 kg or more is not counted.
						if (seriesID>-1 && xIntervalID<result.X.numberOfIntervals()) {
							result.incValue(seriesID, xIntervalID);
							// Only groups that reach the histogram are added to the statistics, so
							// the two stay consistent.
							keyStats.add(seriesID, axleGroupMassKg,options.benchmarks);
						}
					}
				}
			}
		}
		keyStats.compute(result,options.benchmarks);
		return result;
	
	}
	/**
	 * The index is the floor of mass divided by bin width: 12,345 kg with 1000 kg bins gives
	 * 12.345, which floors to bin 12.
	 */
	int computeIntervalID(double axleMassKg) {
		return (int)Math.floor(axleMassKg/this.options.weightBinWidthKg);
	}
	private boolean useVehicle(VehicleRec veh) {
		// A negative class value accepts every class, but a vehicle still needs at least one axle.
		if(this.options.MAGIC_CLASS.TCValue<0) {
			return veh.axles.size()>0;//any vehicle is allowed as long as it has axles
		}
		if(this.options.MAGIC_CLASS.test(veh)) {
			return veh.axles.size()>0;//vehicle has to have axles
		}
		return false;
	}

	public static class channel_count_axlemass_Options extends  NumericReportFragment_Options {
		public final TCVehicleRecPredicate MAGIC_CLASS;
		public channel_count_axlemass_Options(int vclass) {
			MAGIC_CLASS=new  TCVehicleRecPredicate(vclass);
		}
		public void useAllClasses() {
			MAGIC_CLASS.TCValue=-1;//negative value accepts every class

		}
		public ObservationClassifier classifier;
		/** a group type ID or its position, as AGRecType.fromID reads it: 1 is the single steer group */
		public int groupTypeID=1;
	
		public int NUMBER_OF_BINS=50;
		/**
		 * Bin width in kilograms, 1000 by default; setUSCustomary switches it to 1,000 lb
		 * expressed in kilograms and switches the benchmarks as well.
		 */
		public double weightBinWidthKg=1000;
		public void setUSCustomary() {
			this.weightBinWidthKg=453.59290943563974;//1,000 pound
			this.benchmarks.setUSCustomary();
		}
		public final ComputeWIMCalibrationData.QCStatsBenchmarks benchmarks=new ComputeWIMCalibrationData.QCStatsBenchmarks(true);
		
		
		/**
		 * Property keys for the stored options; channel_count_length reuses BINS, so both
		 * fragments share the "bins" key.
		 */
		public static String USECLASS="useclass";
		public static String BINS="bins";
		public static String GRP_TYPEID="grp_typeid";
		public static String GRP_MINMASS="grp_minmasskg";
		public static String GRP_MAXMASS="grp_maxmasskg";
		@Override
		protected void assignToComputationOptions(FragmentComputationOptions result) {
			result.setFragmentProperty(USECLASS, MAGIC_CLASS.TCValue);
			result.setFragmentProperty(BINS, NUMBER_OF_BINS);
			result.setFragmentProperty(GRP_TYPEID, groupTypeID);
			result.setFragmentProperty(GRP_MINMASS, benchmarks.MinMassBoundKg);
			result.setFragmentProperty(GRP_MAXMASS, benchmarks.MaxMassBoundKg);
		}

		@Override
		protected void setFromComputationOptions(FragmentComputationOptions computationOptions) {
			// Each property is read with the current field as its default, so a missing property
			// keeps the value already set. The mass bounds are read as integers.
			MAGIC_CLASS.TCValue= computationOptions.getFragmentProperty(USECLASS).asInt(MAGIC_CLASS.TCValue);
			NUMBER_OF_BINS= computationOptions.getFragmentProperty(BINS).asInt(NUMBER_OF_BINS);
			groupTypeID=computationOptions.getFragmentProperty(GRP_TYPEID).asInt(groupTypeID);
			benchmarks.MinMassBoundKg=computationOptions.getFragmentProperty(GRP_MINMASS).asInt(benchmarks.MinMassBoundKg);
			benchmarks.MaxMassBoundKg=computationOptions.getFragmentProperty(GRP_MAXMASS).asInt(benchmarks.MaxMassBoundKg);
		}
		
	}
	
	/**
	 * The constructor parses the channel number from the series key starting at its fourth
	 * character; a key without a numeric suffix there makes Integer.parseInt throw.
	 */
	public class KeyQCStats_ChannelX extends ComputeWIMCalibrationData.KeyQCStats_OneClass_Channel{
		public final int channelID;
		private KeyQCStats_ChannelX(NumericDataSeries ser) {
			super();
			channelID=Integer.parseInt(ser.getKey().substring(3));
		}
		/**
		 * Scans every interval and keeps the bin with the largest count, skipping null values.
		 * Because the comparison is strictly greater, ties keep the earlier bin: counts 3, 7, 7
		 * give peak bin 1.
		 */
		public void compute(NumericDataSeries series, ComputeWIMCalibrationData.QCStatsBenchmarks benchmarks) {
			for(int i=0;i<series.X.numberOfIntervals();i++) {
				Number v=series.getValue(i);
				if (v!=null) {
					if(v.intValue()>this.peakLoadCount) {
						peakLoadBin=i;
						peakLoadCount=v.intValue();
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Per-series statistics held in a list whose position equals the series ID of the report
	 * passed to reset.
	 */
	public class KeyQCStats implements Iterable<KeyQCStats_ChannelX> {
		private final List<KeyQCStats_ChannelX> channels=new ArrayList<>();
		public void compute(NumericReportData result,ComputeWIMCalibrationData.QCStatsBenchmarks benchmarks) {
			// Requires a prior reset with a report that has at least as many series; otherwise get
			// throws IndexOutOfBoundsException.
			for(int seriesID=0;seriesID<result.numberOfSeries();seriesID++) {
				NumericDataSeries series = result.getSeries(seriesID);
				this.channels.get(seriesID).compute(series, benchmarks);
			}
		}
		public void reset(NumericReportData result) {
			this.channels.clear();
			for(int s=0;s<result.numberOfSeries();s++) {
				this.channels.add(new KeyQCStats_ChannelX(result.getSeries(s)));
			}
		}
		public void add(int seriesID,double axleMassKg,ComputeWIMCalibrationData.QCStatsBenchmarks benchmarks) {
			channels.get(seriesID).add(axleMassKg, benchmarks);
		}
		@Override
		public Iterator<KeyQCStats_ChannelX> iterator() {
			return channels.iterator();
		}
		
	}
	
	
}
