package solvedex.formats.reports.compiler;

public enum AttributeEnum {
	key, format, 
	
	/* pub */
	reportid, reportids, 
	
	orientation,

	/* inline file stuff */
	cssfile, cssclass,
	
	id,
	
	pluginid,
	
	/* used by multi */
	template,
	chart_options,
	
	chart_type,

	filefilterid,
	
	rule,
	height,
	width, 
	scale,
	onclick,

	/* recognized attributes of multi tag when using a file definition */
	drive,
	
	/* used by fragment */
	multi, 
	pre, 
	post,
	
	/* "default" is a Java keyword, so the constant carries a trailing underscore */
	default_ {
		@Override
		public String toString() {
			return "default";
		}
	}, 
	
	/* recognized attributes of report */
	table_orderby, table_orderbydir,
	
	/* recognized attributes of report and combine */
	title, valueformat, 
	
	/* recognized attributes of report x axis */
	xaxis_direction, xaxis_title, xaxis_minimum, xaxis_maximum, xaxis_intervalid, xaxis_intervalgroups, xaxis_format,
	xaxis_addstationid, xaxis_separatedatetime,
	/* recognized attributes of report y axis */
	yaxis_title, yaxis_minimum, yaxis_maximum,
	
	
	/* multiple types of series and fields */
	includeseries, excludeseries, hideseriesintable, hideseriesinchart,
	includefields, excludefields, 
	field_titles, field_stats, field_stats_formats, field_stats_titles,
	series_titles, series_formats, series_breaknulls, series_colors, 
	series_stats, series_stats_formats, series_stats_titles;
	
	public static AttributeEnum fromName(String name) {
		if (name == null) return null;
		try {
			// A name matching no constant throws from valueOf; the literal "default" is then
			// mapped to default_.
			return AttributeEnum.valueOf(name);
		} catch (Exception ex) {
			if (name.equals(default_.toString())) {
				return default_;
			}
			return null;
		}
	}
}
