/*
 * Renders the cache page: with no path it lists every domain cache, and with a path it shows the
 * single cache that path names. The listing splits caches into suppliers and regions, sorts each
 * group, prints a row per cache while adding up its size, and ends with a total row and a table
 * for the browser's display cache. printDomainCacheLine is the shared row writer; it returns the
 * size it printed so callers can accumulate totals.
 */
package solvedex.gcfuri.browser.internalcommands;

import solvedex.gcfuri.browser.GCFBrowserCommandUri;
import solvedex.gcfuri.browser.pagewriters.IconsEnum;
import solvedex.gcfuri.browser.pagewriters.ResultWriterContext;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFDomainCacheSize;
import solvedex.gcfuri.protocol.GCFDomainInfoUri;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Writer_Cache extends BrowserCommandResultWriter {
    /**
     * Domain ID from the command URI; null selects the all-caches listing.
     */
    private String path;

    public Writer_Cache(GCFBrowserCommandUri uri, BrowserCommandWriterContext ctx) {
        super(ctx);
        this.path = uri.path;
    }

    @Override
    public void printCSS(PrintWriter out) {
        out.println("  .tb_cache {");
        out.println("    border-collapse: collapse;");
        out.println("  }");
        out.println("  .tb_cache td {");
        out.println("    text-align: right;");
        out.println("    border-right: thin silver solid;");
        out.println("    padding: 3px;");
        out.println("  }");
        out.println("  .tb_cache_body th {");
        out.println("    text-align: right;");
        out.println("    border-right: thin silver solid;");
        out.println("    padding: 3px;");
        out.println("  }");
        out.flush();
    }

    @Override
    public void doWriteBody(PrintWriter out) throws Exception {
        if (this.path == null) {
            listAll(out);
            return;
        }
        GCFDomainCache d = super.getContext().getDomainCache(this.path);
        listDomain(d, out);
    }

    /**
     * Wraps the single row in a table with the same class as the full listing, so it is styled the
     * same way.
     */
    private void listDomain(GCFDomainCache d, PrintWriter out) {
        super.printHeadlineInformation(out, IconsEnum.cache.asImg(null), "Cache", d.getDomain().toString());
        out.println("<table class=\"tb_cache\">");
        printDomainCacheLine(d, out);
        out.println("</table>");
        out.flush();
    }

    /**
     * The browser history is read before any output, then printed last as a separate table.
     */
    private void listAll(PrintWriter out) {
        ResultWriterContext.BrowserHistory displayCache = super.getContext().getBrowserHistory();
        List<GCFDomainCache> caches = super.getContext().listAllCaches();
        ArrayList<GCFDomainCache> regions = new ArrayList<GCFDomainCache>();
        ArrayList<GCFDomainCache> suppliers = new ArrayList<GCFDomainCache>();
        // Domains flagged as suppliers go to one group and all others to regions; the suppliers
        // tbody is printed first.
        for (GCFDomainCache d : caches) {
            if (d.getDomain().isSupplier())
                suppliers.add(d);
            else
                regions.add(d);
        }
        Collections.sort(regions);
        Collections.sort(suppliers);
        super.printHeadlineInformation(out, IconsEnum.cache.asImg(null), "Cache", null);
        out.println("<table class=\"tb_cache\">");
        out.println("<thead>");
        out.println("<tr><th></th><th colspan=\"2\">Standard</th><th colspan=\"2\">Driver</th></tr>");
        out.println("<tr><th>Domain</th><th>Files</th><th>Bytes</th><th>Files</th><th>Bytes</th></tr>");
        out.println("</thead>");
        // Starts empty and adds each row's size, so the TOTAL row covers both groups.
        GCFDomainCacheSize totalBytes = new GCFDomainCacheSize();
        out.println("<tbody id=\"tb_suppliers\">");
        for (GCFDomainCache d : suppliers) {
            GCFDomainCacheSize sze = printDomainCacheLine(d, out);
            totalBytes.add(sze);
        }
        out.println("</tbody>");
        out.println("<tbody id=\"tb_regions\">");
        for (GCFDomainCache d : regions) {
            GCFDomainCacheSize sze = printDomainCacheLine(d, out);
            totalBytes.add(sze);
        }
        out.println("</tbody>");
        out.println("<tbody id=\"tb_total\">");
        printDomainCacheSize("TOTAL", totalBytes, out);
        out.println("</tbody>");
        out.println("</table>");
        out.flush();
        printDisplayCache(displayCache, out);
    }

    /**
     * Links the domain name to a domain-info URI built by copying the cache's domain.
     */
    private GCFDomainCacheSize printDomainCacheLine(GCFDomainCache d, PrintWriter out) {
        GCFDomainCacheSize size = d.getSize();
        GCFDomainInfoUri link = new GCFDomainInfoUri();
        link.domain.copyFrom(d.getDomain());
        printDomainCacheSize(super.toClickableLink(link, d.getDomain().toString()), size, out);
        return size;
    }

    private void printDomainCacheSize(String link, GCFDomainCacheSize size, PrintWriter out) {
        out.print("<tr class=\"tb_cache_body\">");
        out.print("<th>"+ (link != null ? link : "") + "</th>");
        // Zero counts print as empty cells rather than 0.
        out.print("<td>"+ (size.domainFileCount > 0 ? size.domainFileCount : "") +"</td>");
        out.print("<td>"+ this.toSize(size.domainFileSize) +"</td>");
        out.print("<td>"+ (size.driverFileCount > 0 ? size.driverFileCount : "") +"</td>");
        out.print("<td>"+ this.toSize(size.driverFileSize) +"</td>");
        out.println("</tr>");
    }

    /**
     * Sizes up to and including 10240 are printed as raw bytes, e.g. 10240 gives "10240". Above
     * that they are printed in whole kb, e.g. 20000 / 1024 = "19 kb". Above 10485760 they are
     * printed in whole mb, e.g. 15728640 gives "15 mb". Zero or negative sizes give "".
     */
    private String toSize(long size) {
        if (size <= 0)
            return "";
        if (size > 10 * 1024 * 1024) {
            return (size / (1024 * 1024)) + " mb";
        } else if (size > 10 * 1024) {
            return (size / 1024) + " kb";
        } else {
            return Long.toString(size);
        }
    }

    private void printDisplayCache(ResultWriterContext.BrowserHistory hist, PrintWriter out) {
        out.println("<table class=\"tb_cache\"><caption>Display Cache</caption>");
        out.println("<tbody id=\"tb_history\">");
        out.println("<tr><th>Files</th><td>"+ hist.files +"</td><td>" + this.toSize(hist.size) + "</td></tr>");
        out.println("</tbody>");
        out.println("</table>");
        out.flush();
    }
}
