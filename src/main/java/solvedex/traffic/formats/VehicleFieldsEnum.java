package solvedex.traffic.formats;

/**
 * The fields of a vehicle observation, as named in the VV header record. Each field reads its
 * value from a VehicleRec as a metric number (getNumber) or as text in the file's units (get),
 * and writes it back from that text (set). An empty or null text leaves the value unchanged.
 */
public enum VehicleFieldsEnum implements ObservationField {

	/**
	 * The arguments are the description, the FU unit the text is in (null for none) and the field
	 * type.
	 */
	vehicleid("Vehicle ID", null, GCFieldType.LONG) {
		public Number getNumber(VehicleRec v) { return v.id; }
		public String get(VehicleRec v, UnitsUsed units) { return Long.toString(v.id); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.id = Long.parseLong(value); }
	},

	vclass("Vehicle class", null, GCFieldType.ENUM_INT) {
		public Number getNumber(VehicleRec v) { return v.getTCValue(); }
		public String get(VehicleRec v, UnitsUsed units) { return Integer.toString(v.getTCValue()); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.setTCValue(Integer.parseInt(value)); }
	},

	vclassl("Length class", null, GCFieldType.ENUM_INT) {
		public Number getNumber(VehicleRec v) { return v.getTLValue(); }
		public String get(VehicleRec v, UnitsUsed units) { return Integer.toString(v.getTLValue()); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.otherClassifications.vclassLength = Integer.parseInt(value); }
	},

	qc("Quality code", null, GCFieldType.ENUM_INT) {
		public Number getNumber(VehicleRec v) { return v.otherClassifications.qc; }
		public String get(VehicleRec v, UnitsUsed units) { return Integer.toString(v.otherClassifications.qc); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.otherClassifications.qc = Integer.parseInt(value); }
	},

	naxles("Number of axles", null, GCFieldType.INT) {
		public Number getNumber(VehicleRec v) { return v.naxles(); }
		public String get(VehicleRec v, UnitsUsed units) { return Integer.toString(v.naxles()); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.naxles = Integer.parseInt(value); }
	},

	ngroups("Number of axle groups", null, GCFieldType.INT) {
		public Number getNumber(VehicleRec v) { return v.ngroups(); }
		public String get(VehicleRec v, UnitsUsed units) { return Integer.toString(v.ngroups()); }
		// The count follows from the groups, which gpattern or the axle group records set.
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { /* derived */ }
	},

	gpattern("Axle group pattern", null, GCFieldType.STRING) {
		public Number getNumber(VehicleRec v) { return null; }
		/** the axles of each group joined by '-', e.g. "1-2-3"; null when not grouped */
		public String get(VehicleRec v, UnitsUsed units) { return VehicleRecText.instance.formatGroupString(v.axleGroups); }
		/** replaces the groups by groups of the given axle counts, without axle detail */
		protected void setValue(String value, UnitsUsed units, VehicleRec v) {
			// The counts give the axles per group in order, e.g. "1-2-3" adds groups of axles 0, 1
			// to 2 and 3 to 5.
			int[] counts = VehicleRecText.instance.parseGroupString(value);
			// The old groups are dropped so the pattern replaces them rather than adding to them.
			if (v.axleGroups != null) v.axleGroups.clear();
			int first = 0;
			for (int n : counts) {
				// addGroup records n axles even when fewer axle records exist, so a pattern alone
				// still gives the group sizes.
				v.addGroup(first, first + n - 1);
				first += n;
			}
		}
	},

	speed("Speed", "FU speed", GCFieldType.DOUBLE) {
		/** signed: a negative speed moves against the channel direction */
		public Number getNumber(VehicleRec v) { return v.speedKph; }
		// The sign is kept through the conversion, so a vehicle moving against the channel
		// direction is written as a negative speed.
		public String get(VehicleRec v, UnitsUsed units) { return RawFmtUtils.format1CheckInt(units.getSpeed().toNative(v.speedKph)); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.speedKph = units.getSpeed().toMetric(Double.parseDouble(value)); }
	},

	length("Length", "FU length", GCFieldType.DOUBLE) {
		public Number getNumber(VehicleRec v) { return v.lengthMeters; }
		public String get(VehicleRec v, UnitsUsed units) { return units.lengthText(v.lengthMeters); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.lengthMeters = units.lengthMeters(value); }
	},

