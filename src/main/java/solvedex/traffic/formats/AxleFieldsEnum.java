package solvedex.traffic.formats;

/**
 * The fields of an axle of a vehicle observation, as named in the VA header record. The _1 and _2
 * fields are the readings of the first and second sensor (l = left, r = right wheels); they are
 * null on an axle without that sensor reading. An empty or null text leaves the value unchanged.
 */
public enum AxleFieldsEnum implements IdDesc {

	aspace("Axle spacing from the axle before", "FU length", GCFieldType.DOUBLE) {
		// Returned as stored, without going through checkInt.
		public Number getMetricValue(AxleRec a) { return a.aspaceMeters; }
		public String get(AxleRec a, UnitsUsed units) { return units.lengthText(a.aspaceMeters); }
		protected void setValue(String value, UnitsUsed units, AxleRec a) { a.aspaceMeters = units.lengthMeters(value); }
	},

	amass("Axle mass", "FU mass", GCFieldType.DOUBLE) {
		// Goes through RawFmtUtils.checkInt, like the sensor masses.
		public Number getMetricValue(AxleRec a) { return RawFmtUtils.checkInt(a.amassKg); }
		public String get(AxleRec a, UnitsUsed units) { return units.massText(a.amassKg); }
		protected void setValue(String value, UnitsUsed units, AxleRec a) { a.amassKg = units.massKg(value); }
	},

	alrb("Left/right balance (%)", null, GCFieldType.INT) {
		public Number getMetricValue(AxleRec a) { return a.alrb; }
		// Has no unit, so it is written as a plain whole number.
		public String get(AxleRec a, UnitsUsed units) { return Integer.toString(a.alrb); }
		// Parsed as a double, then truncated toward zero, e.g. "49.7" gives 49 and "-0.5" gives 0.
		protected void setValue(String value, UnitsUsed units, AxleRec a) { a.alrb = (int)Double.parseDouble(value); }
	},

	/**
	 * Sensor index 0 is the sensor the _1 names refer to; index 1 is the one the _2 names refer
	 * to.
	 */
	amass_1("Axle mass, sensor 1", 0, SensorMass.axle),

	amass_1l("Left wheel mass, sensor 1", 0, SensorMass.left),

	amass_1r("Right wheel mass, sensor 1", 0, SensorMass.right),

	amass_2("Axle mass, sensor 2", 1, SensorMass.axle),

	amass_2l("Left wheel mass, sensor 2", 1, SensorMass.left),

	amass_2r("Right wheel mass, sensor 2", 1, SensorMass.right),

	;

	private final String desc;
	/** the FU unit the text of the field is in, null when it has none */
	public final String unitsDescription;
	private final GCFieldType fieldType;
	/** the sensor (0 or 1) and the mass of a sensor field; -1 and null for the other fields */
	private final int sensor;
	private final SensorMass sensorMass;

	AxleFieldsEnum(String d, String units, GCFieldType fieldType) {
		// The default getMetricValue, get and setValue use sensor and sensorMass. Every field
		// built through this constructor must therefore override all three.
		this(d, units, fieldType, -1, null);
	}

	/** a mass reading of a sensor, in FU mass */
	AxleFieldsEnum(String d, int sensor, SensorMass sensorMass) {
		// All sensor fields are doubles given in FU mass.
		this(d, "FU mass", GCFieldType.DOUBLE, sensor, sensorMass);
	}

	private AxleFieldsEnum(String d, String units, GCFieldType fieldType, int sensor, SensorMass sensorMass) {
		desc = d;
		unitsDescription = units;
		this.fieldType = fieldType;
		this.sensor = sensor;
		this.sensorMass = sensorMass;
	}

	/** the mass of a sensor reading that a sensor field holds */
	private enum SensorMass {
		/**
		 * Each constant reads and writes one mass of a sensor reading, all in kg.
		 */
		axle {
			double get(AxleRec.AxleSensorRec s) { return s.amassKg; }
			void set(AxleRec.AxleSensorRec s, double kg) { s.amassKg = kg; }
		},
		left {
			double get(AxleRec.AxleSensorRec s) { return s.amassLeft; }
			void set(AxleRec.AxleSensorRec s, double kg) { s.amassLeft = kg; }
		},
		right {
			double get(AxleRec.AxleSensorRec s) { return s.amassRight; }
			void set(AxleRec.AxleSensorRec s, double kg) { s.amassRight = kg; }
		};

		abstract double get(AxleRec.AxleSensorRec s);

		abstract void set(AxleRec.AxleSensorRec s, double kg);
	}

	// Id = enum's name()
	@Override
	public String getId() { return name(); }
	@Override
	public String getDescription() { return desc; }

	public GCFieldType getFieldType() { return fieldType; }

	/** the value in metric units; null when the axle has no such reading */
	public Number getMetricValue(AxleRec a) {
		// the sensor masses; the other fields have their own
		AxleRec.AxleSensorRec s = a.getSensor(sensor);
		return s == null ? null : RawFmtUtils.checkInt(sensorMass.get(s));
	}

	/** the value as text in the given units; null when the axle has no such reading */
	public String get(AxleRec a, UnitsUsed units) {
		// the sensor masses; the other fields have their own
		Number kg = getMetricValue(a);
		// The metric value is in kg; units converts it to the output text.
		return kg == null ? null : units.massText(kg.doubleValue());
	}

	/** parses value, given in units, into the axle; an empty value changes nothing */
	public void set(String value, UnitsUsed units, AxleRec a) {
		if (value == null) return;
		// Trimmed before the empty check, so blank text also changes nothing. setValue always gets
		// trimmed, non-empty text.
		value = value.trim();
		if (value.length() == 0) return;
		// Parse errors from setValue are not caught here.
		setValue(value, units, a);
	}

	protected void setValue(String value, UnitsUsed units, AxleRec a) {
		// The text is converted to kg first, then stored through the sensor.
		setMetric(units.massKg(value), a);
	}

	/** stores a sensor mass in kg */
	protected void setMetric(double kg, AxleRec a) { sensorMass.set(a.ensureSensorArray(sensor), kg); }
}
