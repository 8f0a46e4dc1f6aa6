/*
 * Renders browser links as HTML in one of three modes; each mode supplies head script, end-of-body
 * markup and link markup. Mode a writes plain anchors whose href is the GCF uri string. Mode
 * javascript writes clickable spans that either store the uri in a hidden gcflink input via clk or
 * open external pages via clkExt. Mode explore writes anchors under /explore, and its head script
 * turns clk calls into navigation. In javascript mode the end-of-body block must also be printed,
 * so that theLink is bound before any click.
 */
package solvedex.gcfuri.browser;

import solvedex.gcfuri.protocol.GCFUri;

import java.io.PrintWriter;

public enum LinkModeEnum {

  a {

    @Override
    public void printHead(PrintWriter out) {
    }

    @Override
    public void printEndOfBody(PrintWriter out) {
    }

    @Override
    public String toLink(GCFUri link, String value, String css) {
      // A null css falls back to the clk class.
      return createA(link.toString(), value, css != null ? css : "clk");
    }

    @Override
    public String toCommandLink(GCFBrowserCommandUri link, String value) {
      return createA(link.toString(), value, "clk");
    }

    @Override
    public String toExternalLink(String href, String value) {
      return createA(href, value, "clk");
    }

    @Override
    public String toRawDataLink(GCFUri uri, String label, String css, boolean download) {
      // Raw data links are not offered in this mode; callers receive null and must handle it.
      return null;
    }
  },
  javascript {

    @Override
    public void printHead(PrintWriter out) {
      out.println("<script type=\"text/javascript\">");
      out.println("  // javascript");
      out.println("  var theLink;");
      out.println("  function clk(v) {");
      out.println("    theLink.value = v;");
      out.println("  }");
      out.println("  function clkExt(href) {");
      out.println("    window.open(href);");
      out.println("  }");
      out.println("</script>");
    }

    @Override
    public void printEndOfBody(PrintWriter out) {
      // The hidden input is written before the script that looks it up, so the element exists when
      // theLink is assigned.
      out.println("<input type=\"hidden\" id=\"gcflink\" />");
      out.println("<script>");
      out.println("  theLink = document.getElementById(\"gcflink\");");
      out.println("</script>");
    }

    @Override
    public String toLink(GCFUri link, String value, String css) {
      // The uri is escaped twice because it sits in a single-quoted script string inside an
      // attribute. A ' becomes \' and then \&#39;, which the browser decodes back to \'. The label
      // value is inserted unescaped.
      return "<span class=\"clk\" onclick=\"clk('" + escapeAttribute(escapeScriptString(link.toString())) + "');\">" + value + "</span>";
    }

    @Override
    public String toCommandLink(GCFBrowserCommandUri link, String value) {
      return "<span class=\"clk\" onclick=\"clk('" + escapeAttribute(escapeScriptString(link.toString())) + "');\">" + value + "</span>";
    }

    @Override
    public String toExternalLink(String href, String value) {
      return "<span class=\"clk\" onclick=\"clkExt('" + escapeAttribute(escapeScriptString(href)) + "');\">" + value + "</span>";
    }

    @Override
    public String toRawDataLink(GCFUri uri, String label, String css, boolean download) {
      return null;
    }
  },
  explore {

    @Override
    public void printHead(PrintWriter out) {
      out.println("<script type=\"text/javascript\">");
      out.println("  // adapter");
      out.println("  var theLink;");
      out.println("  function clk(v) {");
      // substring(5) drops the first five characters of the clicked value before prefixing
      // /explore.
      out.println("    window.location = \"/explore\" + v.substring(5);");
      out.println("  }");
      out.println("  function clkExt(href) {");
      out.println("    window.location = href;");
      out.println("  }");
      out.println("</script>");
    }

    @Override
    public void printEndOfBody(PrintWriter out) {
    }

    @Override
    public String toLink(GCFUri link, String value, String css) {
      return createA("/explore" + toHRef(link), value, css);
    }

    // Produces /domain/path, leaving out the domain segment when its string is empty. For example,
    // domain d and path p give /d/p, and an empty domain gives /p.
    private String toHRef(GCFUri link) {
      String domain = link.domain.toString();
      StringBuilder result = new StringBuilder();
      result.append('/');
      if (domain.length() > 0) {
        result.append(domain);
        result.append('/');
      }
      result.append(link.toURIPathString(true));

      return result.toString();
    }
    @Override
    public String toCommandLink(GCFBrowserCommandUri link, String value) {
      // The path segment is added only when one is set. No css class is written.
      return createA("/gcfbrowser/" + link.command.name() + (link.path != null ? "/" + link.path : ""), value, null);
    }

    @Override
    public String toExternalLink(String href, String value) {
      return createA(href, value, null);
    }

    @Override
    public String toRawDataLink(GCFUri uri, String label, String css, boolean download) {
      // download selects the /datafile prefix instead of /data; both request JSON through f=json.
      return createA((download ? "/datafile" : "/data") + toHRef(uri) + "?f=json", label, css);
    }
  };

  public abstract void printHead(PrintWriter out);

  public abstract void printEndOfBody(PrintWriter out);

  public abstract String toLink(GCFUri link, String value, String css);

  public abstract String toCommandLink(GCFBrowserCommandUri link, String value);

  public abstract String toExternalLink(String href, String value);

  public abstract String toRawDataLink(GCFUri uri, String label, String css, boolean download);

  /**
   * href and css are attribute-escaped, but the label is written as-is, so a label passed in is
   * emitted as markup.
   */
  protected String createA(String href, String label, String css) {
    StringBuilder result = new StringBuilder("<a");

    if (css != null) {
      result.append(" class=\"");
      result.append(escapeAttribute(css));
      result.append('\"');
    }
    result.append(" href=\"");
    result.append(escapeAttribute(href));
    result.append("\">");

    result.append(label);
    result.append("</a>");
    return result.toString();
  }

  /**
   * Escapes the characters that could close a quoted attribute or open markup. Null passes through
   * as null.
   */
  private static String escapeAttribute(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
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

  /**
   * Backslashes are doubled first, so the backslashes added for quotes and line breaks are not
   * doubled again.
   */
  private static String escapeScriptString(String s) {
    if (s == null) return null;
    return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }
  
  
}
