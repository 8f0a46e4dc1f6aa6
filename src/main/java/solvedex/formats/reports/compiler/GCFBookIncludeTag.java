/*
 * Repeats a compiled template once per selected file. GCFBookCompiler.parse fills compiled before
 * any output, and execValue prints it with each file made current in turn.
 */
package solvedex.formats.reports.compiler;

import java.io.PrintWriter;
import java.util.Set;

public class GCFBookIncludeTag extends GCFBookTagExec {
	
	public GCFBookCompiledStructure compiled;
	
	public final String includeTemplateID;
	public final String filefilterid;
	
	public GCFBookIncludeTag(int tagID, GCFPubTagAttributeSet attr) throws Exception {
		super(GCFBookTagEnum.include, tagID, attr);
		this.includeTemplateID = attr.assertAttr(AttributeEnum.template);
		this.filefilterid = attr.getAttribute(AttributeEnum.filefilterid);
	}
	
	/**
	 * The template's tags add their headers too, since init only walks the main body.
	 */
	@Override
	public void setHeaders(GCFBookTagContext context, Set<String> result) {
		for (final GCFBookTag tag : compiled.elements) {
			tag.setHeaders(context, result);
		}
	}
	
	@Override
	public void execValue(GCFBookTagContext context, PrintWriter out) throws Exception {
		compiled.context = context;
		// filefilterid is optional and is passed as is, possibly null; the loop does not restore
		// the file that was current before it.
		for (final String fileName : context.getFileNames(filefilterid)) {
			context.setCurrentFile(fileName);
			compiled.print(out);
		}
	}

}
