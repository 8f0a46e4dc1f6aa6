/*
 * A statistic described by an identifier and a display label.
 */
package solvedex.formats.reports;

public interface AbstractDataStatistics {
	String getID();
	String getLabel();
}
