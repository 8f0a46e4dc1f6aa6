/*
 * Holds a catalogue of report fragments, each a fragment ID plus display attributes, and picks one
 * for a traffic data file. The choice comes either from the request URI's type and time period or
 * from the header's tally duration and channel layout. Both return null when nothing fits, so the
 * caller can fall back. A chosen fragment later prints decoded report data as an HTML table, with
 * display options built from a copy of its attributes; the directional intersection fragment also
 * appends a TMDGridPlugin grid. Each instance builds its own fragments, so attribute sets are not
 * shared between instances.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.formats.reports.NumericDataStatisticEnum;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportDataHTMLTableEncoder;
import solvedex.formats.reports.NumericReportTextDataPrinter;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.compiler.TagOptionsHelper;
import solvedex.formats.reports.plugin.GCFBookPluginContext;
import solvedex.formats.reports.plugin.GCFBookPluginFormat;
import solvedex.formats.reports.plugin.standard.TMDGridPlugin;
import solvedex.gcfuri.protocol.GCFCountsBaseUri;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

import java.io.PrintWriter;
import java.util.HashSet;

/**
 * The report fragments available, chosen either from the request URI or from the data header.
 *
 */
public class GCFReportFragments
{
	/**
	 * fragmentID and set of attributes, for the convenience of making the report.
	 *
	 */
	public static class FragmentAndOptions
	{
		/**
		 * Passed to the report compiler and used by the helper as the output subdirectory name.
		 * Several instances may share one ID with different attributes.
		 */
		public final String fragmentID;
		
		private FragmentAndOptions(final String fID)
		{	fragmentID = fID;
		}
		
		/**
		 * Defaults are set once by the outer constructor; encode reads them only through
		 * createAttributes.
		 */
		protected final GCFPubTagAttributeSet attr = new GCFPubTagAttributeSet();
		
		/**
		 * Returns a new set filled from attr, so changes to the returned set leave this fragment's
		 * defaults as they were.
		 */
		public GCFPubTagAttributeSet createAttributes()
		{	final GCFPubTagAttributeSet result = new GCFPubTagAttributeSet();
			result.addAll(attr);
			return result;
		}
		
		/**
		 * Bundles the decoded data with the file name and the raw data. It then prints them as an
		 * HTML table, using display options built from the fragment's attributes and the data.
		 */
		public void encode(final RawTrafficData originalRawData, final RawTrafficDataFilename fn, final NumericReportData inputData, final PrintWriter out) throws Exception
		{
			final NumericReportTextDataPrinter encoder = new NumericReportDataHTMLTableEncoder();
			final GCFPubTagAttributeSet attr = createAttributes();
			final ReportDisplayOptions reportOptions = TagOptionsHelper.setFromAttributes(attr, inputData);

			encoder.encode(new NumericReportDataAndHeader(inputData, fn, originalRawData), reportOptions, out);
		}
	}
	
	/**
	 * Only recording headers yield a fragment. A yearly tally gives aadt_time. A duration declared
	 * at or before hr in TallyDurationEnum gives channel_motorized_time when there are several
	 * channels but one to-direction, else speed_count_hod. For example, an hourly tally with 2
	 * channels and 1 to-direction gives channel_motorized_time; anything else returns null. This
	 * instance's own fields are returned, not those of the fragments argument.
	 */
	public FragmentAndOptions computeBestFragmentFromHeader(final RawTrafficDataHeader header, final GCFReportFragments fragments)
	{
		if (header.T.isRecording())
		{	if (header.T.TD == TallyDurationEnum.year)
				return aadt_time;
			if (header.T.TD.ordinal() <= TallyDurationEnum.hr.ordinal())
			{	if (header.S.getNumberOfChannels() > 1 && header.S.getNumberOfToDirections() == 1)
					return channel_motorized_time;
				return speed_count_hod;
			}
		}
		return null;
	}
	
