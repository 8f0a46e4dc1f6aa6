/*
 * Holds a compiled template as an ordered list of tags and writes it out. Literal text is appended
 * through print and println, which each take and advance a shared tag ID counter, and other tags
 * through add. Fragment, combine and multi tags also record the report IDs they read, and
 * getReportFragments gathers those from included structures too. Printing walks the list in order,
 * setting context.currentTag before each tag, so context must be assigned first.
 */
package solvedex.formats.reports.compiler;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GCFBookCompiledStructure {

	private final HashSet<String> reportFragments = new HashSet<>();
	protected final ArrayList<GCFBookTag> elements = new ArrayList<>();
	protected final ArrayList<GCFBookIncludeTag> includes = new ArrayList<>();
	protected final Map<String, GCFBookFileFilterTag> filefilters = new HashMap<>(); // <id, filefilter>
	private final ArrayList<GCFBookPluginTag> plugins = new ArrayList<>();
	private GCFBookInitTag init;
	public GCFBookTagContext context;
	private int tagID=1;

	/**
	 * Returns the current counter value, which is the ID the next literal text will take.
	 */
	public int getNextTagID() {
		return tagID;
	}
	public void print(String value) throws Exception {
		CompiledLiteralTextTag e = new CompiledLiteralTextTag(false, tagID++, value);
		elements.add(e);
	}
	
	public void println(String value) throws Exception {
		CompiledLiteralTextTag e = new CompiledLiteralTextTag(true, tagID++, value);
		elements.add(e);
	}
	
	/**
	 * Tags whose isGetOrExec is true have their non-null value printed; others write straight to
	 * out through execValue. An exception from one tag is written as an HTML comment with its
	 * stack trace, and the remaining tags still print.
	 */
	public void print(final PrintWriter out) throws Exception {
		for(GCFBookTag tag : elements) {
			try {
				if(tag.isGetOrExec()) {
					context.currentTag = tag;
					String v = tag.getValue(context);
					if(v != null)
						out.print(v);
				} else {
					context.currentTag = tag;
					tag.execValue(context, out);
				}
			} catch(Exception ex) {
				out.println("<!-- ");
				out.println(ex.getMessage());
				ex.printStackTrace(out);
				out.println(" -->");
			}
			out.flush();
		}
	}
	
	/**
	 * Closing in finally releases the file even when printing throws.
	 */
	public void print(final File outputHTMLFile) throws Exception {
		PrintWriter out = new PrintWriter(outputHTMLFile);
		try { 
			print(out);
		} finally {
			out.close();
		}
	}

	/**
	 * Returns a fresh set, so callers can modify it without touching this structure; IDs repeated
	 * across includes collapse into one entry.
	 */
	public Set<String> getReportFragments() {
		HashSet<String> result = new HashSet<>();
		result.addAll(reportFragments);
		for(GCFBookIncludeTag include : includes) {
			result.addAll(include.compiled.getReportFragments());
		}
		return result;
	}

	public GCFBookTag add(GCFBookTagEnum tag, final GCFPubTagAttributeSet attr) throws Exception {
		GCFBookTag et = null;
		switch (tag) {
		case fragment:
			GCFBookFragmentTag bf = new GCFBookFragmentTag(tagID, attr);
			et = bf;
			reportFragments.add(bf._reportid);
			break;
		case combine:
			GCFBookCombineTag ct = new GCFBookCombineTag(tagID, attr);
			et = ct;
			for(String reportid : ct.reportIDs) {
				reportFragments.add(reportid);
			}
			break;
		case include:
			et = new GCFBookIncludeTag(tagID, attr);
			includes.add((GCFBookIncludeTag) et);
			break;
		case init:
			// Only one init tag is allowed per structure; it is built from this structure rather
			// than from attributes.
			if(init != null) throw new GCFBookCompilationException("You may only define one init tag");
			et = new GCFBookInitTag(tagID, this);
			init = (GCFBookInitTag) et;
			break;
		case filefilter:
			GCFBookFileFilterTag f = new GCFBookFileFilterTag(tagID, attr);
			// A later filefilter with the same id replaces the earlier one in the map, though both
			// stay in elements.
			filefilters.put(f.id, f);
			et = f;
			break;
		case multi:
			GCFBookMultiTag mt = new GCFBookMultiTag(tagID, attr);
			et = mt;
			reportFragments.add(mt._reportid);
			break;
		case plugin:
			GCFBookPluginTag pt = new GCFBookPluginTag(tagID, attr);
			et = pt;
			plugins.add((GCFBookPluginTag) et);
			break;
		case stationtable:
			et = new GCFBookStationTableTag(tagID, attr);
			break;
		case info_content:
			et = new GCFBookInfoContentTag(tagID, attr);
			break;
		case info_report:
			et = new GCFBookInfoReportTag(tagID, attr);
			break;
		case info_station:
			et = new GCFBookInfoStationTag(tagID, attr);
			break;
		}
		elements.add(et);
		return et;
	}
	
	

}
