/*
 * Base page for a single domain. doWriteBody takes the region DomainInfo from the context and
 * prints a headline with its name, its coordinates at zoom 6 and an HTML list of its data
 * suppliers. It then passes the same DomainInfo, which may be null, to the two abstract hooks in
 * order: table rows first, then other content. doWriteBody is final, so subclasses shape the page
 * only through those hooks and printCSS.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.protocol.DomainInfo;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFDomainInfoUri;

import java.io.PrintWriter;

// Writer_DomainInfo

public abstract class Writer_DomainInfo extends ResultWriter {
	

	public Writer_DomainInfo(ResultWriterContext context) {
		super(context);
	}
	
	protected abstract void printSubDomainInfoTR(DomainInfo domain_info, PrintWriter out) throws Exception;
	protected abstract void printSubDomainInfoOther(DomainInfo domain_info, PrintWriter out) throws Exception;
	
	@Override
	protected void printCSS(PrintWriter out) throws Exception {
		out.println("  .img_tinyicon {");
		out.println("    height: 12px;");
		out.println("  }");
	}
	

	private String toSupplierList(DomainInfo domain_info) {
		
		// Returns null when there is no domain or it has no suppliers, so no supplier block is
		// built.
		if (domain_info==null) {
			return null; // the supplier list is ignored if there is no domain
		}
		
		if (domain_info.suppliers.size()==0) {
			return null;
		}

		
		StringBuilder result = new StringBuilder();
		result.append("<div>Data Suppliers</div>");
		
		result.append("<ul>");
		// Lists the suppliers returned by the context lookup; domain_info.suppliers is only
		// checked above for emptiness.
		for (DomainSupplier provider : getContext().getSuppliers(domain_info)) {
			
			StringBuilder desc = new StringBuilder(provider.getName());
			
			GCFDomainInfoUri sduri = new GCFDomainInfoUri(provider.domain);
			// A supplier with no driver class counts as native and gets a tiny native icon. The
			// icon is only printed on the operator line, so a native supplier without an operator
			// shows no icon.
			String icon = this.isNative(provider) ? IconsEnum.isnative.asImg("img_tinyicon") : "";
			result.append("<li>" + clickableLink.toLink(sduri,desc.toString()) 
					+ (provider.operator!=null ? 
							"<br />&nbsp;" + icon + " (" + escapeHtml(String.valueOf(provider.operator)) + ")"
							:
							"") 
					+ "</li>");
		}
		result.append("</ul>");
		return result.toString();
		
	}
	
	private boolean isNative(DomainSupplier provider) {
		return provider.driverClass==null;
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

	@Override
	public final void doWriteBody(PrintWriter out) throws Exception {
		
		DomainInfo domain_info = super.getContext().getRegionDomainInfo();
		
		super.printHeadlineInformation(out, null, null, domain_info!=null ? domain_info.getName() : null, this.toSupplierList(domain_info), 
				domain_info!=null ? domain_info.toLngLat() : null,6);
		
		printSubDomainInfoTR(domain_info,out);

		printSubDomainInfoOther(domain_info,out);
		
		out.flush();
	}

}
