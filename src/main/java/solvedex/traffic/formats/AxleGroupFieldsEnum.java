/*
 * Describes each axle-group field that can be read or written as text. Each constant formats its
 * value from an AxleGroupRec in the caller's units, parses text back into metric storage, and
 * exposes the stored metric number. get converts metric values to native units through UnitsUsed,
 * and set converts native values to metric. Only gmass and gtypeid change the record on set; the
 * other fields are derived from the group's axles and ignore input.
 */
package solvedex.traffic.formats;

public enum AxleGroupFieldsEnum implements IdDesc {

	unknown("Unknown group field", null, GCFieldType.STRING) {
		// Placeholder field: it formats as null, ignores input and reports zero.
		public String get(AxleGroupRec result, UnitsUsed units) throws Exception { return null; }
		public void set(String field, UnitsUsed units, AxleGroupRec result) throws Exception { /* do nothing */ }
		public Number getMetricValue(AxleGroupRec target) { return 0; }
	},

	gnaxles("Number of axles in the group", null, GCFieldType.INT) {
		public String get(AxleGroupRec result, UnitsUsed units) throws Exception { return  Integer.toString(result.naxles()); }
		public void set(String field, UnitsUsed units, AxleGroupRec result) throws Exception { /* do nothing */ }
		public Number getMetricValue(AxleGroupRec target) {return target.naxles(); }
	},

	gspace("Group spacing", "FU length", GCFieldType.DOUBLE) {
		public String get(AxleGroupRec result, UnitsUsed units) throws Exception {
			
			// Zero spacing, as for a group with no axles, prints as a bare 0 rather than a
			// converted, formatted number.
			final double gspaceMeters = result.gspaceMeters();
			if (gspaceMeters == 0)
				return "0";
			else
				return RawFmtUtils.df3.format(units.getLengthShort().toNative(gspaceMeters));
		}
		public void set(String field, UnitsUsed units, AxleGroupRec result) throws Exception { /* do nothing */ }
		public Number getMetricValue(AxleGroupRec target) { return target.gspaceMeters(); }
	},

	gmass("Group mass", "FU mass", GCFieldType.DOUBLE) {
		public String get(AxleGroupRec target, UnitsUsed units) throws Exception {
			return RawFmtUtils.format1CheckInt(units.mass.toNative(target.massKg()));
		}
		// Parses native units, converts to kilograms and spreads the total evenly over the group's
		// axles; when the group has no axles nothing is stored.
		public void set(String field, UnitsUsed units, AxleGroupRec result) throws Exception {
			final double metricValue = units.mass.toMetric(Double.parseDouble(field));
    		result.setMassKg( metricValue );			
		}
		public Number getMetricValue(AxleGroupRec target) { return RawFmtUtils.checkInt(target.massKg()); }
	},

	gtypeid("Group type ID", null, GCFieldType.DOUBLE) {
		public String get(AxleGroupRec target, UnitsUsed units) throws Exception {
			return Integer.toString(target.groupTypeID());
		}
		public void set(String field, UnitsUsed units, AxleGroupRec result) throws Exception {
			// Text is parsed as a double and truncated, so "221.0" gives 221, which maps to
			// TANDEM_DUAL; small values that match no ID pick a type by position, so 3 gives
			// SINGLE_DUAL.
			result.setAxleGroupType((int)Double.parseDouble(field) );
		}
		public Number getMetricValue(AxleGroupRec target) { return target.groupTypeID(); }
	},

	;


	// Id = enum's name()
	private final String desc;
	public final String unitsDescription;
	@Override
	public String getId() { return name(); }
	@Override
	public String getDescription() { return desc; }


    private final GCFieldType fieldType;

	public GCFieldType getFieldType() { return fieldType; }

	AxleGroupFieldsEnum(final String d, final String units, final GCFieldType fieldType) {
		desc = d;
		unitsDescription = units;
		this.fieldType = fieldType;
	}


	public abstract String get(AxleGroupRec target, UnitsUsed units) throws Exception;
	public abstract void set(final String field, UnitsUsed units, final AxleGroupRec result) throws Exception;


	// return Number vs. String, of value, as stored in metric units
	public abstract Number getMetricValue(AxleGroupRec target);

}
