/*
 * Writes one complete HTML page for a browser command into a file, leaving only the page-specific
 * parts to subclasses. The public write method prints the fixed head, shared CSS, a header bar
 * with a home link and a body wrapper, then calls the printCSS, printJS and doWriteBody hooks in
 * that order. An exception from any of these hooks goes to the shared context's handleException
 * together with the open writer, so it is reported inside the page instead of ending it. The
 * context's link mode decides how head extras, links and end-of-body markup are rendered.
 */
package solvedex.gcfuri.browser.internalcommands;

import solvedex.gcfuri.browser.GCFBrowserCommandUri;
import solvedex.gcfuri.protocol.GCFDomainInfoUri;
import solvedex.gcfuri.protocol.GCFUri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public abstract class BrowserCommandResultWriter {
    /**
     * Shared by all hooks; supplies the link mode, exception handling and data lookups.
     */
    private final BrowserCommandWriterContext context;

    protected BrowserCommandResultWriter(BrowserCommandWriterContext ctx) {
        this.context = ctx;
    }

    protected BrowserCommandWriterContext getContext() {
        return this.context;
    }

    /**
     * The h3 is written only when subTitle is non-null, so pages without a topic get just the h1
     * and rule.
     */
    protected void printHeadlineInformation(PrintWriter out, String img, String title, String subTitle) {
        out.println("<h1>" + img + " " + title + "</h1>");
        out.println("<hr style=\"color: silver; height: 0.5px;\"/>");
        if (subTitle != null)
            out.println("<h3>" + subTitle + "</h3>");
    }

    /**
     * Called once by write, inside the open body div; anything it throws is turned into page
     * output by the context.
     */
    protected abstract void doWriteBody(PrintWriter out) throws Exception;

    /**
     * Output lands inside the style element, after the shared rules, so subclass rules can
     * override them.
     */
    protected void printCSS(PrintWriter out) {}

    /**
     * Whatever this prints lands after the style element closes and before the head closes, so it
     * must bring its own tags.
     */
    protected void printJS(PrintWriter out) {}

    public final void write(File html) throws FileNotFoundException {
        // If the file cannot be opened the exception leaves here, before any markup is written or
        // the finally block is entered.
        PrintWriter out = new PrintWriter(html);
        try {
            out.println("<!DOCTYPE html>");
            out.println("<html>");
            out.println("<head>");
            out.println("  <title>TERRAMAP Discovery (BETA)</title>");
            out.println("  <meta charset=\"utf-8\"/>");
            this.context.getLinkMode().printHead(out);

            out.println("<style>");
            out.println("  html, body {");
            out.println("    font-family: Verdana;");
            out.println("    font-size: 10px;");
            out.println("    margin: 0px;");
            out.println("    padding: 0px;");
            out.println("  }");
            out.println("  #div_body {");
            out.println("    padding: 0px 20px 5px 20px;");
            out.println("    z-index: 100;");
            out.println("    position: relative;");
            out.println("  }");
            out.println("  .clk {");
            out.println("    font-weight: bold;");
            out.println("    cursor: pointer;");
            out.println("    color: navy;");
            out.println("    text-decoration: underline;");
            out.println("    border: thin #F3F3F3 solid;");
            out.println("  }");
            out.println("  #div_header {");
            out.println("    position: absolute;");
            out.println("    top: 0px;");
            out.println("    right: 0px;");
            out.println("    padding-top: 2px;");
            out.println("    padding-right: 5px;");
            out.println("    text-align: right;");
            out.println("    font-size: 14px;");
            out.println("    color: navy;");
            out.println("    background-color: #E0E0E0;");
            out.println("    width: 100%;");
            out.println("    border-bottom: thin silver solid;");
            out.println("    border-collapse: collapse;");
            out.println("  }");
            out.println("  .tb_body {");
            out.println("    margin-left: 100px;");
            out.println("    border-collapse: collapse;");
            out.println("  }");
            out.println("  .tb_body td {");
            out.println("    padding: 3px;");
            out.println("    margin: 0px;");
            out.println("  }");
            out.println("  .tb_body th {");
            out.println("    padding: 3px;");
            out.println("    margin: 0px;");
            out.println("    text-align: right;");
            out.println("    border-right: thin silver solid;");
            out.println("  }");
            // headline
            out.println("  h1 img {");
            out.println("    height: 32px;");
            out.println("  }");
            out.println("  h3 {");
            out.println("    font-size: 16px;");
            out.println("  }");
            // Pushes the shared head to the file before subclass code runs.
            out.flush();
            // Errors are caught separately for each hook, so a failing printCSS still lets printJS
            // and the body be written.
            try {
                printCSS(out);
            } catch (Exception ex) {
                this.context.handleException(ex, out);
            }
            out.println("</style>");

            try {
                printJS(out);
            } catch (Exception ex) {
                this.context.handleException(ex, out);
            }

            out.println("</head>");
            out.println("<body>");
            out.flush();

            // A fresh domain-info URI with no domain set is rendered as the "World Domains" link
            // in the header bar.
            GCFDomainInfoUri home = new GCFDomainInfoUri();
            out.println("<table id=\"div_header\"><tr><td style=\"width: 100%; text-align: right; font-size: 10px; white-space: nowrap;\">" + this.context.getLinkMode().toLink(home, "World Domains", null) + "</td><td style=\"padding-left: 50px; text-align: right; white-space: nowrap;\">TERRAMAP Discovery (BETA)</td></tr></table>");
            out.println("<div id=\"div_body\">");
            try {
                doWriteBody(out);
            } catch (Exception ex) {
                this.context.handleException(ex, out);
            }
            out.flush();
        } finally {
            context.getLinkMode().printEndOfBody(out);
            out.println("</div>");
            out.println("</body>");
            out.println("</html>");
            out.flush();
            out.close();
        }
    }

    protected String toClickableLink(GCFUri link, String value) {
        return this.toClickableLink(link, value, "", null);
    }

    /**
     * A null link yields defaultValue instead of an anchor; the two-argument form passes "" so
     * null links vanish.
     */
    protected String toClickableLink(GCFUri link, String value, String defaultValue, String css) {
        if (link == null)
            return defaultValue;
        return this.context.getLinkMode().toLink(link, value, css);
    }

    protected String toClickableLink(GCFBrowserCommandUri link, String value) {
        return toClickableLink(link, value, "");
    }

    /**
     * Same null rule, but command URIs are rendered through the link mode's command-link form.
     */
    protected String toClickableLink(GCFBrowserCommandUri link, String value, String defaultValue) {
        if (link == null)
            return defaultValue;
        return this.context.getLinkMode().toCommandLink(link, value);
    }

}
