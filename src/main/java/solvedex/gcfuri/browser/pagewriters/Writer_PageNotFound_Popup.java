/*
 * Builds the short HTML body used in a popup when a URI yields no data. It prints a headline and,
 * when the response holds an error, the escaped server message, with no recovery links or stack
 * trace.
 */
package solvedex.gcfuri.browser.pagewriters;

import java.io.PrintWriter;

public class Writer_PageNotFound_Popup extends Writer_PageNotFound {

   public Writer_PageNotFound_Popup(ResultWriterContext context) {
      super(context);
   }

   @Override
   public void doWriteBody(PrintWriter out) {
      if (file.invalidUri()) {
         // The URI is not valid, so the standard output below can't be used.  Print this special
         // response instead
         out.println("<h1>Thats An Invalid URI</h1>");
         return;
      }

      out.println("<h1>Error encountered</h1>");
      
      if (file.getResponseContainsError()) {
         super.println(out,"<b>The message was</b>");
         super.println(out,escapeHtml(file.getServerErrorMessage()));
      }
   }

   /**
    * Null passes through as null; otherwise each of < > & " ' is replaced by its HTML entity and
    * every other character is kept.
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
