/*
 * Maps each well known tally field ID to one slot of a tally's TrafficMonitoringTallyCountFields,
 * through a getMetric and setMetric pair that each constant overrides. The shared get, set and
 * format methods run through that pair, so unit conversion and rounding live in one place: set
 * converts a speed to metric before storing it, and get converts it back to the caller's speed
 * unit. isWithinBounds and add work on the stored metric value directly and never convert units. A
 * null UnitsUsed skips conversion, so values pass through as metric.
 */
package solvedex.traffic.formats;

/**
 * The well known tally fields (header record TF), each stored in the tally's
 * TrafficMonitoringTallyCountFields. Values are held metric; the speed fields are converted to
 * and from the speed unit of the given UnitsUsed (null means metric).
 */
public enum TrafficMonitoringTallyFieldNamespace implements TallyCountField {
	/**
	 * The arguments are the description, the value type that format uses to pick whole numbers or
	 * decimals, whether the field is additive, and the lowest value that isWithinBounds accepts.
	 */
	motorized("Motorized vehicles", GCFieldType.INT, true, 0) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.totalMotorized; }
		// The count fields round to a long on set, so a TF value of 2.5 is stored as 3.
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.totalMotorized = Math.round(v); }
	},
	axles("Axles of motorized vehicles", GCFieldType.INT, true, 0) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.totalMotorizedAxles; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.totalMotorizedAxles = Math.round(v); }
	},
	peds("Pedestrians", GCFieldType.INT, true, 0) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.totalPedestrians; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.totalPedestrians = Math.round(v); }
	},
	bike("Bicycles", GCFieldType.INT, true, 0) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.totalBicycles; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.totalBicycles = Math.round(v); }
	},
	mcycles("Motorcycles", GCFieldType.INT, true, 0) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.totalMotorcycles; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.totalMotorcycles = Math.round(v); }
	},
	/** the sum of the measured speeds */
	speeds("Sum of speeds", GCFieldType.DOUBLE, true, 0) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.speed.sumKph; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.speed.sumKph = v; }
		// Only speeds and speeda report isSpeed, so only they are converted by the speed unit.
		@Override boolean isSpeed() { return true; }
	},
	/** how many vehicles had a measured speed */
	speedm("Vehicles with a speed", GCFieldType.INT, true, 0) {
		// speedm is a number of vehicles, not a speed, so it keeps the default isSpeed of false
		// and is never unit converted.
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.speed.count; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.speed.count = Math.round(v); }
	},
	/** the average speed */
	speeda("Average speed", GCFieldType.DOUBLE, false, 0) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.speed.averageKph; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.speed.averageKph = v; }
		@Override boolean isSpeed() { return true; }
	},
	tempair("Average air temperature C", GCFieldType.INT, false, -273) {
		// Returns null while the temperature is unset, so format writes an empty value and
		// isWithinBounds accepts it.
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.averageTemp.air.isSet() ? (Number) (int) f.averageTemp.air.C : null; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.averageTemp.air.set(v); }
	},
	tempsurf("Average surface temperature C", GCFieldType.INT, false, -273) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.averageTemp.surface.isSet() ? (Number) (int) f.averageTemp.surface.C : null; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.averageTemp.surface.set(v); }
	},
	/**
	 * A minimum of -Double.MAX_VALUE lets any finite signal strength pass isWithinBounds.
	 */
	rssiavg("Average signal strength", GCFieldType.DOUBLE, false, -Double.MAX_VALUE) {
		// Boxed Double fields give null until set, unlike the primitive fields such as aadt, which
		// read 0 when never set and so are always written.
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.rssiavg; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.rssiavg = v; }
	},
	aadt("Average annual daily traffic", GCFieldType.DOUBLE, false, 0) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.aadt; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.aadt = v; }
	},
	aadtacf("AADT axle correction factor", GCFieldType.DOUBLE, false, 0) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.aadtacf; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.aadtacf = v; }
	},
	aadtpctchange("AADT percent change", GCFieldType.DOUBLE, false, -100) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.aadtpctchange; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.aadtpctchange = v; }
	},
	aadttpctchange("Truck AADT percent change", GCFieldType.DOUBLE, false, -100) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.aadttpctchange; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.aadttpctchange = v; }
	},
	truckpct("Percent trucks", GCFieldType.DOUBLE, false, 0) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.truckpct; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.truckpct = v; }
	},
	annualsplit("Directional split of annual traffic", GCFieldType.DOUBLE, false, 0) {
		@Override Number getMetric(TrafficMonitoringTallyCountFields f) { return f.annualsplit; }
		@Override void setMetric(TrafficMonitoringTallyCountFields f, double v) { f.annualsplit = v; }
	};

	private final String description;
	private final GCFieldType fieldType;
	private final boolean additive;
	private final double minValue;

	TrafficMonitoringTallyFieldNamespace(String description, GCFieldType fieldType, boolean additive, double minValue) {
		this.description = description;
		this.fieldType = fieldType;
		this.additive = additive;
		this.minValue = minValue;
	}

	/** the metric value, or null when the field is unset */
	abstract Number getMetric(TrafficMonitoringTallyCountFields f);

	/**
	 * Takes a metric value; any rounding to a whole number happens here, per field.
	 */
	abstract void setMetric(TrafficMonitoringTallyCountFields f, double metricValue);

	/** true when the value is a speed, converted with the speed unit */
	boolean isSpeed() { return false; }

	@Override public String getId() { return name(); }

	@Override public String getDescription() { return description; }

	@Override public GCFieldType getFieldType() { return fieldType; }

	@Override public boolean isAdditive() { return additive; }

	@Override public double getMinValue() { return minValue; }

	@Override
	public Number get(VehicleTallyRec rec, UnitsUsed units) {
		Number v = getMetric(rec.trafficmonitoring);
		// Converts only a set speed value with known units, e.g. a stored 100 kph becomes the
		// native value of the given speed unit; other fields return the metric value as is.
		if (v != null && isSpeed() && units != null) {
			return units.getSpeed().toNative(v.doubleValue());
		}
		return v;
	}

	/** integers as whole numbers, other values to at most 3 decimals; null when unset */
	@Override
	public String format(VehicleTallyRec rec, UnitsUsed units) {
		Number v = get(rec, units);
		if (v == null) return null;
		// Integer fields round, so a value of 12.6 formats as "13".
		if (fieldType.isInteger()) return Long.toString(Math.round(v.doubleValue()));
		return RawFmtUtils.df3.format(v.doubleValue());
	}

	@Override
	public void set(double value, UnitsUsed units, VehicleTallyRec rec) {
		// Converts first, so the stored value is always metric whatever unit the file used.
		if (isSpeed() && units != null) {
			value = units.getSpeed().toMetric(value);
		}
		setMetric(rec.trafficmonitoring, value);
	}

	/** true when unset or not below getMinValue */
	@Override
	public boolean isWithinBounds(VehicleTallyRec rec) {
		// Compares the stored metric value, so a speed read in another unit is checked after
		// conversion.
		Number v = getMetric(rec.trafficmonitoring);
		return v == null || v.doubleValue() >= minValue;
	}

	/** adds a metric value to the current one (an unset value counts as 0) */
	public void add(double metricValue, VehicleTallyRec rec) {
		// Reads and writes metric values without unit conversion and does not consult isAdditive;
		// e.g. motorized at 4 plus 2 stores 6.
		Number v = getMetric(rec.trafficmonitoring);
		setMetric(rec.trafficmonitoring, (v == null ? 0 : v.doubleValue()) + metricValue);
	}

	public void inc(VehicleTallyRec rec) {
		// Counts one more, e.g. peds goes from 7 to 8.
		add(1, rec);
	}
}
