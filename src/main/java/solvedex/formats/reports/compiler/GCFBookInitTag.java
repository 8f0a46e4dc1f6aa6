/*
 * Prints the headers that the tags of the main body ask for, one per line. The HashSet drops
 * repeated strings, so shared scripts appear once, in no set order.
 */
package solvedex.formats.reports.compiler;

import java.io.PrintWriter;
import java.util.HashSet;

public class GCFBookInitTag extends GCFBookTagExec {
	
	public final GCFBookCompiledStructure compiled;
	
	public GCFBookInitTag(int tagID, GCFBookCompiledStructure compiled) throws Exception {
		super(GCFBookTagEnum.init, tagID, null);
		this.compiled = compiled;
	}

	@Override
	public void execValue(GCFBookTagContext context, PrintWriter out) throws Exception {
		final HashSet<String> headers = new HashSet<String>();
		for (final GCFBookTag tag : compiled.elements) {
			tag.setHeaders(context, headers);
		}
		for (final String s : headers) {
			out.println(s);
		}
	}
	
}
