/*
 * Renders the domain list as an HTML list with one item per entry, each holding a flag image, a
 * link titled with the domain's name and, where present, a bracketed subdomain count.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.browser.GCStaticRepository;
import solvedex.gcfuri.protocol.DomainInfo;
import solvedex.gcfuri.protocol.GCFDomainInfoUri;

import java.io.PrintWriter;
import java.util.List;

public class Writer_TopLevelDomainInfo_List extends Writer_TopLevelDomainInfo {

	public Writer_TopLevelDomainInfo_List(final List<DomainInfo> domains, final ResultWriterContext ctx) {
		super(domains, ctx);
	}

	@Override
	protected void printCSS(final PrintWriter out) throws Exception {

		out.println("  #ul_countries {");
		out.println("    font-family: Verdana;");
		out.println("    font-size: 14px;");
		out.println("    list-style-type: none;");
		out.println("  }");
	}

	@Override
	public void doWriteBody(final PrintWriter out) throws Exception {
		super.printHeadlineInformation(out, null, null, "Countries Supplying Count Data", null, new double[2], 6);

		out.println("<ul id=\"ul_countries\">");

		for (final DomainInfo d : domains) {
			// A fresh URI per entry, with only the domain copied from the entry, serves both as
			// the key for the flag lookup and as the link target.
			final GCFDomainInfoUri uri = new GCFDomainInfoUri();
			uri.domain.copyFrom(d.domain);
			final StringBuilder line = new StringBuilder();
			final String flagUrl = GCStaticRepository.getCountryFlag(uri.domain);
			line.append("<img src=\""+flagUrl+"\" /> &nbsp;");
			line.append(clickableLink.toLink(uri, d.getName()));

			// The count is shown only when positive, so an entry with 0 subdomains gets no
			// brackets, while one with 3 gets " [3]".
			if (d.getNumberOfSubdomains() > 0) {
				line.append(" ["+d.getNumberOfSubdomains()+"]");
			}
			out.println("<li>" + line.toString() + "</li>");
		}
		out.println("</ul>");

	}
}
