/*
 * Renders one GCFUriFile as an HTML page. write() is the single public entry: it records the
 * result in the shared file field, opens a PrintWriter on the result's html target and prints a
 * fixed page skeleton. Subclasses add their own CSS, JavaScript and body through the printCSS,
 * printJS and doWriteBody hooks. The context given at construction supplies the link mode, which
 * adds head and end-of-body markup, and absorbs any exception a hook throws by printing it into
 * the page. The headline helpers read the file field, so they only work when called from
 * doWriteBody during write().
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.traffic.formats.GeoType;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

// ResultWriter

/** Base class for all file writers
 * <p>
 * Contains common logic and common CSS and javascript.
 */
public abstract class ResultWriter {
	
	/**
	 * Used as the title element of every page that write() produces.
	 */
	public static final String PRODUCTNAME = "SOLVEDEX Discovery (BETA)";
	
	/**
	 * Assigned by write() before any hook runs and overwritten on each call, so it always refers
	 * to the page currently being rendered; the title block helpers pass it on.
	 */
	protected GCFUriFile file; // result

	/**
	 * Private; subclasses reach it through getContext(). write() relies on it for the link mode
	 * and for exception handling.
	 */
	private ResultWriterContext context;
	
	/**
	 * Shared by every title block helper this writer creates, so all links on a page are produced
	 * with the same context.
	 */
	protected final ClickableLink clickableLink; // helper to write standard links

	protected ResultWriter(ResultWriterContext context) {
		this.context = context;
		// Assigned here because the field is final; subclass constructors can use it once
		// super(context) returns.
		clickableLink = new ClickableLink(context);
	}
	