	/**
	 * Choose a report based on the time period
	 */
	public FragmentAndOptions computeBestFragmentFromURI(final GCFCountsBaseUri uri, final RawTrafficDataHeader header, final GCFReportFragments fragments)
	{
		// No URI means no recommendation; the caller then tries the header or the default list.
		if (uri == null)
			return null;
		if (uri instanceof GCFCountsSelectedPeriodUri)
		{	final GCFCountsSelectedPeriodUri curi = (GCFCountsSelectedPeriodUri)uri;
			switch (curi.getTimePeriod())
			{
				// For example, annual with 2 channels gives dirto_aadt_time, which adds field
				// sums; with 1 channel it gives aadt_time.
				case annual:
					if (header.S.getNumberOfChannels() > 1)
						return fragments.dirto_aadt_time;
					return fragments.aadt_time;
				case year:
					return fragments.aadt_time;
				// Motorized is checked before peds, so a header tallying both gets
				// hod_motorized_date.
				case month:
					if (header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized))
						return fragments.hod_motorized_date;
					if (header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.peds))
						return fragments.hod_peds_date;
					return fragments.dirto_motorized_time_2;
				case day:
					return fragments.dirto_motorized_time_2;
				// Other periods leave the switch and are then tested against the survey and recent
				// URI types below.
				default:
					break;
			}
		}
		// Intersections get the grid-backed directional fragment. Other sites get
		// dirto_motorized_time_2 when multi-channel and dirto_motorized_time_1 when
		// single-channel.
		if (uri instanceof GCFCountsSurveyUri)
		{
			if (Intersection.isIntersection(header.S))
				return fragments.dir_motorized_time;
			if (header.S.getNumberOfChannels() > 1)
				return fragments.dirto_motorized_time_2;
			return fragments.dirto_motorized_time_1;
		}
		if (uri instanceof GCFCountsRecentUri)
		{	if (header.S.getNumberOfChannels() > 1)
				return fragments.dirto_motorized_time_2;
			return fragments.dirto_motorized_time_1;
		}
		return null;
	}
		
	/**
	 * An inner class, so it is created through a GCFReportFragments instance, as the constructor
	 * does for dir_motorized_time. It sums each series by default.
	 */
	public class TMDFragmentAndOptions extends FragmentAndOptions
	{
		public TMDFragmentAndOptions()
		{	super("dir_motorized_time");
			
			attr.setAttribute(AttributeEnum.series_stats, NumericDataStatisticEnum.sum.name());
		}

		@Override
		public void encode(final RawTrafficData originalRawData, final RawTrafficDataFilename fn, final NumericReportData inputData, final PrintWriter out) throws Exception
		{
			super.encode(originalRawData, fn, inputData, out);
			
			// The grid follows the table in the same HTML stream, so a line break separates them.
			out.println("<br />"); // We know we have html output
			
			final RawTrafficDataPlusFilename input = new RawTrafficDataPlusFilename(originalRawData);
			final TMDGridPlugin plugin = new TMDGridPlugin();
			// The plugin context is set for HTML with this fragment's attributes. The plugin then
			// fills the header lines, which are printed before the grid itself.
			final GCFBookPluginContext.PluginContextAdapter pluginContext = GCFBookPluginContext.createAdapter();
			pluginContext.set(GCFBookPluginFormat.html, 0, attr);
			// A HashSet keeps each header line once, printed in no fixed order.
			final HashSet<String> headers = new HashSet<String>();
			plugin.setHeaders(GCFBookPluginFormat.html, headers, attr);
			for (String s : headers)
				out.println(s);
			plugin.single(input, out, pluginContext.getContext());
		}
	}
	
	/**
	 * Fragments created inline carry no attributes; the others are configured in the constructor.
	 */
	public final FragmentAndOptions dirto_motorized_time = new FragmentAndOptions("dirto_motorized_time");
	public final FragmentAndOptions speed_count_hod = new FragmentAndOptions("speed_count_hod");
	public final FragmentAndOptions dirto_aadt_time;
	public final FragmentAndOptions aadt_time;
	public final FragmentAndOptions hod_motorized_date;
	public final FragmentAndOptions hod_peds_date;
	public final FragmentAndOptions motorized_time = new FragmentAndOptions("motorized_time");
	public final FragmentAndOptions peds_time = new FragmentAndOptions("peds_time");

	public final FragmentAndOptions channel_motorized_time;
	public final FragmentAndOptions dir_motorized_time;

	public final FragmentAndOptions dirto_motorized_time_1;
	public final FragmentAndOptions dirto_motorized_time_2;

	public final FragmentAndOptions vclass_count_time;

	public final FragmentAndOptions aadtpctchange_time = new FragmentAndOptions("aadtpctchange_time");
	
	public final FragmentAndOptions dow_aadtdf_month = new FragmentAndOptions("dow_aadtdf_month");
	
	public GCFReportFragments()
	{
		dirto_aadt_time = new FragmentAndOptions("dirto_aadt_time");
		dirto_aadt_time.attr.setAttribute(AttributeEnum.field_stats, NumericDataStatisticEnum.sum.name());

		aadt_time = new FragmentAndOptions("aadt_time");
		
		// The hour-of-day fragments set the orientation flag, per-series average and percentage,
		// and per-field sums; the peds variant repeats the same settings.
		hod_motorized_date = new FragmentAndOptions("hod_motorized_date");
		hod_motorized_date.attr.setAttribute(AttributeEnum.orientation, true);
		hod_motorized_date.attr.setAttribute(AttributeEnum.series_stats, NumericDataStatisticEnum.average.name()+","+NumericDataStatisticEnum.pct.name());
		hod_motorized_date.attr.setAttribute(AttributeEnum.field_stats, NumericDataStatisticEnum.sum.name());
		
		hod_peds_date = new FragmentAndOptions("hod_peds_date");
		hod_peds_date.attr.setAttribute(AttributeEnum.orientation, true);
		hod_peds_date.attr.setAttribute(AttributeEnum.series_stats, NumericDataStatisticEnum.average.name()+","+NumericDataStatisticEnum.pct.name());
		hod_peds_date.attr.setAttribute(AttributeEnum.field_stats, NumericDataStatisticEnum.sum.name());
		
		// The two variants share the compiler ID "dirto_motorized_time" and differ only in
		// statistics. The first sums each series; the second also sums fields and adds series
		// percentages.
		dirto_motorized_time_1 = new FragmentAndOptions("dirto_motorized_time");
		dirto_motorized_time_1.attr.setAttribute(AttributeEnum.series_stats, NumericDataStatisticEnum.sum.name());
		
		dirto_motorized_time_2 = new FragmentAndOptions("dirto_motorized_time");
		dirto_motorized_time_2.attr.setAttribute(AttributeEnum.field_stats, NumericDataStatisticEnum.sum.name());
		dirto_motorized_time_2.attr.setAttribute(AttributeEnum.series_stats, NumericDataStatisticEnum.sum.name()+","+NumericDataStatisticEnum.pct.name());
		
		vclass_count_time = new FragmentAndOptions("vclass_count_time");
		vclass_count_time.attr.setAttribute(AttributeEnum.series_stats, NumericDataStatisticEnum.sum.name()+","+NumericDataStatisticEnum.pct.name());

		channel_motorized_time = new FragmentAndOptions("channel_motorized_time");
		
		// The only fragment built from the subclass, so it is the only one whose output adds the
		// grid.
		dir_motorized_time = new TMDFragmentAndOptions();
	}
}
