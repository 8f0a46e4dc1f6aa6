/*
 * Lists the speed statistics these reports show. Each constant reads its value from a
 * FullSpeedDistribution, its ordinal gives the X-axis position, and its label gives the axis text.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.traffic.formats.IdDesc;

public enum statsspeedindex_enum implements IdDesc {
	_Mean("Mean") {@Override public double getValue(FullSpeedDistribution distribution) {return distribution.getMean();}},
	_50Percentile("50th %") {@Override public double getValue(FullSpeedDistribution distribution) {return distribution.get50thPercentile();}},
	_85Percentile("85th %") {@Override public double getValue(FullSpeedDistribution distribution) {return distribution.get85thPercentile();}},
	_Min("Min") {@Override public double getValue(FullSpeedDistribution distribution) {return distribution.minmax.min();}},
	_Max("Max") {@Override public double getValue(FullSpeedDistribution distribution) {return distribution.minmax.max();}};

	public final String label;

	statsspeedindex_enum(String l) {
		label=l;
	}

	@Override
	public String getId() {
		// Drops the leading underscore that lets names start with a digit: _85Percentile gives
		// 85Percentile and _Mean gives Mean.
		return name().substring(1);
	}

	@Override
	public String getDescription() {
		return label;
	}

	public abstract double getValue(FullSpeedDistribution distribution);
}
