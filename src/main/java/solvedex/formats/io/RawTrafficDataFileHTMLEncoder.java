/*
 * Renders the same tally or observation rows as the CSV encoder inside an HTML table, reusing its
 * header and body logic and changing only the row syntax and the surrounding tags. writeHeader
 * wraps the column-name row in thead and writeBody wraps the records in tbody. onClose adds the
 * closing table tag. Each row becomes a tr of td cells with escaped text.
 */
package solvedex.formats.io;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.function.Predicate;

public class RawTrafficDataFileHTMLEncoder extends RawTrafficDataFileCSVEncoder {

	
	private RawTrafficDataFileHTMLEncoder(PrintWriter printWriter, boolean talliesOrObservations) throws Exception {
		super(printWriter,talliesOrObservations);
	}
	public RawTrafficDataFileHTMLEncoder(File file, boolean talliesOrObservations) throws Exception {
		super(file, talliesOrObservations);
	}
	
	public static RawTrafficDataFileHTMLEncoder createNoOutput() throws Exception {
		return new RawTrafficDataFileHTMLEncoder((PrintWriter) null, false);
	}
	
	/**
	 * wries the observations as a HTML table to the given stream.
	 * 
	 * @param filter (can be null, in which case no filtering)
	 */
	public static void writeObservations(RawTrafficDataFilename fileName, RawTrafficData data,  Predicate<VehicleRec> filter, PrintStream out) throws Exception {
		RawTrafficDataFileHTMLEncoder enc = new RawTrafficDataFileHTMLEncoder(new PrintWriter(out),false);
		enc.observationFilter = filter;
		try {
			enc.writeHeader(fileName, data.header);
			enc.writeBody(fileName, data);
		} finally {
			enc.close();
		}
	
	}
	
	/**
	 * wries the HTML table to the given stream.
	 */
	public static void write(RawTrafficDataFilename fileName, RawTrafficData data, boolean talliesOrObservations, PrintStream out) throws Exception {
		// Delegates to the PrintWriter overload, which does the writing inside try/finally.
		write(fileName, data, talliesOrObservations, new PrintWriter(out));
	}
	
	/**
	 * wries the HTML table to the given stream.
	 */
	public static void write(RawTrafficDataFilename fileName, RawTrafficData data, boolean talliesOrObservations, PrintWriter out) throws Exception {
		RawTrafficDataFileHTMLEncoder enc = new RawTrafficDataFileHTMLEncoder(out,talliesOrObservations);
		try {
			enc.writeHeader(fileName, data.header);
			enc.writeBody(fileName, data);
		} finally {
			enc.close();
		}
	
	}
	
	
	@Override
	protected void writeHeader(RawTrafficDataFilename fileName, RawTrafficDataHeader header) throws Exception {
		// Opens the table tag, which only onClose closes.
		super.println("<table><thead>");
		super.writeHeader(fileName, header);
		super.println("</thead>");
	}
	
	@Override
	protected void writeBody(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		super.println("<tbody>");
		super.writeBody(fileName, data);
		super.println("</tbody>");

	}
	@Override
	protected void onClose() throws Exception {
		super.println("</table>");
	}
	
	@Override
	protected String toString(List<? extends Object> fields) {
		StringBuilder result = new StringBuilder("<tr>");
		for (Object f : fields) {
			result.append("<td>");
			if (f != null) result.append(escapeHtml(f.toString()));
			result.append("</td>");
		}
		result.append("</tr>");
		return result.toString();
	}
	
	/**
	 * Replaces the five characters that are significant in HTML markup and attribute values with
	 * entities. Each character is handled on its own, so an existing &amp; is escaped again to
	 * &amp;amp;.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i=0;i<s.length();i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	

}