	wbase("Wheelbase", "FU length", GCFieldType.DOUBLE) {
		/** the sum of the axle spacings when two or more axles are held, else wheelbaseMeters */
		public Number getNumber(VehicleRec v) { return v.axles.size() > 1 ? v.axles.wbase() : v.wheelbaseMeters; }
		// This goes through getNumber so the written value matches the number, including the sum
		// of the axle spacings.
		public String get(VehicleRec v, UnitsUsed units) { return units.lengthText(getNumber(v).doubleValue()); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.wheelbaseMeters = units.lengthMeters(value); }
	},

	height("Height", "FU length", GCFieldType.DOUBLE) {
		public Number getNumber(VehicleRec v) { return v.heightMeters; }
		public String get(VehicleRec v, UnitsUsed units) { return units.lengthText(v.heightMeters); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.heightMeters = units.lengthMeters(value); }
	},

	width("Width", "FU length", GCFieldType.DOUBLE) {
		public Number getNumber(VehicleRec v) { return v.widthMeters; }
		public String get(VehicleRec v, UnitsUsed units) { return units.lengthText(v.widthMeters); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.widthMeters = units.lengthMeters(value); }
	},

	mass("Gross mass", "FU mass", GCFieldType.DOUBLE) {
		/** massKg, or the sum of the axle masses when massKg is 0 */
		public Number getNumber(VehicleRec v) { return RawFmtUtils.checkInt(v.massKg != 0 ? v.massKg : v.axles.massKg()); }
		// This goes through getNumber so the sum of the axle masses is written when massKg is 0.
		public String get(VehicleRec v, UnitsUsed units) { return units.massText(getNumber(v).doubleValue()); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.massKg = units.massKg(value); }
	},

	masslegal("Legal mass", "FU mass", GCFieldType.DOUBLE) {
		public Number getNumber(VehicleRec v) { return RawFmtUtils.checkInt(v.massLegalKg); }
		public String get(VehicleRec v, UnitsUsed units) { return units.massText(v.massLegalKg); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.massLegalKg = units.massKg(value); }
	},

	masstare("Tare mass", "FU mass", GCFieldType.DOUBLE) {
		public Number getNumber(VehicleRec v) { return RawFmtUtils.checkInt(v.massTareKg); }
		public String get(VehicleRec v, UnitsUsed units) { return units.massText(v.massTareKg); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.massTareKg = units.massKg(value); }
	},

