package solvedex.traffic.classification;

public interface VehicleSeparationDistances {
	
	public double getCarMaxWheelbaseM();
	
	public double getCarCommonWheelbaseM();
	
	/**
	 * Group length in metres for the axle at zero-based axleID, given its spacing from the axle
	 * before it, the zero-based group being built and the vehicle's number of axles.
	 */
	public double getGroupLength(int axleID, double axleSpacingM, int groupID, int totalAxles);

	public double getGroupLength();
	
}
