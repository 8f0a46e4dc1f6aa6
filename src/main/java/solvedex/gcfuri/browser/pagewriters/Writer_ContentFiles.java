/*
 * Lists the content files attached to coverage calendar data, either as a run of image boxes or as
 * a table of all other files. printTable visits every year, each of its months and each non-null
 * day that has files, and passes each content file to a SelectMIME strategy that filters and
 * prints it. The strategy's group header and footer bracket the whole walk, and its counter tells
 * the footer whether anything was printed. Item links are resolved against the supplier's driver
 * URL, read once at construction. doWriteBody prints nothing, so callers use the two table methods
 * directly.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.protocol.ContentFile;
import solvedex.gcfuri.protocol.CoverageCalendarData;

import java.io.PrintWriter;

// Writer_ContentFiles

public class Writer_ContentFiles extends ResultWriter {
	
	/**
	 * Driver URL ending in a slash, or null when the supplier gives none; in the null case item
	 * URLs are used unchanged.
	 */
	private String serverUrl;

	public Writer_ContentFiles(ResultWriterContext context) {
		super(context);
		serverUrl = context.getDomainSupplier().getDriverUrl();
		// For example, a driver URL "srv" becomes "srv/", so a file url "a.png" resolves to
		// "srv/a.png"; a URL that already ends in "/" is left as is.
		if (serverUrl!=null && !serverUrl.endsWith("/")) serverUrl+="/";
	}
	
	@Override
	protected void printCSS(PrintWriter out) throws Exception {
	
		// Image boxes and the file table share one indented, bordered grey block style; image
		// boxes also center their contents.
		out.println("  .div_img, .tb_filecontent {");
		out.println("    margin-left: 100px;");
		out.println("    margin-top: 10px;");
		out.println("    padding: 10px;");
		out.println("    border: thin silver solid;");
		out.println("    background-color: #E0E0E0;");
		out.println("    display: inline-block;");
		out.println("  }");
		out.println("  .div_img {");
		out.println("    text-align: center;");
		out.println("  }");
	}
	
	@Override
	public void doWriteBody(PrintWriter out) throws Exception {	
		// default is to print nothing
	}	
	
	/** Prints a table of images */
	public void printImagesTable(CoverageCalendarData coverageData, PrintWriter out) {
		SelectImageMIME selector = new SelectImageMIME();
		// The id is a prefix plus the context's next id. The documents footer uses it to target
		// its own table in CSS.
		selector.ID = "imgs_" + getContext().nextID();
		printTable(selector,coverageData,out);		
	}
	
	public void printDocumentsTable(CoverageCalendarData coverageData, PrintWriter out) {
		SelectDocsMIME selector = new SelectDocsMIME();
		selector.ID = "docs_" + getContext().nextID();
		printTable(selector,coverageData,out);		
	}	

	private void printTable(SelectMIME filter,CoverageCalendarData coverageData, PrintWriter out) {
		filter.printGroupHeader(out);
		for (CoverageCalendarData.YearData year : coverageData.getYears()) {
			printContentFiles(filter,year.contentFiles(),out);
			for (CoverageCalendarData.MonthData month : year.months) {
				printContentFiles(filter,month.contentFiles(),out);
				for (CoverageCalendarData.DayData day: month.daydata) {
					// Day slots may be null and are skipped, as are days without content files;
					// year and month files are passed on without that check.
					if (day == null) continue;
					if (!day.hasContentFiles()) continue;
					printContentFiles(filter,day.contentFiles(),out);
				}
			}
		}
		filter.printGroupFooter(out);
	}
	
	
	private void printContentFiles(SelectMIME filter, Iterable<ContentFile> cf, PrintWriter out) {
		for (ContentFile f : cf) {
			// Only accepted files reach print, so numberPrinted counts exactly the items that were
			// output.
			if (filter.accept(f)) filter.print(f,out);
		}
	}
	
	private static String escapeHtml(String value) {
		if (value == null) return null;
		// Replaces the five HTML-special characters with entities so that titles and URLs keep the
		// surrounding markup and attribute quotes intact; null stays null. For example, "a<b"
		// becomes "a&lt;b".
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	

	// Strategy class
	abstract public class SelectMIME {
		public abstract boolean accept(ContentFile f);
		public void printGroupHeader(PrintWriter out) {}
		public void printGroupFooter(PrintWriter out) {}
		public void printItemHeader(ContentFile f, PrintWriter out) {}
		public void printItemBody(ContentFile f, PrintWriter out) {}
		public void printItemFooter(ContentFile f, PrintWriter out) {}
		protected String ID;
		protected int numberPrinted = 0;
		/**
		 * Runs the three item hooks in a fixed order and then counts the item; because print is
		 * final, no subclass can skip the count.
		 */
		public final void print(ContentFile f,PrintWriter out) {
			printItemHeader(f,out);
			printItemBody(f,out);
			printItemFooter(f,out);
			numberPrinted++;
		}
	
		protected String getUrl(ContentFile f) {
			if (serverUrl!=null) return serverUrl + f.url;
			else return f.url;
		}
	}
	
	public class SelectImageMIME extends SelectMIME {
		@Override
		public boolean accept(ContentFile f) {
			// A file without a MIME type is not treated as an image, so the documents table picks
			// it up.
			if (f.mime==null) return false;
			return f.mime.startsWith("image/");
		}
		@Override
		public void printItemBody(ContentFile f, PrintWriter out) {
			out.println("<div class=\"div_img\">");
			out.println("<img src=\"" + escapeHtml(getUrl(f)) + "\" />");
			if (f.title != null) {
				out.println("<br /><b>" + escapeHtml(f.title) + "</b>");
			}
			if (f.value != null) {
				out.println("<br /><b>" + escapeHtml(String.valueOf(f.value)) + "</b>");
			}
			out.println("</div>");
		}
	}
	
	public class SelectDocsMIME extends SelectMIME {
		
		private SelectImageMIME img = new SelectImageMIME();
		
		@Override
		public boolean accept(ContentFile f) {
			// Accepts exactly the files the image filter rejects, so the two tables together cover
			// every file exactly once.
			return !img.accept(f);
		}
		@Override
		public void printGroupHeader(PrintWriter out) {
			out.print("<table");
			if (ID!=null) out.print(" id=\"" + ID + "\"");
			out.print(" class=\"tb_filecontent\">");
			out.println("<caption>Content Files</caption><thead><tr><th>Year</th><th>Name</th><th>Length</th></tr></thead>");
		}
		@Override
		public void printItemBody(ContentFile f, PrintWriter out) {
			String display = f.title!=null ? f.title : f.name;
			out.print("<tr>");
			out.print("<td>" + f.period.getYear() + "</td>");
			out.print("<td><a href=\"" + escapeHtml(getUrl(f)) + "\">" + escapeHtml(display) + "</a></td>");
			// A length of zero or less shows as an empty cell.
			out.print("<td>" +  (f.length>0 ? Long.toString(f.length) : "") + "</td>");
			out.print("</tr>");
			out.flush();
		}
		@Override
		public void printGroupFooter(PrintWriter out) {
			out.println("</table>");
			// If nothing was printed, this emits a style rule that hides the table by its id.
			// Without an id there is no rule to emit, and the empty table stays visible.
			if (numberPrinted==0 && ID!=null) {
				out.println("<style>");
				out.println("  <!-- ");
				out.println("  #" + ID + " {");
				out.println("    visibility: hidden;");
				out.println("  }");
				out.println("  -->");
				out.println("</style>");
			}
			out.flush();
		}
	}		
	
}
