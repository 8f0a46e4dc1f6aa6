package solvedex.gcfuri.browser.pagewriters;

import java.io.PrintWriter;

/**
 * The popup box of the map pages: a hidden "popuptext" element inside a "popup" element, shown and
 * hidden by script. The page writer prints the box itself; this helper prints its style, its
 * open/close functions and the call that opens it.
 */
public class PopupGCFHelper {

  public void printCSS(PrintWriter out) {
    out.println("  .popup {");
    out.println("    position: relative;");
    out.println("  }");
    out.println("  .popup .popuptext {");
    // The box stays hidden until doPopupOpen adds the show class.
    out.println("    visibility: hidden;");
    // Fixed, so the box keeps its place at the top right while the page scrolls.
    out.println("    position: fixed;");
    out.println("    right: 20px;");
    out.println("    top: 80px;");
    out.println("    width: 420px;");
    out.println("    background-color: white;");
    out.println("    border: thin gray solid;");
    out.println("    box-shadow: 2px 2px 6px gray;");
    out.println("    padding-bottom: 5px;");
    // Keeps the box above page content that has a lower z-index.
    out.println("    z-index: 2000;");
    out.println("  }");
    out.println("  .popup .popuptext iframe {");
    out.println("    width: 100%;");
    out.println("    height: 300px;");
    out.println("    border: none;");
    out.println("  }");
    // This rule has the same specificity as the .popuptext rule, so it only wins because it comes
    // later. Keep it after that rule.
    out.println("  .popup .show {");
    out.println("    visibility: visible;");
    out.println("  }");
  }

  /**
   * Prints the open and close functions. doPopupCloseExternalCaller is always declared, because the
   * map script tests it before calling; it closes the open popup only when closeOnExternalCall is
   * set, and is null otherwise.
   */
  public void printJS(PrintWriter out, boolean closeOnExternalCall) {
    out.println("  <script type=\"text/javascript\">");
    // Tracks only the last opened popup. Opening a second one does not close the first.
    out.println("    var popupOpenID = null;");
    out.println("    function doPopupOpen(id) {");
    out.println("      document.getElementById(id).classList.add(\"show\");");
    out.println("      popupOpenID = id;");
    out.println("    }");
    out.println("    function doPopupClose(id) {");
    out.println("      document.getElementById(id).classList.remove(\"show\");");
    // Closing a popup other than the tracked one leaves popupOpenID unchanged.
    out.println("      if (popupOpenID == id) popupOpenID = null;");
    out.println("    }");
    if (closeOnExternalCall) {
      out.println("    function doPopupCloseExternalCaller() {");
      out.println("      if (popupOpenID != null) doPopupClose(popupOpenID);");
      out.println("    }");
    } else {
      out.println("    var doPopupCloseExternalCaller = null;");
    }
    out.println("  </script>");
    out.flush();
  }

  /**
   * The script statement that opens the popup with the given element id.
   */
  public String toPopupAction(String popupID) {
    // popupID is placed inside a single-quoted script string, so it must not contain a quote or a
    // backslash.
    return "doPopupOpen('" + popupID + "');";
  }
}
