/*
 * Renders one report fragment of the current file: it finds the fragment file for its report id,
 * decodes it as numeric or text data, and writes it through an encoder chosen by the format
 * attribute between the tag's pre and post values. When the fragment file is absent it prints the
 * tag's default value instead. The constructor settles the encoders once, while execValue runs for
 * each current file, so inside an include it runs again for every file.
 */
package solvedex.formats.reports.compiler;

import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportDataTXTDecoder;
import solvedex.formats.reports.NumericReportTextDataPrinter;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.ReportFragmentIDRegistry;
import solvedex.formats.reports.TextReportData;
import solvedex.formats.reports.TextReportDataPrinter;
import solvedex.formats.reports.TextReportDataTXTDecoder;

import java.io.File;
import java.io.PrintWriter;
import java.util.Set;

public class GCFBookFragmentTag extends GCFBookTagExec {
	
	public final String _reportid;
	private final ReportFragmentIDRegistry reportFragmentType;
	
	private NumericReportTextDataPrinter numericPrinter;
	private String numericFormat;
	private TextReportEncoderEnum textEncoderEnum;
	
	public GCFBookFragmentTag(int tagID, GCFPubTagAttributeSet attr) throws Exception {
		super(GCFBookTagEnum.fragment, tagID, attr);
		this._reportid = attr.assertAttr(AttributeEnum.reportid);
		this.reportFragmentType = ReportFragmentIDRegistry.getFromID(this._reportid);
		this.textEncoderEnum = TextReportEncoderEnum.html;
		// Format defaults to html. The two lookups below are tried separately, and one that fails
		// leaves its fields as they were: numericPrinter and numericFormat stay null, and the text
		// encoder stays html.
		String format = attr.getAttribute(AttributeEnum.format);
		if (format == null) format = "html";
		try {
			this.numericPrinter = NumericReportEncoderEnum.createPrinter(format, this._reportid);
			this.numericFormat = format;
		} catch (Exception ignore) {}
		try {
			this.textEncoderEnum = TextReportEncoderEnum.valueOf(format);
		} catch (Exception ignore) {}
	}
	
	@Override
	public void setHeaders(GCFBookTagContext context, Set<String> result) {
		if (reportFragmentType == ReportFragmentIDRegistry.numeric)
			numericPrinter.setHeaders(result);
		// A text fragment makes a fresh encoder just to report its headers and keeps nothing.
		if (reportFragmentType == ReportFragmentIDRegistry.text) {
			final TextReportDataPrinter printer = textEncoderEnum.createEncoder();
			printer.setHeaders(result);
		}	
	}
	
	@Override
	public void execValue(GCFBookTagContext context, PrintWriter out) throws Exception {
		final File inputDataFile = context.getCurrentFileFragment(_reportid);
		if (inputDataFile.exists()) {
			final String pre  = context.currentTag.getPreValue();
			final String post = context.currentTag.getPostValue();
			if (pre != null) {out.print(pre);}
			switch (reportFragmentType) {
			case numeric: {
					final NumericReportData            inputData = NumericReportDataTXTDecoder.decodeFile(inputDataFile);
					final ReportDisplayOptions             seriesOptions = TagOptionsHelper.setFromAttributes(attr, inputData);
					// The numeric output carries the current file's name and header. A new printer for
					// each file keeps the chart IDs of an include's files apart.
					NumericReportEncoderEnum.createPrinter(numericFormat, _reportid).encode(new NumericReportDataAndHeader(inputData, context.currentFile.name, context.currentFile.header), seriesOptions, out);
				}
				break;
			case text:
				{
					final TextReportData    inputData = TextReportDataTXTDecoder.decodeFile(inputDataFile);
					final ReportDisplayOptions                 seriesOptions = TagOptionsHelper.setFromAttributes(attr, inputData);
					textEncoderEnum.createEncoder().encode(inputData, seriesOptions, out);
				}
				break;
			// Any other fragment type writes only the pre and post values.
			default: break;
			}
			if (post != null) {out.print(post);}
		} else {
			// With no fragment for this file, the default value, if there is one, replaces the
			// whole block, and pre and post are not written.
			final String value = getDefaultValue().get(context);
			if (value != null) out.println(value);
		}
		
	
		}
	
}
