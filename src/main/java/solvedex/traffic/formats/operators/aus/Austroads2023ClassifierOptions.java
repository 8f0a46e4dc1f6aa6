package solvedex.traffic.formats.operators.aus;

public class Austroads2023ClassifierOptions  {
	/**
	 * Spacing thresholds in metres named by their value; the 2.1 and 2.5 are the group lengths
	 * used by the six-axle grouping rule.
	 */
	public final double c1_18 = 1.18;
	public final double c1_80 = 1.8;
	public final double c2_10 = 2.1;
	public final double c2_50 = 2.5;
	public final double c2_85 = 2.85;
	public final double c3_25 = 3.25;
	public final double c3_35 = 3.35;
	public final double c3_85 = 3.85;
	public final double c4_00 = 4.0;
	public final double c7_00 = 7;

	/**
	 * Austroads 1994 bounds that Austroads1994ClassEnum reads, in metres: the wheelbase limit of a
	 * short vehicle (class 1, above it class 3), and the first spacing range of a short vehicle
	 * towing (class 2), the CAR_MAXDISTANCE_94 and GROUP_LENGTH_94 of Austroads94Classifier.
	 */
	public final double smallMotorcycleMaxDistance = Austroads94Classifier.CAR_MAXDISTANCE_94;
	public final double largeMotorcycleMinDistance = Austroads94Classifier.GROUP_LENGTH_94;
	public final double largeMotorcycleMaxDistance = Austroads94Classifier.CAR_MAXDISTANCE_94;

	public boolean isRoad = true;
	public boolean ignoreSteerGroupFor6AxleSpacingRule = false;

}
