/*
 * Shows the browser's settings page, either as "Current Settings" or, when the command names a
 * domain, as "Domain Settings" with that domain as subtitle. Both cases print the same table of
 * engine, OS, machine, license, directory, local service, proxy, link mode, save directory and
 * home page values. Each value becomes one table row through printSetting.
 */
package solvedex.gcfuri.browser.internalcommands;

import com.vaultagemedia.io.ProxyConfiguration;

import solvedex.gcfuri.browser.GCFBrowserCommandUri;
import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.browser.GCFWebBrowserOptions;
import solvedex.gcfuri.browser.pagewriters.IconsEnum;
import solvedex.gcfuri.get.GCFDomainCache;

import java.io.PrintWriter;
import java.net.InetAddress;

public class Writer_DomainOptions extends BrowserCommandResultWriter {
    /**
     * Stays null when the URI has no path, which selects the general settings view.
     */
    private GCFDomainCache domainCache;

    public Writer_DomainOptions(GCFBrowserCommandUri uri, BrowserCommandWriterContext ctx) {
        super(ctx);
        if (uri.path != null)
            this.domainCache = ctx.getDomainCache(uri.path);
    }

    @Override
    protected void printCSS(PrintWriter out) {
        out.println("  #tb_settings {");
        out.println("    border-collapse: collapse;");
        out.println("  }");
        out.println("  #tb_settings th {");
        out.println("    text-align: right;");
        out.println("    border-right: thin silver solid;");
        out.println("    padding: 3px;");
        out.println("  }");
        out.flush();
    }

    @Override
    public void doWriteBody(PrintWriter out) throws Exception {
        if (this.domainCache == null) {
            // settings
            super.printHeadlineInformation(out, IconsEnum.gcfbrowser.asImg(null), "Current Settings", null);
            this.printMainData(out);
            return;
        }
        String domainID = this.domainCache.getDomain().toString();

        super.printHeadlineInformation(out, IconsEnum.gcfbrowser.asImg(null), "Domain Settings", domainID);
        this.printMainData(out);

        super.getContext().getDomainOptions(domainID);
    }

    /**
     * If the local host address cannot be resolved, ipAddress stays null, and string concatenation
     * then prints "null" after the "@".
     */
    private void printMainData(PrintWriter out) {
        String ipAddress = null;
        try {
            ipAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception skip) { }
        GCFWebBrowserOptions options = this.getContext().getBrowserOptions();
        out.println("<table id=\"tb_settings\">");
        this.printSetting(out, "Browsing Engine", GCFWebBrowser.VERSION);
        this.printSetting(out, "Operating System", System.getProperty("os.name"));
        this.printSetting(out, "Machine Code", options.getMachineCode());
        this.printSetting(out, "License Key", options.getLicenseKey());
        this.printSetting(out, "Home Directory", options.getHomeDir().getAbsolutePath());
        this.printSetting(out, "Web Service Name", options.localService.hostName + " @ " + ipAddress);
        this.printSetting(out, "Web Service Port", options.localService.port);

        ProxyConfiguration proxy = options.getProxy();
        // An inactive proxy passes null, which printSetting shows as an empty cell.
        this.printSetting(out, "Proxy Server", proxy.isActive() ? proxy.hostName + ":" + proxy.getPort() : null);
        this.printSetting(out, "Link Mode", options.getLinkMode());

        // Gives e.g. "/home/user/gcf [OK]" when a directory is set, or just "[N/A]" when none is
        // set and it is not in use.
        StringBuilder saveDirLine = new StringBuilder();
        if (options.getSaveToGCFDirectory() != null) {
            saveDirLine.append(options.getSaveToGCFDirectory().getAbsolutePath());
            saveDirLine.append(' ');
        }
        saveDirLine.append('[');
        saveDirLine.append(options.useSaveToGCFDirectory() ? "OK" : "N/A");
        saveDirLine.append(']');
        this.printSetting(out, "Save directory", saveDirLine.toString());
        this.printSetting(out, "Region of Interest", options.getHomePage());
        out.println("</table>");
        out.flush();
    }

    /**
     * Null values render as empty cells; other values use their toString.
     */
    private void printSetting(PrintWriter out, String name, Object value) {
        out.println("<tr><th>" + name + "</th><td>" + (value != null ? value : "") + "</td></tr>");
    }

}
