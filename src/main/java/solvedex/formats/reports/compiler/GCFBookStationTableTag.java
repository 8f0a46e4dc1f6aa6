/*
 * Fills a page's station fields from the current file. execValue writes a script that, once the
 * page has loaded, calls _setGCP for the station id and for every entry that header.S puts into
 * the map. setHeaders contributes the _setGCP function to the headers. Each call replaces the
 * inner HTML of the element whose id matches the key, and ids with no element are ignored.
 */
package solvedex.formats.reports.compiler;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GCFBookStationTableTag extends GCFBookTagExec {

	public GCFBookStationTableTag(int tagID, GCFPubTagAttributeSet attr) throws Exception {
		super(GCFBookTagEnum.stationtable, tagID, attr);
	}
	
	@Override
	public void setHeaders(GCFBookTagContext context, Set<String> result) {
		result.add(toSetGCPFunction());
	}
	
	public static String toSetGCPFunction() {
		final StringBuilder line = new StringBuilder();
		line.append("<script type=\"text/javascript\">"     );
		line.append("function _setGCP(id, value) {"         );
		line.append("  var d = document.getElementById(id);");
		line.append("  if (d != null) d.innerHTML = value;" );
		line.append("}"                                     );
		line.append("</script>"                             );
		return line.toString();
	}
	
	@Override
	public void execValue(GCFBookTagContext context, PrintWriter out) throws Exception {
		out.println("<script type=\"text/javascript\">");
		out.println("  // stationtable "+context.currentFile.name.toString()); 
		out.println("  window.addEventListener(\"DOMContentLoaded\", function() {");
		printSetGCP(out, "station_id", context.currentFile.name.getStationID());
		final HashMap<String, Object> items = new HashMap<String, Object>();
		context.currentFile.header.S.toMap(items);
		for (final Map.Entry<String, Object> e : items.entrySet()) {
			printSetGCP(out, e.getKey(), e.getValue());
		}
		out.println("  }, false);");
		out.println("</script>");
	}
	
	public static void printSetGCP(PrintWriter out, String id, Object value) {
		if (value == null) return;
		// Numbers are written bare, e.g. 12.5 as _setGCP("speed", 12.5); null values write no
		// call.
		if (value instanceof Number) {
			out.println("  _setGCP(\""+id+"\", " + value +");");
		} else {
			// encode the text as HTML, then escape it so it stays inside the JavaScript string literal
			final String text = htmlEncode(value.toString()).replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
			// Backslashes are doubled before quotes and line breaks are escaped, so the
			// backslashes those replacements add are not doubled again; e.g. C:\d becomes C:\\d in
			// the script.
			out.println("  _setGCP(\""+id+"\", \"" + text +"\");");	
		}
		
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, e.g. Tom's <b> becomes Tom&#39;s
	 * &lt;b&gt;.
	 */
	private static String htmlEncode(String s) {
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	
}