	tempair("Air temperature (C)", null, GCFieldType.INT) {
		/** null when not read */
		public Number getNumber(VehicleRec v) { return v.hasTemperature() && v.getTemperature().air.isSet() ? (Number)(int)v.getTemperature().air.C : null; }
		public String get(VehicleRec v, UnitsUsed units) { Number n = getNumber(v); return n == null ? null : n.toString(); }
		// getTemperature creates the temperature object on first use, so setting one reading makes
		// hasTemperature true.
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.getTemperature().air.set(Double.parseDouble(value)); }
	},

	tempsurf("Surface temperature (C)", null, GCFieldType.INT) {
		/** null when not read */
		public Number getNumber(VehicleRec v) { return v.hasTemperature() && v.getTemperature().surface.isSet() ? (Number)(int)v.getTemperature().surface.C : null; }
		public String get(VehicleRec v, UnitsUsed units) { Number n = getNumber(v); return n == null ? null : n.toString(); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.getTemperature().surface.set(Double.parseDouble(value)); }
	},

	rssi("Received signal strength", null, GCFieldType.DOUBLE) {
		public Number getNumber(VehicleRec v) { return v.rssi; }
		public String get(VehicleRec v, UnitsUsed units) { return RawFmtUtils.format1CheckInt(v.rssi); }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.rssi = Double.parseDouble(value); }
	},

	mac("MAC address", "FU mac", GCFieldType.LONG) {
		public Number getNumber(VehicleRec v) { return v.mac; }
		/** in the FU mac form: 12 hex digits, 17 characters with ':' or (also without FU mac) a decimal number */
		public String get(VehicleRec v, UnitsUsed units) {
			if (units.mac == null) return Long.toString(v.mac);
			switch (units.mac) {
			// %012X pads with leading zeros to 12 uppercase hex digits, e.g. 0x1A2B3C4D5E6F gives
			// "1A2B3C4D5E6F".
			case mac12: return String.format("%012X", v.mac);
			case mac17: {
				String hex = String.format("%012X", v.mac);
				StringBuilder result = new StringBuilder();
				// This puts ':' between each pair of digits, giving 6 pairs and 5 colons, e.g.
				// "1A:2B:3C:4D:5E:6F".
				for (int i = 0; i < 12; i += 2) {
					if (i > 0) result.append(':');
					result.append(hex, i, i + 2);
				}
				return result.toString();
			}
			// Any other FU mac unit writes the number in decimal, as when no unit is set.
			default: return Long.toString(v.mac);
			}
		}
		// Without FU mac the text must be a decimal number; otherwise the unit does the parsing.
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.mac = units.mac == null ? Long.parseLong(value) : units.mac.parse(value); }
	},

	bayid("Parking bay ID", null, GCFieldType.STRING) {
		public Number getNumber(VehicleRec v) { return null; }
		public String get(VehicleRec v, UnitsUsed units) { return v.bayid; }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.bayid = value; }
	},

	lat("Latitude", null, GCFieldType.DOUBLE) {
		public Number getNumber(VehicleRec v) { return v.coordinate.getLatitude(); }
		public String get(VehicleRec v, UnitsUsed units) { return Double.toString(v.coordinate.getLatitude()); }
		// setLatLng takes both values, so the current longitude is passed back unchanged.
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.coordinate.setLatLng(Double.parseDouble(value), v.coordinate.getLongitude()); }
	},

	lng("Longitude", null, GCFieldType.DOUBLE) {
		public Number getNumber(VehicleRec v) { return v.coordinate.getLongitude(); }
		public String get(VehicleRec v, UnitsUsed units) { return Double.toString(v.coordinate.getLongitude()); }
		// The current latitude is passed back unchanged.
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.coordinate.setLatLng(v.coordinate.getLatitude(), Double.parseDouble(value)); }
	},

	img("Image (base64)", null, GCFieldType.STRING) {
		public Number getNumber(VehicleRec v) { return null; }
		public String get(VehicleRec v, UnitsUsed units) { return v.img; }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.img = value; }
	},

	imgfile("Image file", null, GCFieldType.STRING) {
		public Number getNumber(VehicleRec v) { return null; }
		public String get(VehicleRec v, UnitsUsed units) { return v.imgfile; }
		protected void setValue(String value, UnitsUsed units, VehicleRec v) { v.imgfile = value; }
	},

	;

	private final String desc;
	/** the FU unit the text of the field is in, null when it has none */
	public final String unitsDescription;
	private final GCFieldType fieldType;

	VehicleFieldsEnum(String d, String units, GCFieldType fieldType) {
		desc = d;
		unitsDescription = units;
		this.fieldType = fieldType;
	}

	// Id = enum's name()
	@Override
	public String getId() { return name(); }
	@Override
	public String getDescription() { return desc; }
	@Override
	public GCFieldType getFieldType() { return fieldType; }

	/** the value in metric units; null for a text field or an unset value */
	public abstract Number getNumber(VehicleRec v);

	/** the value as text in the given units; may be null */
	@Override
	public abstract String get(VehicleRec v, UnitsUsed units);

	protected abstract void setValue(String value, UnitsUsed units, VehicleRec v);

	/** parses value, given in units, into the vehicle; an empty value changes nothing */
	@Override
	public void set(String value, UnitsUsed units, VehicleRec v) {
		// Null or blank text returns early, so setValue never sees an empty or untrimmed value.
		if (value == null) return;
		value = value.trim();
		if (value.length() == 0) return;
		setValue(value, units, v);
	}

	/** the text value in units converted by the field type, e.g. an Integer for vclass */
	@Override
	public Object getValue(VehicleRec v, UnitsUsed units) {
		return fieldType.fromString(get(v, units));
	}

	public Number apply(VehicleRec v) { return getNumber(v); }

	/** true when the metric value is from min to max, both included */
	public boolean isValueBetween(VehicleRec v, double min, double max) {
		Number n = getNumber(v);
		// An unset or text value is never in range, and both bounds count as inside.
		return n != null && n.doubleValue() >= min && n.doubleValue() <= max;
	}

	/** value, or "" for null */
	public String notNull(String value) { return value == null ? "" : value; }
}
