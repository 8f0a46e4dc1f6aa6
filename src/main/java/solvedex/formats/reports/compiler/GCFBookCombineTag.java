/*
 * Renders one table or chart from several report fragments merged into one. The constructor reads
 * the required reportids list and an output format (html unless given); setHeaders stores a header
 * set for later. execValue merges the existing fragment files, builds display options from the tag
 * attributes, and writes the pre text, the encoded report and the post text in that order. A
 * failure while merging is written as an HTML comment and ends only this tag's output.
 */
package solvedex.formats.reports.compiler;

import solvedex.formats.reports.NumericReportCombinator;
import solvedex.formats.reports.NumericReportCombinatorOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportTextDataPrinter;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Set;

public class GCFBookCombineTag extends GCFBookTagExec {

	public final String[] reportIDs;
	private NumericReportEncoderEnum encoder;
	private Set<String> headers;
	
	public GCFBookCombineTag(int tagID, final GCFPubTagAttributeSet attr) throws Exception {
		super(GCFBookTagEnum.combine, tagID, attr);
		
		String _reportids = attr.assertAttr(AttributeEnum.reportids);
		reportIDs = RawFmtUtils.split(_reportids, ',');
		// Enum valueOf throws on an unknown format name, so a bad format attribute fails when the
		// tag is built, not when it is printed.
		this.encoder = NumericReportEncoderEnum.valueOf(attr.getAttribute(AttributeEnum.format, "html"));
	}

	@Override
	public void setHeaders(GCFBookTagContext context, Set<String> result) {
		// The set is kept by reference and passed to the printer on each execValue; if this was
		// never called, the printer's setHeaders is skipped.
		this.headers = result;
	}
	
	@Override
	public void execValue(GCFBookTagContext context, PrintWriter out) throws Exception {
		out.println(); // help separate output
		
		NumericReportData combined = null;
		try {
			combined = createCombined(reportIDs, context);
		} catch (Exception ex) {
			out.println("<!-- " + ex.getMessage() + " -->");
			return;
		}
		ReportDisplayOptions seriesOptions = TagOptionsHelper.setFromAttributes(attr, combined);

		
		String pre = context.currentTag.getPreValue();
		if (pre != null) {
			out.print(pre);
		}
		
		NumericReportTextDataPrinter e = encoder.createPrinter(combined.getKey());
		if (headers != null) {
			e.setHeaders(headers);
		}
		
		e.encode(new NumericReportDataAndHeader(combined, context.currentFile.name, context.currentFile.header), seriesOptions, out);
		
		String post = context.currentTag.getPostValue();
		if (post != null) {
			out.print(post);
		}
	}

	private NumericReportData createCombined(String [] reportIDs,
			GCFBookTagContext context) throws Exception {
		
		ArrayList<File> inputTxt = new ArrayList<>();
		// IDs whose fragment file does not exist are skipped silently, so the combinator may
		// receive fewer files than IDs, or none.
		for(String reportID : reportIDs) {
			final File f = context.getCurrentFileFragment(reportID);
			if(f.exists()) {
				inputTxt.add(f);
			}
		}
    	NumericReportCombinator c = new NumericReportCombinator();
    	final NumericReportCombinatorOptions options = TagOptionsHelper.setOptions(attr);
		return c.combineFiles(options, inputTxt);
	}


}