	/**
	 * Called by write() to print its own static CSS style information
	 * @param out
	 */
	private void printFixedCSS(PrintWriter out) {
		// Prints bare rules without the style tags, which write() supplies. write() calls this
		// before the subclass printCSS, so a later subclass rule with the same selector, such as
		// the .tb_body td rule in Writer_DomainInfo_List, overrides properties set here.
		out.println("  html, body {");
		out.println("    font-family: Verdana;");
		out.println("    font-size: 10px;");
		out.println("    margin: 0px;");
		out.println("    padding: 0px;");
		out.println("    height: 100%;");
		out.println("    width: 100%;");
		out.println("  }");	
		out.println("  .clk {");
		out.println("    font-weight: bold;");
		out.println("    cursor: pointer;");
		out.println("    color: navy;");
		out.println("    text-decoration: underline;");
		out.println("    border: thin #F3F3F3 solid;");
		out.println("  }");
		out.println("  .tb_body {");
		out.println("    border-collapse: collapse;");
		out.println("  }");
		out.println("  .tb_body td {");
		out.println("    padding: 3px;");
		out.println("    margin: 0px;");
		out.println("  }");
		out.println("  .tb_body th {");
		out.println("    padding: 3px;");
		out.println("    margin: 0px;");
		out.println("    border-right: thin silver solid;");
		out.println("  }");
		// tb_coverage is the weekly/daily calendar
		out.println("  .tb_coverage td {");
		out.println("    text-align: center;");
		out.println("    border-right: thin silver solid;");
		out.println("  }");
		out.println("  .tb_coverage a {"); // disabled links
		out.println("    text-decoration: none;");
		out.println("  }");
		// tb_coverage_annual is the monthly/yearly calendar
		out.println("  .tb_coverage_annual td {");
		out.println("    text-align: left;");
		out.println("  }");
		out.println("  .tr_coverage_year td {");
		out.println("    border-top: thin silver solid;");
		out.println("  }");
		out.println("  .tr_coverage_year th {");
		out.println("    border-top: thin silver solid;");
		out.println("    background: #E0E0E0;");
		out.println("  }");
		out.println("  .img_insetmap {");
		out.println("    border: thin silver solid;");
		out.println("  }");
		out.println("  .tr_shaded td {");
		out.println("    background: #E0E0E0;");
		out.println("  }");
		out.println("  .tr_shaded th {");
		out.println("    background: #E0E0E0;");
		out.println("  }");
		out.println("  .tb_links {");
		out.println("    width: 90px;");
		out.println("    border-collapse: collapse;");
		out.println("  }");
		out.println("  .tb_links caption {");
		out.println("    background: #D0D0D0;");
		out.println("    border: thin silver solid;");
		out.println("    font-weight: bold;");
		out.println("  }");
		out.println("  .tb_links td {");
		out.println("    border: thin silver solid;");
		out.println("    text-align: left;");
		out.println("    background: #F0F0F0;");
		out.println("    color: #707070;");
		out.println("    margin: 0px;");
		out.println("    padding: 1px 1px 1px 4px;");
		out.println("  }");					
		out.println("  .domain_breadcumbs {");
		out.println("    background-color: #E0E0E0;");
		out.println("    width: 100%;");
		out.println("    border-collapse: collapse;");
		out.println("  }");								
		out.println("  .bcregion {");
		out.println("    padding-left: 6px;");
		out.println("    text-align: left;");
		out.println("    font-weight: bold;");
		out.println("  }");
		out.println("  .bcsupplier {");
		out.println("    padding-right: 6px;");
		out.println("    text-align: right;");
		out.println("  }");
		out.println("  .domain_title {");
		out.println("    background-color: #F0F0F0;");
		out.println("    width: 100%;");
		out.println("    padding-left: 8px;");
		out.println("    font-size: 14px;");
		out.println("    font-weight: bold;");
		out.println("    text-align: center;");  // center title when domain
		out.println("    border-bottom: thin silver solid;");
		out.println("  }");
		out.println("  #td_domain_title {");
		out.println("    text-align: center;");  // center title when domain
		out.println("    width: 100%;");
		out.println("  }");
		out.println("  #tb_header {");
		out.println("    width: 100%;");
		out.println("    border-bottom: thin silver solid;");
		out.println("    border-collapse: collapse;");
		out.println("  }");
		out.println("  #td_titleblock {");
		out.println("    vertical-align: top;");
		out.println("    width: 100%;");
		out.println("    padding-left: 8px;");
		out.println("  }");	
		out.println("  .screenname {");
		out.println("    margin: 0px;");
		out.println("    font-size: 20px;");
		out.println("    font-weight: bold;");
		out.println("    border-bottom: thin silver solid;");
		out.println("    margin-bottom: 20px;");
		out.println("    display: inline-block;");
		out.println("  }");
		// td_titleblock has icon image, string related to page emphasis
		out.println("  #td_titleblock .stationid {");
		out.println("    font-size: 32px;");
		out.println("    font-weight: bold;");
		out.println("    margin-bottom: 10px;");
		out.println("  }");					
		out.println("  #td_geolinks {");
		out.println("    vertical-align: top;");
		out.println("  }");
		out.println("  #div_feedback {");
		out.println("    text-align: right;");
		out.println("    font-size: 10px;");
		out.println("  }");
		out.println("  #div_footer {");
		out.println("    text-align: right;");
		out.println("    font-size: 9px;");
		out.println("    background-color: #E0E0E0;");
		out.println("    padding-bottom: 3px;");
		out.println("    width: 100%;");
		out.println("    border-bottom: thin silver solid;");
		out.println("  }");
		out.println("  .img_smallicon {");
		out.println("    height: 20px;");
		out.println("  }");			
		out.println("  .img_geoicon {");
		out.println("    float: left;");
		out.println("    height: 16px;");
		out.println("  }");
		out.println("  .img_geoicon_right {");
		out.println("    float: right;");
		out.println("    height: 16px;");
		out.println("  }");				
		out.println("  .gcfbutton {");
		out.println("    border: thin silver solid;");
		out.println("    padding: 5px 3px 5px 3px;");
		out.println("  }");
		out.flush();
	}
	
