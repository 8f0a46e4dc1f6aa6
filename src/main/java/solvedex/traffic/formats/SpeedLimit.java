package solvedex.traffic.formats;

import solvedex.formats.units.EnumSpeedUnit;

/**
 * The posted speed limit of a station: its speedlimit station label, read in the given speed
 * unit. 0 when the station has none.
 */
public class SpeedLimit {

	private final double limitKph;

	/** the label is in the file's speed unit */
	public SpeedLimit(RawTrafficDataStation S, UnitsUsed units) {
		this(S, units.getSpeed());
	}

	public SpeedLimit(RawTrafficDataStation S, EnumSpeedUnit unit) {
		// A missing label or one that is not a number gives 0.
		double value = S.SL.getStationLabel(StationLabelElementField.speedlimit, 0d);
		limitKph = unit.toMetric(value);
	}

	public int getNominalLimitKph() {
		// Rounded to whole units, e.g. 80.5 gives 81.
		return (int) Math.round(limitKph);
	}

	public int getNominalLimitMph() {
		return (int) Math.round(EnumSpeedUnit.mph.toNative(limitKph));
	}
}
