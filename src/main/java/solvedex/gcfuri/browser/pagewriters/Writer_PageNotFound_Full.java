/*
 * Builds the full-page HTML body shown when the server returned no data for a URI. An invalid URI
 * gets only a headline and a help link. Otherwise it prints the inherited headline, then recovery
 * links unless the URI is already a domain index, and then, if the response carries an error, the
 * escaped server message and stack trace. Everything goes to the given PrintWriter inside a div
 * that printCSS styles and the method closes at the end.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.browser.GCFBrowserCommand;
import solvedex.gcfuri.browser.GCFBrowserCommandUri;
import solvedex.gcfuri.protocol.GCFDomainInfoUri;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Writer_PageNotFound_Full extends Writer_PageNotFound {

   public Writer_PageNotFound_Full(ResultWriterContext context) {
      super(context);
   }
   
   @Override
   protected void printCSS(PrintWriter out) {
      // This id matches the div opened in doWriteBody, so the whole error body is indented.
      out.println("  #div_error_body {");
      out.println("    margin-left: 100px;");
      out.println("  }");
   }

   @Override
   public void doWriteBody(PrintWriter out) {
      // Returning early here keeps the rest of the method, which reads parts of file.uri, from
      // running on a URI that failed to parse.
      if (file.invalidUri()) {
         // The URI is not valid, so the standard output below can't be used.  Print this special
         // response instead
         out.println("<h1>Thats An Invalid URI</h1>");
         GCFBrowserCommandUri help = new GCFBrowserCommandUri(GCFBrowserCommand.help);
         help.path = "gcfuriprotocol";
         out.println("<p>" + clickableLink.toLink(help, "Online Help") + "</p>");
         return;
      }

      super.printHeadlineInformation(out, "Error", 
            IconsEnum.error.asImg(null), 
            "No data provided by the server", 
            file.uri.toString(),
            null, 
            -1
      ); 
      
      super.println(out, "<div id=\"div_error_body\">");

      super.println(out,"<p>This may happen if the data was moved or becomes unreadable.<br />");
      super.println(out,"   It is more common for ADAPTER sites.</p>");
      
      if (!(file.uri instanceof GCFDomainInfoUri)) {
         // Skipped when already at the domain index level
         GCFDomainInfoUri duri = new GCFDomainInfoUri();
         // Copying the domain and port makes the domain-index link point at the same server as the
         // failed request.
         duri.copyDomainAndPortFrom(file.uri);
   
         super.println(out,"You could try one of the following");
         super.println(out,"<ul>");
         super.println(out,"<li>Select another object (route, region, station etc) or time period</li>");
         super.println(out,"<li>Return to the " + clickableLink.toLink(duri, "domain index") + "</li>");
         
         GCFBrowserCommandUri settings = new GCFBrowserCommandUri(GCFBrowserCommand.settings);
         super.println(out,"<li>Verify your " + clickableLink.toLink(settings, "proxy settings") + "</li>");

         GCFBrowserCommandUri cache = new GCFBrowserCommandUri(GCFBrowserCommand.cache);
         super.println(out,"<li>Clear this domain's " + clickableLink.toLink(cache, "cache") + " (server only)</li>");
         
         GCFBrowserCommandUri feedback = new GCFBrowserCommandUri(GCFBrowserCommand.feedback);
         // The context's error file ID takes priority; otherwise the domain and path are joined
         // with '|', so domain d with path "x/y" gives "d|x|y".
         feedback.path = getContext().getErrorFileID();
         if (feedback.path == null) {
            // Assemble domain|uripath
            feedback.path = file.uri.domain.toString() + '|' + file.uri.toURIPathString().replace('/', '|');
         }
         super.println(out,"<li>" + clickableLink.toLink(feedback, "Report an error") + "</li>");
         super.println(out,"</ul>");
      }
      
      if (file.getResponseContainsError()) {
         super.println(out,"<b>The message was</b>");
         // The message is escaped so that server text cannot add markup to the page.
         super.println(out,escapeHtml(file.getServerErrorMessage()));
         out.println("<textarea cols=\"120\" rows=\"10\">");
         // The stack trace is written into a string buffer and flushed before it is read, then
         // escaped so that any markup in it cannot end the textarea early.
         StringWriter trace = new StringWriter();
         PrintWriter traceOut = new PrintWriter(trace);
         file.response.error.printStackTrace(traceOut);
         traceOut.flush();
         out.print(escapeHtml(trace.toString()));
         out.flush();
         out.println("</textarea>");
      }
      super.println(out, "</div>");
   }

   /**
    * Returns null for null; otherwise it copies each character and replaces < > & " ' with their
    * entities, so `a<b & "c"` becomes `a&lt;b &amp; &quot;c&quot;`.
    */
   private static String escapeHtml(String text) {
      if (text == null) return null;
      StringBuilder sb = new StringBuilder(text.length());
      for (char c : text.toCharArray()) {
         switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }
   
}
