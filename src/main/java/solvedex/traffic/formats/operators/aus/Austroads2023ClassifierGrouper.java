/*
 * Splits a vehicle record's axles into groups. Records of six or more axles use a spacing grouper
 * driven by the 2023 separation distances below. The rest use one shared grouper built from the
 * 1994 group length, car maximum and common distances. The 2023 distances carry the current group
 * length from one axle to the next, so accept builds a new distances object and a new grouper for
 * each such record.
 */
package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.classification.VehicleSeparationDistances;
import solvedex.traffic.formats.VehicleRec;

import java.util.Objects;
import java.util.function.Consumer;

public class Austroads2023ClassifierGrouper implements Consumer<VehicleRec>{
	




	final SpacingAxleGrouper grouper94;
	final Austroads2023ClassifierOptions options;
	

	public Austroads2023ClassifierGrouper(Austroads2023ClassifierOptions options) {
		this.options = options;
		grouper94 = Austroads94Classifier.createGrouper(Austroads94Classifier.CAR_MAXDISTANCE_94);

	}
	@Override
	public void accept(VehicleRec veh) {

		if (Austroads23VehicleSeparationDistances.useClass9AndAboveGroupingRule(veh)) {
			// A fresh instance per record, since its fixed-length marker is never cleared once
			// set.
			SpacingAxleGrouper grouper23 = new SpacingAxleGrouper( new Austroads23VehicleSeparationDistances(this.options));
			grouper23.accept(veh);
		} else
			grouper94.accept(veh);
	}
	
	static class Austroads23VehicleSeparationDistances implements VehicleSeparationDistances {

		double currentGroupLength = 0;
		/**
		 * Axle ID where a spacing of at most 2.1 m fixed the length; while it stays -1, longer
		 * spacings give 2.5 m.
		 */
		int currentGroupLengthIsFixedAt = -1;
		final Austroads2023ClassifierOptions options;
		
		private Austroads23VehicleSeparationDistances(Austroads2023ClassifierOptions options) {
			Objects.requireNonNull(options);
			this.currentGroupLength = options.c2_10; //default
			this.options = options;

		}
		@Override
		public double getCarMaxWheelbaseM() {
			return Austroads94Classifier.CAR_MAXDISTANCE_94;
		}

		@Override
		public double getCarCommonWheelbaseM() {
			return Austroads94Classifier.CAR_COMMONDISTANCE_94;
		}

		/**
		 Group length for vehicles of six or more axles: 2.1 m for the steering group (unless ignored),
		 fixed at 2.1 m once an axle spacing of at most 2.1 m is seen, otherwise 2.5 m.
		 */
		@Override
		public double getGroupLength(int axleID_steerEq0, double axleSpacingM, int groupID_firstIsZero, int totalAxles) {
			if (!options.ignoreSteerGroupFor6AxleSpacingRule  && groupID_firstIsZero == 0) {
				currentGroupLength = options.c2_10;
				return currentGroupLength; // always for steering group
			}

			// Example with the steering group counted: later spacings of 3.0, 1.3 and 3.0 m return
			// 2.5, 2.1 and 2.1 m.
			if (axleSpacingM <= options.c2_10) {
				currentGroupLength = options.c2_10;//2.1;
				currentGroupLengthIsFixedAt = axleID_steerEq0;
			}
			else {
				if (currentGroupLengthIsFixedAt == -1)
					currentGroupLength = options.c2_50; //2.5;
			}
			return currentGroupLength;
		}
		@Override public double getGroupLength() { return currentGroupLength; }

		public static final boolean useClass9AndAboveGroupingRule(VehicleRec veh) {
			return veh.naxles() >= 6;
		}
	}

	
}
