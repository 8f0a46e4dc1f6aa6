/*
 * Merges one report fragment across many files into a single output. It gathers the fragment file
 * of every name the filter selects, combines them with the numeric or text combinator, and encodes
 * the result between the pre and post values. Unlike the fragment tag it runs once rather than per
 * file, and it asks for no headers. Failures while gathering or combining are written as an HTML
 * comment, while failures while encoding propagate.
 */
package solvedex.formats.reports.compiler;

import solvedex.formats.reports.NumericReportCombinator;
import solvedex.formats.reports.NumericReportCombinatorOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportTextDataPrinter;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.ReportFragmentIDRegistry;
import solvedex.formats.reports.TextReportCombinator;
import solvedex.formats.reports.TextReportData;
import solvedex.formats.reports.TextReportDataPrinter;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Set;

public class GCFBookMultiTag extends GCFBookTagExec {
	
	public final String _reportid;
	public ReportFragmentIDRegistry reportID;
	private String format;
	private String filefilterid;
	
	public final ReportFragmentIDRegistry reg;
	
	public GCFBookMultiTag(int tagID, GCFPubTagAttributeSet attr) throws Exception {
		super(GCFBookTagEnum.multi, tagID, attr);
		this._reportid = attr.assertAttr(AttributeEnum.reportid);
		this.reg = ReportFragmentIDRegistry.getFromID(this._reportid);
		// Format defaults to the text html name and is used for both numeric and text output.
		this.format = attr.getAttribute(AttributeEnum.format, TextReportEncoderEnum.html.name());
		this.filefilterid = attr.getAttribute(AttributeEnum.filefilterid);
	}
	
	@Override
	public void setHeaders(GCFBookTagContext context, Set<String> result) {}
	
	@Override
	public void execValue(GCFBookTagContext context, PrintWriter out) throws Exception {
		out.println();
		final String pre  = context.currentTag.getPreValue();
		if (pre != null) {out.print(pre);}
		// Report types other than numeric and text write only the blank line, pre and post.
		if (this.reg == ReportFragmentIDRegistry.numeric) {
			execNumeric(this._reportid, context, out);
		} else if (this.reg == ReportFragmentIDRegistry.text) {
			execText(this._reportid, context, out);
		}
		// Post is still written when a branch returned early after a combining error.
		final String post = context.currentTag.getPostValue();
		if (post != null) {out.print(post);}
	}
	
	
	private void execNumeric(String _reportid, GCFBookTagContext context, PrintWriter out) throws Exception {
		final NumericReportCombinatorOptions options = TagOptionsHelper.setOptions(attr);
		NumericReportData combined = null;
		try {
			final ArrayList<File> inputTxt = new ArrayList<File>();
			for (final String fileName : context.getFileNames(this.filefilterid)) {
				final File f = context.getFragment(fileName, _reportid); 
				// Names with no fragment file are skipped, so the combinator sees only existing
				// files; an empty list still goes to combineFiles.
				if (f.exists()) inputTxt.add(f);
			}
			final NumericReportCombinator c = new NumericReportCombinator();
			combined = c.combineFiles(options, inputTxt);
		} catch (Exception ex) {
			out.println("<!-- "+ex.getMessage()+" -->");
			return;
		}
		// The printer takes the combined data's key as its id, and the header passed along is the
		// current file's, not one per merged file.
		NumericReportTextDataPrinter encoder = NumericReportEncoderEnum.createPrinter(format, combined.getKey());
		final ReportDisplayOptions includeExclude = TagOptionsHelper.setFromAttributes(attr, combined);
		encoder.encode(new NumericReportDataAndHeader(combined, context.currentFile.name, context.currentFile.header), includeExclude, out);
	}
	
	private void execText(String _reportid, GCFBookTagContext context, PrintWriter out) throws Exception {
		final TextReportCombinator.TextReportCombinatorOptions options = new TextReportCombinator.TextReportCombinatorOptions();
		TextReportData combined = null;
		try {
			final ArrayList<File> inputTxt = new ArrayList<File>();
			for (final String fileName : context.getFileNames(this.filefilterid)) {
				final File f = context.getFragment(fileName, _reportid);
				if (f.exists()) inputTxt.add(f);
			}
			final TextReportCombinator c = new TextReportCombinator();
			combined = c.combineFiles(options, inputTxt);
		} catch (Exception ex) {
			out.println("<!-- "+ex.getMessage()+" -->");
			return;
		}
		final ReportDisplayOptions seriesOptions = TagOptionsHelper.setFromAttributes(attr, combined);
		// valueOf throws when the format names no text encoder; this happens after combining,
		// outside the try.
		final TextReportDataPrinter encoder = TextReportEncoderEnum.valueOf(this.format).createEncoder();
		encoder.encode(combined, seriesOptions, out);
	}

}
