package solvedex.traffic.formats;

import java.util.ArrayList;

/**
 * A vehicle observation: one vehicle crossing a channel at a time, with what the detector measured
 * of it. Values are held in metric units; an unmeasured value is 0.
 */
public class VehicleRec extends ObservationRec {

	/** the speed; a negative speed is a vehicle moving against the channel's direction */
	public double speedKph;
	public double lengthMeters;
	/** the wheelbase when no axle detail is held, see VehicleFieldsEnum.wbase */
	public double wheelbaseMeters;
	public double heightMeters;
	public double widthMeters;
	public double massKg;
	public double massLegalKg;
	public double massTareKg;
	/** the number of axles when no axle detail is held, see naxles() */
	public int naxles;
	public long headwayMSecs;
	public double rssi;
	public long mac;
	public String bayid;
	public String color;

	public final AxleRecList axles = new AxleRecList();
	/** null until the axles are grouped */
	public ArrayList<AxleGroupRec> axleGroups;

	public final OtherClassifications otherClassifications = new OtherClassifications();

	private VehicleLicensePlate licensePlate;
	private VehicleRecTemperature temperature;

	/**
	 * A vehicle whose time is taken as given: no time zone correction applies.
	 */
	public static VehicleRec createNoTZ(int channelID, long time) {
		VehicleRec result = new VehicleRec();
		result.channelID = channelID;
		result.time = time;
		return result;
	}

	/** the classes the vehicle was put in */
	public static class OtherClassifications {
		/** quality code, 0 = no fault noted */
		public int qc;
		/** the vehicle type class; [0] is the class counted in the TC tallies */
		public final int[] vclassType = new int[1];
		/** the length class counted in the TL tallies */
		public int vclassLength;
	}

	/** the vehicle type class (TC) */
	public int getTCValue() { return otherClassifications.vclassType[0]; }

	/**
	 * The type class is always kept in slot 0 of vclassType.
	 */
	public void setTCValue(int value) { otherClassifications.vclassType[0] = value; }

	/** the length class (TL) */
	public int getTLValue() { return otherClassifications.vclassLength; }

	/** the speed without its direction sign */
	public double getSpeedKph() { return Math.abs(speedKph); }

	/** the number of axles held in detail, else the naxles field */
	public int naxles() {
		// Axle records take precedence, so naxles is used only when no axle detail is held.
		return axles.size() > 0 ? axles.size() : naxles;
	}

	public int ngroups() {
		// A vehicle with no groups gives 0 whether the list is null or empty.
		return axleGroups == null ? 0 : axleGroups.size();
	}

	/** appends a new axle and returns it */
	public AxleRec addAxle() {
		AxleRec result = new AxleRec();
		axles.add(result);
		return result;
	}

	/**
	 * Appends a group of the axles from index firstAxle to lastAxle, both included, e.g. (1, 2)
	 * is a tandem of the second and third axles.
	 */
	public AxleGroupRec addGroup(int firstAxle, int lastAxle) {
		// The list is created by the first group, so axleGroups stays null until something is
		// grouped.
		if (axleGroups == null) axleGroups = new ArrayList<>();
		AxleGroupRec result = new AxleGroupRec();
		// The count comes from the index range, e.g. (3, 5) gives 3, even when fewer axle records
		// are held; the loop adds only the axles that exist.
		result.naxles = lastAxle - firstAxle + 1;
		for (int a = firstAxle; a <= lastAxle && a < axles.size(); a++) {
			result.addAxle(axles.get(a));
		}
		axleGroups.add(result);
		return result;
	}

	public static class VehicleLicensePlate {
		/** the state or country that issued the plate, may be null */
		public String region;
		public String value;

		/** e.g. "VIC ABC123", or just the value without a region */
		@Override
		public String toString() {
			// An empty region counts as none, so no leading space is written.
			return region == null || region.length() == 0 ? value : region + " " + value;
		}
	}

	public boolean hasLicensePlate() {
		// A plate object whose value is null counts as having no plate.
		return licensePlate != null && licensePlate.value != null;
	}

	/** null when no plate was set */
	public VehicleLicensePlate getLicensePlate() { return licensePlate; }

	public void setLicensePlate(String region, String value) {
		// The existing plate object is reused, so other holders of it see the new values.
		if (licensePlate == null) licensePlate = new VehicleLicensePlate();
		licensePlate.region = region;
		licensePlate.value = value;
	}

	/** true when any temperature reading is set */
	public boolean hasTemperature() {
		// An object whose readings are all unset counts as no temperature, so getTemperature can
		// be called without making this true.
		return temperature != null && (temperature.air.isSet() || temperature.surface.isSet() || temperature.cabinet.isSet());
	}

	/** the temperatures, made unset on first use */
	public VehicleRecTemperature getTemperature() {
		// Reading through this method creates the object, so use hasTemperature to test for
		// readings.
		if (temperature == null) temperature = new VehicleRecTemperature();
		return temperature;
	}
}
