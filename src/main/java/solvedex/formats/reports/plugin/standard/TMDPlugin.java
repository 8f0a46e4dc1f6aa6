/*
 * Renders a turning movement diagram into an HTML report for one intersection count file. For HTML
 * output, setHeaders must run first. It loads tag attributes into the shared options object and
 * adds script and stylesheet tags to the page header set. singleHTML then reads those same options
 * and writes an optional control bar, a canvas and an inline script. That script builds the
 * renderer, embeds the count file as JSON and links it to the renderer through a bridge before
 * drawing. describe declares single-file output only, and multi always returns false.
 */
package solvedex.formats.reports.plugin.standard;

import solvedex.formats.io.RawTrafficDataFileJSONEncoder;
import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.plugin.GCFBookPlugin;
import solvedex.formats.reports.plugin.GCFBookPluginContext;
import solvedex.formats.reports.plugin.GCFBookPluginFormat;
import solvedex.formats.reports.plugin.GCFBookPluginInfo;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;

public class TMDPlugin extends GCFBookPlugin {

	/**
	 * Values start from the field initializers and are overwritten by setFrom. setFrom does not
	 * read addControls or showScheme, so those two keep their initial values.
	 */
	public class TMDPluginOptions extends GCFBookPluginOptions {

		// CssID
		public String cssfile = "https://reports.example/api/res/tmd.css";

		// Render options
		public int width = 800;
		public int height = 800;
		/**
		 * Written into the generated script as a JavaScript boolean literal by plain string
		 * concatenation.
		 */
		public boolean driveRightOrLeft = true;
		public int scale = 280;

		// Canvas IDs
		public final String TMDCanvas = "TMDCanvas";

		public boolean addControls = true;
		public boolean showScheme = true;

		/**
		 * Each getAttribute call is passed the current value as its second argument, so calling
		 * setFrom again starts from the previous values.
		 */
		@Override
		public void setFrom(GCFPubTagAttributeSet attr) {
			width = attr.getAttribute(AttributeEnum.width, width);
			height = attr.getAttribute(AttributeEnum.height, height);
			scale = attr.getAttribute(AttributeEnum.scale, scale);
			driveRightOrLeft = attr.getAttribute(AttributeEnum.drive,
					driveRightOrLeft);
			cssfile = attr.getAttribute(AttributeEnum.cssfile, cssfile);
		}
	}

	/**
	 * A single options instance per plugin object, shared by setHeaders and singleHTML. Values set
	 * by one setHeaders call stay in effect for later pages this object renders.
	 */
	public final TMDPluginOptions options = new TMDPluginOptions();

	@Override
	public void describe(GCFBookPluginInfo result) {
		result.title = "Turning Movement Diagram";
		result.supportedFormats.add(GCFBookPluginFormat.html);
		result.creator = "Example Traffic Co";
		result.isMulti = false;
		result.isSingle = true;
		result.version = "1.01";
	}

	@Override
	public void setHeaders(GCFBookPluginFormat format, Set<String> result,
			GCFPubTagAttributeSet attr) {
		// Non-HTML formats get no headers and leave the options unchanged.
		if (format != GCFBookPluginFormat.html)
			return;
		options.setFrom(attr);

		result.add("<script type=\"text/javascript\" src=\"https://reports.example/api/1.0/gc_tmd.js\"></script>");
		result.add("<script type=\"text/javascript\" src=\"https://reports.example/api/1.0/gc_rawcountmath.js\"></script>");

		result.add("<script type=\"text/javascript\" src=\"https://reports.example/api/res/tmd.js\"></script>");
		// The length check drops null and very short values, such as an empty attribute, so no
		// stylesheet link is written. The value is escaped because it comes from tag attributes.
		if (options.cssfile != null && options.cssfile.length() > 3)
			result.add("<link rel=\"stylesheet\" type=\"text/css\" href=\""
					+ escapeHtmlAttribute(options.cssfile) + "\" />");
	}

	@Override
	public boolean multi(List<File> inputGCFiles, File output,
			GCFBookPluginContext context) throws Exception {
		return false;
	}

	/**
	 * Value and label are inserted unescaped. The callers here pass only fixed text and integers.
	 */
	private String toOption(String value, String label) {
		return "<option value=\"" + value + "\">" + label + "</option>";
	}

	private String getMainTitle(RawTrafficDataHeader header) {
		return header.S.SL.getStationLabel(StationLabelElementField.description);
	}

	private String getSubtitle(RawTrafficDataHeader header) {
		return header.S.SL.getStationLabel(StationLabelElementField.regionname);
	}

	// Escapes text for use inside a double-quoted JavaScript string in a script block
	private static String escapeJS(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("</", "<\\/");
	}

