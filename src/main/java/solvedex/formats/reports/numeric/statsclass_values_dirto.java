/*
 * Builds a per-direction count of cars and trucks, split where the classification scheme allows
 * into multi-unit and articulated trucks, and returns it as a numeric report with class on the X
 * axis and one series per direction. doInit must run first: it picks the counting method,
 * preferring per-interval tallies over individual vehicle observations, and primes the classifier
 * shared inside statsclass_by_dirto. doCreate then runs that method over the data and copies the
 * accumulated totals into the report. Multi and articulated intervals appear only when the scheme
 * defines the matching special classification counters.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.CountValueFormat;
import solvedex.formats.reports.CountValueFormatFactory;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatisticEnum;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.numeric.statsvol_values_dirto.StatsSeriesTitles;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;

public class statsclass_values_dirto implements NumericReportFragment {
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
		return new NumericDataStatistics[]{NumericDataStatisticEnum.sum};
	}

	@Override
	public FragmentComputationOptions createComputationOptions() {
		return new FragmentComputationOptions(getKey());
	}

	/**
	 * Ordinals double as X-axis interval indexes (cars 0, trucks all 1, multi 2, artic 3), so the
	 * order here must agree with the switch in CarTruckCategoryLabels and the interval count in
	 * doCreate.
	 */
	public static enum StatClassCat  {
		cars("Car"),
		trucksall("Truck (All)"),
		trucksmulti("Truck (Multi)"),
		trucksartic("Truck (Artic)");

		public final String description;
		public WKTypeClass getWKTypeClass() {return null;}

		StatClassCat(String d) {
			description=d;
		}
	}

	public int getCarsIntervalID() {return StatClassCat.cars.ordinal();}
	public int getTrucksIntervalID() {return StatClassCat.trucksall.ordinal();}
	public int getTrucksMultiIntervalID() {return StatClassCat.trucksmulti.ordinal();}
	public int getTrucksArticIntervalID() {return StatClassCat.trucksartic.ordinal();}


	/**
	 * Titles built with false hold only the two direction series, so index 0 is north/east and
	 * index 1 is south/west.
	 */
	public String getNESeriesID() {
		StatsSeriesTitles seriesTitles = new StatsSeriesTitles(false);
		return seriesTitles.seriesIDs[0];
	}
	public String getSWSeriesID() {
		StatsSeriesTitles seriesTitles = new StatsSeriesTitles(false);
		return seriesTitles.seriesIDs[1];
	}


	/**
	 * Shared accumulator: doInit sets its method and classifier, and doCreate fills its
	 * per-direction totals.
	 */
	public final CarTruckDirectionSet statsclass_by_dirto = new CarTruckDirectionSet();



	/**
	 * If neither method can be set, method stays null and the false returned here must keep
	 * doCreate from running, since doCreate calls method.compute without a check.
	 */
	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		// tallies are preferred; observations are the fallback
		if (MethodOfComputingCarsTrucks.tallies.setComputation(data,statsclass_by_dirto))
			statsclass_by_dirto.method=MethodOfComputingCarsTrucks.tallies;
		else if (MethodOfComputingCarsTrucks.observations.setComputation(data,statsclass_by_dirto))
			statsclass_by_dirto.method=MethodOfComputingCarsTrucks.observations;

		return statsclass_by_dirto.canCompute();
	}
	public WKAxisFieldEnum getYAxis() {return WKAxisFieldEnum.values;}
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		// Either counter is null when the scheme does not define that special class; the matching
		// interval and values are then left out.
		SpecialClassificationCounter multiClass = data.header.T.TC.getWKTypeClass(WKTypeClass.truckmulti);
		SpecialClassificationCounter articClass = data.header.T.TC.getWKTypeClass(WKTypeClass.truckartic);

		statsclass_by_dirto.method.compute(data,articClass,multiClass,statsclass_by_dirto);
		StatsSeriesTitles seriesTitles = new StatsSeriesTitles(false);
		// Cars and all trucks always take intervals 0 and 1. Multi alone gives 2+1 = 3 intervals.
		// Articulated gives 3+1 = 4 whether or not multi exists, so with artic but no multi,
		// interval 2 is on the axis but gets no value.
		int XIntervals = 2;
		if (multiClass!=null) XIntervals=StatClassCat.trucksmulti.ordinal()+1;
		if (articClass!=null) XIntervals=StatClassCat.trucksartic.ordinal()+1;

		AxisNumericData XAxis = new AxisNumericData("Class", 0.0, XIntervals, 1.0, DimensionScale.Nominal);
		XAxis.setLabeling(new CarTruckCategoryLabels());
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, getYAxis(),seriesTitles);

		// Only the per-direction totals are written; the both accumulator is filled but not
		// reported.
		result.setValue(0, getCarsIntervalID(), statsclass_by_dirto.N_E.cars);
		result.setValue(0, getTrucksIntervalID(), statsclass_by_dirto.N_E.trucks());
		if (multiClass!=null) result.setValue(0, getTrucksMultiIntervalID(), statsclass_by_dirto.N_E.truckmulti);
		if (articClass!=null) result.setValue(0, getTrucksArticIntervalID(), statsclass_by_dirto.N_E.truckartic);

		result.setValue(1, getCarsIntervalID(), statsclass_by_dirto.S_W.cars);
		result.setValue(1, getTrucksIntervalID(), statsclass_by_dirto.S_W.trucks());
		if (multiClass!=null) result.setValue(1, getTrucksMultiIntervalID(), statsclass_by_dirto.S_W.truckmulti);
		if (articClass!=null) result.setValue(1, getTrucksArticIntervalID(), statsclass_by_dirto.S_W.truckartic);

		result.setOrientation(false);

		return result;
	}

	/**
	 * Truck totals only change through addTrucks, so trucks() includes every multi and articulated
	 * truck, and one truck may count in both subsets.
	 */
	public static class CarTruck {
		public double cars;
		private double truckall;
		public double truckmulti;
		public double truckartic;

		public double trucks() {return truckall;}

		public double motorized() {return cars+trucks();}

		public void addCars(double number) {cars+=number;}

		/**
		 * Example: addTrucks(5, true, false) raises truckall and truckartic by 5 and leaves
		 * truckmulti unchanged.
		 */
		public void addTrucks(double number, boolean isArtic, boolean isMulti) {
			truckall+=number;
			if (isArtic) truckartic+=number;
			if (isMulti) truckmulti+=number;
		}
	}
	/**
	 * Turns the nominal X-axis values 0 to 3 into StatClassCat descriptions. Any other value adds
	 * nothing, and the format has no stored data.
	 */
	static class CarTruckCategoryLabels implements CountValueFormat {
		@Override
		public CountValueFormatFactory.CountValueFormatEnum getID() {
			return CountValueFormatFactory.CountValueFormatEnum.plugin;
		}

		@Override
		public void setFormatData(String value) {
		}

		@Override
		public String getFormatData() {
			return null;
		}

		@Override
		public void format(int index, Number value, StringBuilder result) {
			switch (value.intValue()) {
				case 0 -> result.append(StatClassCat.cars.description);
				case 1 -> result.append(StatClassCat.trucksall.description);
				case 2 -> result.append(StatClassCat.trucksmulti.description);
				case 3 -> result.append(StatClassCat.trucksartic.description);
			}
		}

		@Override
		public boolean isNumeric() {
			return false;
		}
	}
	/**
	 * Holds one CarTruck per direction plus a combined total, the classifier that maps vehicle
	 * type IDs to car or truck, and the method chosen in doInit.
	 */
	public static class CarTruckDirectionSet {
		private final CarTruckSpecialClassifier classifier;
		{classifier = new CarTruckSpecialClassifier();}
		private MethodOfComputingCarsTrucks method=null;

		public final CarTruck N_E;
		{N_E = new CarTruck();}
		public final CarTruck S_W;
		{S_W = new CarTruck();}
		public final CarTruck both;
		{both = new CarTruck();}

		/**
		 * Any direction other than N_E is counted as S_W. Truck takes precedence over motorized,
		 * and a record that is neither is dropped. Each count goes to both its direction and the
		 * combined total.
		 */
		public void add(boolean isN_E, boolean isTruck, boolean isTruckArticulated, boolean isTruckMulti, boolean isMotorized, double count) {
			CarTruck dir = isN_E ? N_E : S_W;
			if (isTruck) {
				dir.addTrucks(count, isTruckArticulated, isTruckMulti);
				both.addTrucks(count, isTruckArticulated, isTruckMulti);
			} else if (isMotorized) {
				dir.addCars(count);
				both.addCars(count);
			}
		}

		/**
		 * Reports whether a setComputation call managed to initialise the classifier.
		 */
		public boolean canCompute() {return classifier.isSet();}
	}

	/**
	 * Each strategy checks in setComputation that its source is being recorded and initialises the
	 * shared classifier from the header's type classes. compute then feeds the counts through add.
	 */
	enum MethodOfComputingCarsTrucks {
		tallies {
			@Override
			public void compute(RawTrafficData data, SpecialClassificationCounter articulatedClass, SpecialClassificationCounter multiClass, CarTruckDirectionSet statsclass_by_dirto) {
				// A tally record holds one count per vehicle-type index, so each index is
				// classified and its count is added as a weight, not as 1.
				for (VehicleTallyRec rec : data.tallies()) {
					RawTrafficDataStation.BiDirValue dir = data.header.S.getBiDirValue(rec.channelID);
					boolean isN_E=(dir== RawTrafficDataStation.BiDirValue.N_E);
					boolean isArtic=false;
					boolean isMulti=false;

					for (int vc=0; vc<rec.countsVehType.length; vc++) {
						switch (statsclass_by_dirto.classifier.apply(vc)) {
							case car -> statsclass_by_dirto.add(isN_E,false,false,false,true,rec.countsVehType.getDouble(vc));
							case truck -> {
								// Flags are reset for each truck index so a previous index's multi
								// or artic status cannot carry over when a counter is null.
								isArtic=false;
								isMulti=false;
								if (multiClass!=null)
									isMulti=multiClass.isCounted(vc);
								if (articulatedClass!=null)
									isArtic=articulatedClass.isCounted(vc);

								statsclass_by_dirto.add(isN_E,true,isArtic,isMulti,true,rec.countsVehType.getDouble(vc));
							}
						}
					}
				}
			}

			@Override
			protected boolean setComputation(RawTrafficData data, CarTruckDirectionSet statsclass_by_dirto) {
				// Tallies can be used only when the header's T section is recording.
				if (!data.header.T.isRecording()) return false;

				return statsclass_by_dirto.classifier.init(data.header.T.TC);
			}
		},
		observations{
			@Override
			public void compute(RawTrafficData data, SpecialClassificationCounter articulatedClass, SpecialClassificationCounter multiClass, CarTruckDirectionSet statsclass_by_dirto) {
				// Each observation is classified by its own type-class value and counts as 1.0.
				// Classifier results other than car and truck are skipped.
				for (VehicleRec vr : data.observations()) {
					RawTrafficDataStation.BiDirValue dir = data.header.S.getBiDirValue(vr.channelID);
					boolean isN_E=(dir== RawTrafficDataStation.BiDirValue.N_E);
					boolean isArtic=false;
					boolean isMulti=false;

					int typeClassID = vr.getTCValue();
					switch (statsclass_by_dirto.classifier.apply(typeClassID)) {
						case car -> statsclass_by_dirto.add(isN_E,false,false,false,true,1.0);
						case truck -> {
							isArtic=false;
							isMulti=false;
							if (multiClass!=null)
								isMulti=multiClass.isCounted(typeClassID);
							if (articulatedClass!=null)
								isArtic=articulatedClass.isCounted(typeClassID);

							statsclass_by_dirto.add(isN_E,true,isArtic,isMulti,true,1.0);
						}
					}
				}
			}

			@Override
			protected boolean setComputation(RawTrafficData data, CarTruckDirectionSet statsclass_by_dirto) {
				// Observations depend on the VV section recording, but the classifier still comes
				// from the T section's type classes.
				if (!data.header.VV.isRecording()) return false;

				return statsclass_by_dirto.classifier.init(data.header.T.TC);
			}
		};

		public abstract void compute(RawTrafficData data, SpecialClassificationCounter articulatedClass, SpecialClassificationCounter multiClass, CarTruckDirectionSet statsclass_by_dirto);

		protected abstract boolean setComputation(RawTrafficData data, CarTruckDirectionSet statsclass_by_dirto);
	}

}
