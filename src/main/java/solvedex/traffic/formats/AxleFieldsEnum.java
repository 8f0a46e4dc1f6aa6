package solvedex.traffic.formats;

/**
 * The fields of an axle of a vehicle observation, as named in the VA header record. The _1 and _2
 * fields are the readings of the first and second sensor (l = left, r = right wheels); they are
 * null on an axle without that sensor reading. An empty or null text leaves the value unchanged.
 */
public enum AxleFieldsEnum implements IdDesc {

	aspace("Axle spacing from the axle before", "FU length", GCFieldType.DOUBLE) {
		public Number getMetricValue(AxleRec a) { return a.aspaceMeters; }
		public String get(AxleRec a, UnitsUsed units) { return RawFmtUtils.df3.format(units.getLengthShort().toNative(a.aspaceMeters)); }
		protected void setValue(String value, UnitsUsed units, AxleRec a) { a.aspaceMeters = units.getLengthShort().toMetric(Double.parseDouble(value)); }
	},

	amass("Axle mass", "FU mass", GCFieldType.DOUBLE) {
		public Number getMetricValue(AxleRec a) { return RawFmtUtils.checkInt(a.amassKg); }
		public String get(AxleRec a, UnitsUsed units) { return RawFmtUtils.format1CheckInt(units.mass.toNative(a.amassKg)); }
		protected void setValue(String value, UnitsUsed units, AxleRec a) { a.amassKg = units.mass.toMetric(Double.parseDouble(value)); }
	},

	alrb("Left/right balance (%)", null, GCFieldType.INT) {
		public Number getMetricValue(AxleRec a) { return a.alrb; }
		public String get(AxleRec a, UnitsUsed units) { return Integer.toString(a.alrb); }
		protected void setValue(String value, UnitsUsed units, AxleRec a) { a.alrb = (int)Double.parseDouble(value); }
	},

	amass_1("Axle mass, sensor 1", "FU mass", GCFieldType.DOUBLE) {
		public Number getMetricValue(AxleRec a) { AxleRec.AxleSensorRec s = a.getSensor(0); return s == null ? null : RawFmtUtils.checkInt(s.amassKg); }
		protected void setMetric(double kg, AxleRec a) { a.ensureSensorArray(0).amassKg = kg; }
	},

	amass_1l("Left wheel mass, sensor 1", "FU mass", GCFieldType.DOUBLE) {
		public Number getMetricValue(AxleRec a) { AxleRec.AxleSensorRec s = a.getSensor(0); return s == null ? null : RawFmtUtils.checkInt(s.amassLeft); }
		protected void setMetric(double kg, AxleRec a) { a.ensureSensorArray(0).amassLeft = kg; }
	},

	amass_1r("Right wheel mass, sensor 1", "FU mass", GCFieldType.DOUBLE) {
		public Number getMetricValue(AxleRec a) { AxleRec.AxleSensorRec s = a.getSensor(0); return s == null ? null : RawFmtUtils.checkInt(s.amassRight); }
		protected void setMetric(double kg, AxleRec a) { a.ensureSensorArray(0).amassRight = kg; }
	},

	amass_2("Axle mass, sensor 2", "FU mass", GCFieldType.DOUBLE) {
		public Number getMetricValue(AxleRec a) { AxleRec.AxleSensorRec s = a.getSensor(1); return s == null ? null : RawFmtUtils.checkInt(s.amassKg); }
		protected void setMetric(double kg, AxleRec a) { a.ensureSensorArray(1).amassKg = kg; }
	},

	amass_2l("Left wheel mass, sensor 2", "FU mass", GCFieldType.DOUBLE) {
		public Number getMetricValue(AxleRec a) { AxleRec.AxleSensorRec s = a.getSensor(1); return s == null ? null : RawFmtUtils.checkInt(s.amassLeft); }
		protected void setMetric(double kg, AxleRec a) { a.ensureSensorArray(1).amassLeft = kg; }
	},

	amass_2r("Right wheel mass, sensor 2", "FU mass", GCFieldType.DOUBLE) {
		public Number getMetricValue(AxleRec a) { AxleRec.AxleSensorRec s = a.getSensor(1); return s == null ? null : RawFmtUtils.checkInt(s.amassRight); }
		protected void setMetric(double kg, AxleRec a) { a.ensureSensorArray(1).amassRight = kg; }
	},

	;

	private final String desc;
	/** the FU unit the text of the field is in, null when it has none */
	public final String unitsDescription;
	private final GCFieldType fieldType;

	AxleFieldsEnum(String d, String units, GCFieldType fieldType) {
		desc = d;
		unitsDescription = units;
		this.fieldType = fieldType;
	}

	// Id = enum's name()
	@Override
	public String getId() { return name(); }
	@Override
	public String getDescription() { return desc; }

	public GCFieldType getFieldType() { return fieldType; }

	/** the value in metric units; null when the axle has no such reading */
	public abstract Number getMetricValue(AxleRec a);

	/** the value as text in the given units; null when the axle has no such reading */
	public String get(AxleRec a, UnitsUsed units) {
		// the sensor masses; the other fields have their own
		Number kg = getMetricValue(a);
		return kg == null ? null : RawFmtUtils.format1CheckInt(units.mass.toNative(kg.doubleValue()));
	}

	/** parses value, given in units, into the axle; an empty value changes nothing */
	public void set(String value, UnitsUsed units, AxleRec a) {
		if (value == null) return;
		value = value.trim();
		if (value.length() == 0) return;
		setValue(value, units, a);
	}

	protected void setValue(String value, UnitsUsed units, AxleRec a) {
		setMetric(units.mass.toMetric(Double.parseDouble(value)), a);
	}

	/** stores a sensor mass in kg */
	protected void setMetric(double kg, AxleRec a) { /* the sensor fields have their own */ }
}