	// Escapes text for use inside a double-quoted HTML attribute value
	private static String escapeHtmlAttribute(String value) {
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("'", "&#39;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	/**
	 * With both times the result is "start to end". With only one time it is that single date, and
	 * with neither it is an empty string.
	 */
	private String getTimeInfo(RawTrafficDataHeader header) {
		SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat("MMM dd, yyyy");
		StringBuilder result = new StringBuilder();
		if (header.S.SR.hasStartTime())
			result.append(sdf.format(header.S.SR.getStartTime()));
		if (header.S.SR.hasEndTime()) {
			if (result.length() > 0)
				result.append(" to ");
			result.append(sdf.format(header.S.SR.getEndTime()));
		}
		return result.toString();
	}

	@Override
	public boolean singleHTML(RawTrafficDataFilename fileName,
			RawTrafficData data, PrintWriter out, GCFBookPluginContext context)
			throws Exception {
		// Returns false before writing anything when the station is not an intersection.
		if (!Intersection.isIntersection(data.header.S))
			return false;

		if (options.addControls) {
			out.println("<div id=\"divTMDControls\">");

			// Tally class selection
			out.println("Display <select id=\"selectTMDDataType\" onchange=\"tmd.SetDataType(this.value);\">");
			// The motorized option appears only when TF contains it. One option per class follows,
			// from 0 up to and including TC's maximum bin, so a maximum bin of 3 yields tc_0
			// through tc_3.
			if (data.header.T.TF
					.contains(TrafficMonitoringTallyFieldNamespace.motorized))
				out.println(toOption("tf_motorized", "Motorized vehicles"));
			out.println("<optgroup label=\"Tally Classes\">");
			for (int tc = 0; tc <= data.header.T.TC.getMaximumBin(); tc++)
				out.println(toOption("tc_" + tc, "Class " + tc));
			out.println("</optgroup>");
			out.println("</select>");
			if (options.showScheme)
				out.println(" <a id=\"hrefshowscheme\" target=\"_blank\" href=\"//reports.example/visual/cls.jsp?id=\">Open Scheme</a>");
			out.println("<br />");

			// navigation
			out.println("<button id=\"bnTMDPrevious\" title=\"Previous period\" onclick=\"tmd.DrawPreviousTally();\">&#8678;</button>");
			out.println("<button id=\"bnTMDNext\" title=\"Next period\" onclick=\"tmd.DrawNextTally();\">&#x21E8;</button>");
			out.println("<span id=\"lbTMDCurrentTime\"> </span>");
			out.println("<button id=\"bnTMDTotal\" onclick=\"tmd.DrawTotal();\">Total</button>");
			out.println("<button id=\"bnTMDPeakHour\" onclick=\"tmd.DrawPeakHour();\">Peak Hour</button>");
			out.println("</div>");
		}
		out.println("<canvas class=\"cvsTMD\" id=\"" + options.TMDCanvas
				+ "\" width=\"" + options.width + "\" height=\""
				+ options.height + "\">");
		out.println("Your browser does not support the HTML5 canvas tag.");
		out.println("</canvas>");
		out.println("<script type=\"text/javascript\">");
		// The variable name tmd must match the onclick handlers written in the control bar above.
		out.println("  var tmd = new TMDWrapper();");
		out.println("  var intR = new IntRenderer(document.getElementById(\""
				+ options.TMDCanvas + "\"));");
		out.println("  intR.title.mainTitle = \""
				+ escapeJS(getMainTitle(data.header)) + "\";");
		out.println("  intR.title.subTitle = \""
				+ escapeJS(getSubtitle(data.header)) + "\";");
		out.println("  intR.title.timeInfo = \"" + getTimeInfo(data.header)
				+ "\";");
		out.println("  intR.title.authorInfo = \"Created using Example Reports - visit reports.example\";");
		out.println("  intR.transform.scale = " + options.scale + ";");
		out.println("  intR.coordinates.driveRightOrLeft = "
				+ options.driveRightOrLeft + ";");

		// The encoder writes through a separate PrintWriter wrapped around out. Its output becomes
		// the initializer of gcDataFile, and out is flushed before the closing semicolon is
		// printed.
		out.print("  var gcDataFile = ");
		RawTrafficDataFileJSONEncoder.writeData(new PrintWriter(out), fileName,
				data, false);
		out.flush();
		out.println(";");

		out.println("  var bridge = new SOLVEDEXDataFileBridge(intR, gcDataFile);");
		out.println("  bridge.setupIntersection();");
		out.println("</script>");

		// This call sits in its own script block after the bridge setup, so drawing starts only
		// once setupIntersection has run.
		out.println("<script type=\"text/javascript\">");
		out.println("  tmd.DrawNextTally();");
		out.println("</script>");
		out.flush();
		// True reports that this plugin wrote output for the file.
		return true;
	}
}
