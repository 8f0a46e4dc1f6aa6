package solvedex.formats.reports;

/**
 * The kinds of values an axis interval can measure.
 */
public enum AxisIntervalType {
	numeric,	// like sequences, speed values, etc.
	time,
	distance
}