	/** Convert GCFUriFile to (X)HTML output */
	public final void write(GCFUriFile result) throws FileNotFoundException {
		
		// Must come before the hooks, because doWriteBody and the title block helpers read this
		// field.
		file = result;
		
		// Created outside the try, so if the target cannot be opened the FileNotFoundException
		// propagates and the finally block does not run.
		PrintWriter out = new PrintWriter(result.html);
		
		try {

			out.println("<!DOCTYPE html>");
			// The leading HTML comment records the requested URI, then either the raw response
			// file name or an empty line when the page was not found, and then the source URL only
			// if one exists.
			out.println("<!-- ");
			out.println(file.uri);
			if (!file.pageNotFound()) {
				out.println(file.response.getRawFile().getName());	
			} else {
				out.println();
			}
			if (result.sourceURL()!=null) out.println(result.sourceURL());
			out.println(" -->");
			out.println("<html>");
			out.println("<head>");
			out.println("  <title>" + PRODUCTNAME + "</title>");
			out.println("  <meta charset=\"utf-8\"/>");
			
			// Lets the link mode add its own head content ahead of the style sheet; this call has
			// no try, so an exception here jumps straight to the finally block.
			context.getLinkMode().printHead(out);
			
	
			// Print CSS style information
			out.println("<style>");
			printFixedCSS(out);
			// Each hook has its own try, so one failing hook does not stop the page: the stack
			// trace is written into the output at that point and rendering continues with the next
			// section. A failing printCSS therefore leaves its trace inside the style element.
			try {
				printCSS(out);
			} catch (Exception ex) {
				context.handleException(ex, out);
			}
			out.println("</style>");
			
			// Print javascript information
			try {
				printJS(out);
			} catch (Exception ex) {
				context.handleException(ex, out);
			}
			out.println("</head>");
			
			out.println("<body>");
			try {
				// Whatever the subclass printed before a failure stays in the page, ahead of the
				// stack trace.
				doWriteBody(out);
			} catch (Exception ex) {
				context.handleException(ex, out);
			}
			out.flush();
		} finally {
			// Runs after any exception thrown by a step without its own try, so the end-of-body
			// markup from the link mode and the closing body and html tags are still written, and
			// the writer is closed.
			context.getLinkMode().printEndOfBody(out);
			out.println("</body>");
			out.println("</html>");
			out.flush();
			out.close();
		}
	}
	
	/** Classes that subclass this method should print their own CSS style sheet information */
	protected void printCSS(PrintWriter out) throws Exception {
	}

	/** Classes that subclass this method should print their own JavaScript information */	
	protected void printJS(PrintWriter out) throws Exception {
	}
	
	/** Utility function print a GCFStation header with lat long and gcf station reference */
	protected void printGCFStationInformation(PrintWriter out, GeoType objectType, String stationID, String subTitle, double[] lnglat, int zoom, long firstDate) {
		// A new helper is built on each call. This differs from printHeadlineInformation only in
		// taking the screen name and icon from the GeoType, passing true as the flag after the
		// title, and forwarding firstDate instead of 0.
		Writer_TitleBlockHelper titleBlock = new Writer_TitleBlockHelper(out,context,clickableLink);
		titleBlock.printTitleBlock(file,objectType.name(),IconsEnum.asImg(objectType, null), stationID, true, subTitle, lnglat, zoom, true, false, firstDate);
	}

	/** Utility function to print a standard header as the first body section */
	protected void printHeadlineInformation(PrintWriter out, String screenName, String objectIcon, String title, String subTitle, double[] lnglat, int zoom) {
		Writer_TitleBlockHelper titleBlock = new Writer_TitleBlockHelper(out,context,clickableLink);
		// Uses the same title block call as the station form, but with the caller's screen name
		// and icon, false as the flag after the title, and 0 as the date. Writer_DomainInfo passes
		// null for both the screen name and the icon.
		titleBlock.printTitleBlock(file,screenName,objectIcon, title, false, subTitle, lnglat, zoom, true, false, 0);
	}

	/** Classes that subclass this method should print the body */
	public abstract void doWriteBody(PrintWriter out) throws Exception;
	
	/** Get a ResultWriterContext object which contains information about objects referenced within the uri */
	protected ResultWriterContext getContext() {
		return context;
	}
		
	/** println out a value followed by an HTML line break */
	protected void println(PrintWriter out, String value) {
		// A null value prints only the line break, so the caller gets an empty line rather than
		// the word "null" that PrintWriter would print.
		if (value!=null) out.print(value);
		out.println("<br />");
	}
} // class writer
