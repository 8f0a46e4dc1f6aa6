package solvedex.traffic.formats;

import solvedex.formats.units.EnumMAC;
import solvedex.formats.units.EnumMassUnit;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.formats.units.UnitConverter;

/**
 * The units a file's values are in. A new object is metric.
 * <p>
 * Header record FU, one line: <pre>FU speed,mass,lengthshort,lengthlong[,mac]</pre> with the unit
 * IDs, e.g. <code>FU kph,kg,m,km,mac12</code>; a missing mac leaves it unset (null).
 */
public class UnitsUsed extends RawTrafficDataHeaderElement {

	/** Length units: short lengths in metres or feet, long ones in kilometres or miles. */
	public static enum LengthUnit implements UnitConverter {
		/**
		 * A factor is the number of this unit in one metre or kilometre, e.g. 2 m is 2 × 3.28084 =
		 * 6.56168 ft.
		 */
		m(1d),
		ft(3.28084d),
		km(1d),
		mi(0.621371d);

		/** how many of this unit make one metre (short) or one kilometre (long) */
		private final double toNative;

		private LengthUnit(double toNative) { this.toNative = toNative; }

		@Override public String getId() { return name(); }

		/**
		 * Dividing undoes toNative, e.g. 10 ft / 3.28084 ≈ 3.048 m.
		 */
		@Override public double toMetric(double nativeValue) { return nativeValue / toNative; }

		@Override public double toNative(double metricValue) { return metricValue * toNative; }

		@Override public boolean matches(String value) { return name().equals(value); }
	}

	/** The systems of units a file can be set up in. */
	public static enum SystemOfUnits {
		/**
		 * The metric system is what clear() and therefore a new object start from.
		 */
		metric(EnumSpeedUnit.kph, EnumMassUnit.kg, LengthUnit.m, LengthUnit.km),
		imperial(EnumSpeedUnit.mph, EnumMassUnit.lb, LengthUnit.ft, LengthUnit.mi);

		private final EnumSpeedUnit speed;
		private final EnumMassUnit mass;
		private final LengthUnit lengthShort;
		private final LengthUnit lengthLong;

		private SystemOfUnits(EnumSpeedUnit speed, EnumMassUnit mass, LengthUnit lengthShort, LengthUnit lengthLong) {
			this.speed = speed;
			this.mass = mass;
			this.lengthShort = lengthShort;
			this.lengthLong = lengthLong;
		}

		public UnitsUsed createDefault() {
			UnitsUsed result = new UnitsUsed();
			result.set(this);
			return result;
		}
	}

	private EnumSpeedUnit speed;
	public EnumMassUnit mass;
	private LengthUnit lengthShort;
	private LengthUnit lengthLong;
	public EnumMAC mac;

	public UnitsUsed() {
		clear();
	}

	/**
	 * mac is not part of a system of units and is left as it is.
	 */
	public void set(SystemOfUnits system) {
		speed = system.speed;
		mass = system.mass;
		lengthShort = system.lengthShort;
		lengthLong = system.lengthLong;
	}

	public EnumSpeedUnit getSpeed() { return speed; }

	public UnitConverter getLengthShort() { return lengthShort; }

	public UnitConverter getLengthLong() { return lengthLong; }

	/** a short length in metres as text in these units, to 3 decimals (observation fields) */
	String lengthText(double meters) { return RawFmtUtils.df3.format(lengthShort.toNative(meters)); }

	/** a short length given as text in these units, in metres */
	double lengthMeters(String text) { return lengthShort.toMetric(Double.parseDouble(text)); }

	/** a mass in kg as text in these units: a whole value without decimals, any other with one */
	String massText(double kg) { return RawFmtUtils.format1CheckInt(mass.toNative(kg)); }

	/** a mass given as text in these units, in kg */
	double massKg(String text) { return mass.toMetric(Double.parseDouble(text)); }

	/**
	 * Unlike set(), this also copies mac.
	 */
	public void copyFrom(UnitsUsed other) {
		speed = other.speed;
		mass = other.mass;
		lengthShort = other.lengthShort;
		lengthLong = other.lengthLong;
		mac = other.mac;
	}

	@Override
	protected String[] write() {
		// mac is left out rather than written empty, so read() sees four entries and keeps mac
		// null.
		if (mac == null) {
			return new String[] {speed.name(), mass.name(), lengthShort.name(), lengthLong.name()};
		}
		return new String[] {speed.name(), mass.name(), lengthShort.name(), lengthLong.name(), mac.name()};
	}

	/** Unknown unit IDs make valueOf throw. */
	@Override
	protected void read(String[] data) {
		speed = EnumSpeedUnit.valueOf(data[0].trim());
		mass = EnumMassUnit.fromKey(data[1].trim());
		lengthShort = LengthUnit.valueOf(data[2].trim());
		lengthLong = LengthUnit.valueOf(data[3].trim());
		// An empty fifth entry counts as a missing one and leaves mac null.
		mac = (data.length > 4 && !data[4].trim().isEmpty()) ? EnumMAC.valueOf(data[4].trim()) : null;
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.FU; }

	/** back to metric, without a mac unit */
	@Override
	public void clear() {
		set(SystemOfUnits.metric);
		// mac is reset here because set() leaves it unchanged.
		mac = null;
	}
}
