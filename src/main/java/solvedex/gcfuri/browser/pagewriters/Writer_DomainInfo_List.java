/*
 * Fills the domain page with one table that lists each sub-domain of the region as a link to its
 * own domain info page, followed by its escaped name. It prints no other content after the table.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.protocol.DomainInfo;
import solvedex.gcfuri.protocol.GCFDomainInfoUri;

import java.io.PrintWriter;
import java.util.List;

// Writer_DomainInfo_List

public final class Writer_DomainInfo_List extends Writer_DomainInfo {
	

	public Writer_DomainInfo_List(ResultWriterContext context) {
		super(context);
	}
	
	@Override
	protected void printCSS(PrintWriter out) throws Exception {
		
		super.printCSS(out);
		
		// Printed after the base and inherited rules, so it adds top alignment to body cells
		// without removing their padding.
		out.println("  .tb_body td {");
		out.println("    vertical-align: top;");
		out.println("  }");
	}

	@Override
	protected void printSubDomainInfoTR(DomainInfo domain_info, PrintWriter out) 	throws Exception {
		List<DomainInfo> subDomains = getContext().getSubdomains(domain_info);
		
		// With no sub-domains, no table is printed at all.
		if (subDomains.size()==0) return; // ignore it.
		
		out.println("<table class=\"tb_body\">");
		out.println("<tr>");

		out.println("<td>");
			out.println("<h2>Sub Domains</h2>");
			out.println("<ul>");
			for (DomainInfo subdomain : subDomains) {
				// Each link targets a new domain info URI with the sub-domain's domain copied in;
				// the link text is that domain's string form.
				GCFDomainInfoUri subdomainInfo = new GCFDomainInfoUri(); 
				subdomainInfo.domain.copyFrom(subdomain.domain);
				out.println("<li>"
						+ clickableLink.toLink(subdomainInfo,subdomain.domain.toString()) 
						+ " " + escapeHtml(subdomain.getName())
						+ "</li>");
			}
			out.println("</ul>");
		out.println("</td>");
		out.println("</tr>");
		
		out.println("</table>");
		out.flush();
		
	}

	@Override
	protected void printSubDomainInfoOther(DomainInfo domain_info, PrintWriter out) throws Exception  {
	}
	
	private static String escapeHtml(String value) {
		if (value == null) return null;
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
	

}
