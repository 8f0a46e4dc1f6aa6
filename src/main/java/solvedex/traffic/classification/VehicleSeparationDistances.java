package solvedex.traffic.classification;

public interface VehicleSeparationDistances {
	
	public double getCarMaxWheelbaseM();
	
	public double getCarCommonWheelbaseM();
	
	/**
	 * Group length for a run of axles given by zero-based first and last index; wheelbases are in
	 * metres.
	 */
	public double getGroupLength(int numberOfAxles, double wheelbasesM, int axleIndexBase0First, int axleIndexBase0Last);

	public double getGroupLength();
	
}
