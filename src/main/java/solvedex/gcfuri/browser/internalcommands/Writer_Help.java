/*
 * Writes the help page, choosing a heading from the command path and offering a link to the online
 * protocol description when the link mode can render one.
 */
package solvedex.gcfuri.browser.internalcommands;

import solvedex.gcfuri.browser.GCFBrowserCommandUri;
import solvedex.gcfuri.browser.pagewriters.IconsEnum;

import java.io.PrintWriter;

public class Writer_Help extends BrowserCommandResultWriter {
    private String topicStr;
    private HelpSubjects topic;

    /**
     * valueOf matches the lower-cased path exactly, e.g. "GCFURIPROTOCOL" selects gcfuriprotocol.
     * A null path or unknown name makes the call throw, and the catch falls back to other.
     */
    public Writer_Help(GCFBrowserCommandUri uri, BrowserCommandWriterContext ctx) {
        super(ctx);
        this.topicStr = uri.path;
        try {
            this.topic = HelpSubjects.valueOf(this.topicStr.toLowerCase());
        } catch (Exception ex) {
            this.topic = HelpSubjects.other;
        }
    }

    @Override
    public void doWriteBody(PrintWriter out) throws Exception {
        // The other topic has a null title, so the headline prints no subtitle.
        super.printHeadlineInformation(out, IconsEnum.help.asImg(null), "Help", topic.title);
        String link = super.getContext().getLinkMode().toExternalLink("https://vendor.example/gcfuriprotocol.html", "GCF URI Protocol online");
        // The link mode may return null for external links, in which case a plain notice is shown
        // instead.
        if (link != null) {
            out.println("<p>"+link+"</p>");
        } else {
            out.println("<p>Help not currently available</p>");
        }
    }

    static enum HelpSubjects {
        gcfuriprotocol("GCF URI Protocol"),
        other(null)
        ;

        public final String title;

        HelpSubjects(String t) {
            this.title = t;
        }
    }
}
