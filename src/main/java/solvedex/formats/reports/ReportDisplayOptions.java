/*
 * Provides typed views over a report's display attribute set: series and field include/exclude
 * filters, table/chart visibility, series and statistics metadata, field titles, and x-axis
 * options. Every accessor re-reads the attributes and builds a new object on each call, so nothing
 * is cached between calls. IncludeExcludeDelegate holds the shared include/exclude rule. Its
 * series and field subclasses apply that rule to the series or fields of a report.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportDisplayOptions {
		
	public final GCFPubTagAttributeSet attr;
	public ReportDisplayOptions(GCFPubTagAttributeSet _attr) {
		// A null argument is replaced by an empty attribute set, so the accessors never test attr
		// for null.
		attr = _attr != null ? _attr : new GCFPubTagAttributeSet();
	}
	
	public final IncludeExcludeSeriesDelegate seriesFilter() {
		return new IncludeExcludeSeriesDelegate(this);
	}
	public final DataDimensionInfoSet series_info() {
		// No stats attribute is passed for series; break-on-null flags and colors are then layered
		// on from their own name=value lists.
		DataDimensionInfoSet result = new DataDimensionInfoSet(attr, null, AttributeEnum.series_titles, AttributeEnum.series_formats);
		
		{String v = attr.getAttribute(AttributeEnum.series_breaknulls);
		List<String[]> bon = GCFPubTagAttributeSet.FieldParsing.splitList(v);
			// Each pair is applied on its own: a pair without a value throws, and the catch skips
			// just that pair. parseBoolean treats anything other than "true", in any case, as
			// false.
			for (String[] nv : bon) {try { result.setBreakOnNulls(nv[0], Boolean.parseBoolean(nv[1]));} catch (Exception ex) {}}}
		
		{String c = attr.getAttribute(AttributeEnum.series_colors);
		List<String[]> cl = GCFPubTagAttributeSet.FieldParsing.splitList(c);
			for (String[] nv : cl) {try { result.setColor(nv[0], nv[1]);} catch (Exception ex) {}}}
		
		return result;
	}
	public final IncludeExcludeFieldsDelegate fieldsFilter() {
		return new IncludeExcludeFieldsDelegate(this);
	}
	
	
	
	/**
	 * The map is rebuilt from the attribute on every call, so getTextFieldTitle parses it once for
	 * each lookup.
	 */
	public Map<String,String> getTextFieldTitles() {
		String field_titles = attr.getAttribute(AttributeEnum.field_titles);
		return split(field_titles);
	}
	public final XAxisOptions XAxis() {
		return new XAxisOptions(this);
	}
	/**
	 * Each name=value entry has its name trimmed, while its value is kept as written. Entries with
	 * no '=' or an empty name are dropped, and a later duplicate name overwrites an earlier one.
	 * Example: "speed=Speed (km/h)" maps speed to "Speed (km/h)".
	 */
	private Map<String,String> split(String csv) {
		Map<String,String> result = new HashMap<String,String>();
		if (csv == null) return result;
		String[] name_values = RawFmtUtils.split(csv, ',');
		for (String name_value : name_values) {
			int pos = name_value.indexOf('=');
			if (pos > 0) {
				String name = name_value.substring(0, pos).trim();
				String value = name_value.substring(pos+1);
				result.put(name, value);
			}
		}
		return result;
	}

	public String getTextFieldTitle(String key, boolean defaultToKey) {
		String result = getTextFieldTitles().get(key);
		if (result != null) return result;
		if (defaultToKey) return key;
		return null;
	}

	
	public final DataDimensionInfoSet field_stats_info() {
		DataDimensionInfoSet result = new DataDimensionInfoSet(attr,
				AttributeEnum.field_stats,
				AttributeEnum.field_stats_titles,
				AttributeEnum.field_stats_formats);
		return result;
	}
	public final DataDimensionInfoSet series_stats_info() {
		DataDimensionInfoSet result = new DataDimensionInfoSet(attr,
				AttributeEnum.series_stats,
				AttributeEnum.series_stats_titles,
				AttributeEnum.series_stats_formats);
		return result;
	}
	
	
	
	
	
	
	
	
	
	
	
	public static class VisibleHiddenDelegate {
		private final Set<String> hidden = new HashSet<String>();
		
		protected void hide(String key) {hidden.add(key);}
		
		/**
		 * Ids are trimmed before being stored, so "a, b" hides "a" and "b".
		 */
		protected void hide(String[] ids) { 
			for (String id : ids) {
				hide(id.trim());
			}
		}
		public boolean isVisible(String key) {
			return ! isHidden(key);
		}		
		public boolean isHidden(String key) {
			return this.hidden.contains(key);
		}

	}
	
	public static abstract class IncludeExcludeDelegate {
		private final HashSet<String> includedset = new HashSet<String>();
		/**
		 * The list keeps the include order for getFields, while the set rejects duplicates.
		 */
		protected final ArrayList<String> includedarray = new ArrayList<String>();
		private final Set<String> excluded = new HashSet<String>();
		
		public final VisibleHiddenDelegate tables = new VisibleHiddenDelegate();
		public final VisibleHiddenDelegate charts = new VisibleHiddenDelegate();
		
		public IncludeExcludeDelegate(ReportDisplayOptions parent, AttributeEnum _inc, AttributeEnum _exc) {
			String inc = parent.attr.getAttribute(_inc);
			String exc = parent.attr.getAttribute(_exc);
			
			if (inc != null) {
				String[] ids = RawFmtUtils.split(inc, ',');
				for (String id : ids) {
					include(id.trim());
				}
			}
			if (exc != null) {
				String[] ids = RawFmtUtils.split(exc, ',');
				for (String id : ids) {
					exclude(id.trim());
				}
			}
		}
		private void include(String key) { 
			if (this.includedset.contains(key)) return;
			this.includedset.add(key);
			this.includedarray.add(key);
		}
		private void exclude(String key) { excluded.add(key); }
		
		/**
		 * Exclusion takes priority over inclusion, and a non-empty include list admits only its
		 * members. Example: include "a,b" with exclude "b" gives a true, b false, c false; exclude
		 * "b" alone gives c true. A null id is always included.
		 */
		protected boolean shouldInclude(String id) {
			if (id == null) return true;
			if ((this.includedarray.size() + this.excluded.size()) == 0) return true;
			if (this.excluded.contains(id)) return false;
			if (this.includedset.contains(id)) return true;
			if (this.includedarray.size() == 0) return true;
			return false;
		}
	}
	public static class IncludeExcludeSeriesDelegate extends IncludeExcludeDelegate {
		public IncludeExcludeSeriesDelegate(ReportDisplayOptions parent) {
			super(parent, AttributeEnum.includeseries, AttributeEnum.excludeseries);
			{String hideT = parent.attr.getAttribute(AttributeEnum.hideseriesintable);
			if (hideT != null) { tables.hide(RawFmtUtils.split(hideT, ',')); }}

			{String hideC = parent.attr.getAttribute(AttributeEnum.hideseriesinchart);
			if (hideC != null) { charts.hide(RawFmtUtils.split(hideC, ',')); }}
		}

		//Series used by Report Classes to calculate data fields 
		public List<NumericDataSeries> getSeriesForComputation(NumericReportData data) {
			ArrayList<NumericDataSeries> result = new ArrayList<NumericDataSeries>();
			for (int s = 0; s < data.numberOfSeries(); s++) {
				NumericDataSeries series = data.getSeries(s);
				result.add(series);
			}
			return result;
		}
		//Series used by ReportDataPrinters Classes to output data
		public List<NumericDataSeries> getSeriesForDisplayInTables(NumericReportData data) {
			ArrayList<NumericDataSeries> result = new ArrayList<NumericDataSeries>();
			for (int s = 0; s < data.numberOfSeries(); s++) {
				NumericDataSeries series = data.getSeries(s);
				if (! shouldInclude(series.getKey())) continue;
				if (! series.usage.useInTable) continue;				
				if (! tables.isVisible(series.getKey())) continue;
				result.add(series);
			}
			return result;
		}
		public List<NumericDataSeries> getSeriesForDisplayInCharts(NumericReportData data) {
			ArrayList<NumericDataSeries> result = new ArrayList<NumericDataSeries>();
			for (int s = 0; s < data.numberOfSeries(); s++) {
				NumericDataSeries series = data.getSeries(s);
				if (! shouldInclude(series.getKey())) continue;
				if (! series.usage.useInChart) continue;
				if (! charts.isVisible(series.getKey())) continue;
				result.add(series);
			}
			return result;
		}
		
		
		public Iterable<TextDataSeries> getSeries(TextReportData data) {
			ArrayList<TextDataSeries> result = new ArrayList<TextDataSeries>();
			for (int s = 0; s < data.numberOfSeries(); s++) {
				TextDataSeries series = data.getSeries(s);
				if (! shouldInclude(series.getKey())) continue;
				result.add(series);
			}
			return result;
		}
	}
	public static class IncludeExcludeFieldsDelegate extends IncludeExcludeDelegate {		
		public IncludeExcludeFieldsDelegate(ReportDisplayOptions parent) {
			super(parent, AttributeEnum.includefields, AttributeEnum.excludefields);
		}
		/**
		 * An explicit include list is returned as given, in its order. In that case, exclusions
		 * are not applied and fields absent from the data are not checked.
		 */
		public List<String> getFields(TextReportData data) {
			ArrayList<String> result = new ArrayList<String>();
			if (this.includedarray.size() > 0) {
				//Special case: if there is an explicit listed, do not use "ALL"
				//otherwise the user would have to list "ALL" in order to add just 1 field				
				result.addAll(this.includedarray);
			} else {
				for (TextReportData.AttributeKey key : data.X.all()) {
					if (shouldInclude(key.toString())) {
						result.add(key.toString());
					}
				}
			}
			return result;
		}
	}
	
	public static class XAxisOptions {
		private final ReportDisplayOptions parent;
		private XAxisOptions(ReportDisplayOptions p) {
			this.parent = p;
		}
		/**
		 * When the format attribute is missing or cannot be parsed, labels fall back to a decimal
		 * format with three places.
		 */
		public CountValueFormat labels() {
			String xaxis_format = parent.attr.getAttribute(AttributeEnum.xaxis_format);
			try {
				if (xaxis_format != null) {
					return CountValueFormatFactory.create(xaxis_format);
				}
			} catch (Exception ex) {}
			return new CountValueFormatFactory.DecimalValueFormat("0.000");
		}
		public boolean direction(boolean defaultValue) {
			return parent.attr.getAttribute(AttributeEnum.xaxis_direction, defaultValue);
		}
		public boolean addStationID() {
			return addStationID(false);
		}
		
		public boolean addStationID(boolean defaultValue) {
			return parent.attr.getAttribute(AttributeEnum.xaxis_addstationid, defaultValue);
		}
		
		public boolean separateDateAndTime(boolean defaultValue) {
			return parent.attr.getAttribute(AttributeEnum.xaxis_separatedatetime, defaultValue);
		}
		
		public String title() {
			return parent.attr.getAttribute(AttributeEnum.xaxis_title);
		}
		
		/**
		 * True only when the attribute is enabled and the axis holds time data.
		 */
		public boolean separateDateAndTime(XAxisData x) {
			return separateDateAndTime(false)
					&&
					x instanceof AxisTimeData
					;
		}
	}
}
