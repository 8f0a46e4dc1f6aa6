package solvedex.traffic.formats;

/**
 * The speed fields of a tally, all in kph: the sum of the measured speeds (speeds), how many
 * vehicles had a speed (speedm) and the average speed (speeda).
 */
public class TallySpeedSummary {
	public double sumKph;
	public long count;
	/** 0 when not set */
	public double averageKph;

	/** the sum over the count, or null when no speed was counted */
	public Number computeAverageKph() {
		// A count of 0 or below gives null, avoiding division by zero; averageKph is not updated
		// here.
		if (count <= 0) return null;
		return sumKph / count;
	}
}
