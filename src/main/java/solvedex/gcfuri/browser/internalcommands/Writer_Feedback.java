/*
 * Builds a feedback form that posts rating, contact details and suggestions to the GCF_FEEDBACK
 * address. When the command carries a path, the constructor prepares an exception to report. It
 * loads this from the matching error file if one exists, otherwise it creates one whose message is
 * a gcf URI rebuilt from the path. doWriteBody pre-fills email and region from the browser
 * options. It adds an error row only when such an exception is present.
 */
package solvedex.gcfuri.browser.internalcommands;

import solvedex.gcfuri.browser.ExceptionIO;
import solvedex.gcfuri.browser.GCFBrowserCommandUri;
import solvedex.gcfuri.browser.GCFWebBrowserOptions;
import solvedex.gcfuri.browser.GCStaticRepository;
import solvedex.gcfuri.browser.pagewriters.IconsEnum;

import java.io.File;
import java.io.PrintWriter;

public class Writer_Feedback extends BrowserCommandResultWriter {

    /**
     * Null when no path was given; controls whether the error row appears.
     */
    private Exception errorEncountered;

    public Writer_Feedback(GCFBrowserCommandUri uri, BrowserCommandWriterContext ctx) {
        super(ctx);
        if (uri.path != null) {
            File errorFile = ctx.getErrorFileFromID(uri.path);
            if (errorFile.exists())
                this.errorEncountered = ExceptionIO.load(errorFile);
            else
                this.errorEncountered = new Exception("gcf://" + uri.path.replace('|', '/'));
        }
    }

    @Override
    protected void printCSS(PrintWriter out) {
        out.println("  #tbfeedback th {");
        out.println("    text-align: right;");
        out.println("  }");
    }

    /**
     * Lets pre-filled inputs show empty instead of "null" when an option is unset.
     */
    private String toString(Object value) {
        return value != null ? value.toString() : "";
    }

    /**
     * Escapes the five HTML-significant characters so the error message cannot end the textarea
     * early. For example, "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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
    public void doWriteBody(PrintWriter out) throws Exception {
        super.printHeadlineInformation(out, IconsEnum.feedback.asImg(null), "Feedback", "Yes, we want to hear from you!");

        GCFWebBrowserOptions options = super.getContext().getBrowserOptions();
        out.println("<form method=\"POST\" action=\""+GCStaticRepository.GCF_FEEDBACK+"\">");
        out.println("<table id=\"tbfeedback\">");
        // Option 3 is preselected, so the rating is never empty.
        out.println("<tr><th>How do you rate your experience?</th><td>*</td><td><select name=\"rating\"><option value=\"1\">Horrible!</option><option value=\"2\">Needs work</option><option value=\"3\" selected=\"selected\">OK</option><option value=\"4\">Good job</option><option value=\"5\">I LOVE this!</option></select></td></tr>");
        out.println("<tr><th>Your Email</th><td>*</td><td><input name=\"email\" value=\""+toString(options.getEmail())+"\" /></td></tr>");
        out.println("<tr><th>Your Region</th><td>*</td><td><input name=\"country\" value=\""+toString(options.getHomeDomain())+"\" /></td></tr>");
        out.println("<tr><th>Your Name</th><td></td><td><input name=\"name\" /></td></tr>");
        out.println("<tr><th>Suggestions for improvement?</th><td></td><td><textarea name=\"description\" cols=\"50\" rows=\"5\"></textarea></td></tr>");

        if (this.errorEncountered!=null)
            out.println("<tr><th>Error experienced</th><td>*</td><td><textarea name=\"errors\" cols=\"50\" rows=\"5\">"+escapeHtml(this.errorEncountered.getMessage())+"</textarea></td></tr>");

        out.println("<tr><th></th><td></td><td><input type=\"submit\" value=\"GO!\" /></td></tr>");
        out.println("</table>");
        // Hidden fields send product ID, version, machine code and the action name along with the
        // visible inputs.
        out.println("<input type=\"hidden\" name=\"productid\" value=\""+options.getProductID()+"\" />");
        out.println("<input type=\"hidden\" name=\"productversion\" value=\"75\" />");
        out.println("<input type=\"hidden\" name=\"mc\" value=\""+options.getMachineCode()+"\" />");
        out.println("<input type=\"hidden\" name=\"a\" value=\"feedback\" />");
        out.println("</form>");
        out.flush();
    }
}
