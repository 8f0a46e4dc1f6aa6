/*
 * Checks the popup page writer: toPopupAction builds a doPopupOpen call for a popup id, and the
 * printed script declares the open and close functions and an external close hook. The hook is
 * declared whether closing on external call is on or off. A last test checks that the title block
 * prints a Coverage link when the supplier indexes station coverage, with downloads turned off.
 */
package solvedex.gcfuri.browser.pagewriters;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import solvedex.gcfuri.browser.LinkModeEnum;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.protocol.DomainInfo;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFUriParser;

class PopupGCFHelperTest {

    /**
     * Captures printJS output in a StringWriter so each test can search the script text; the flag
     * decides whether the hook is printed as a function or as a null variable.
     */
    private static String js(boolean closeOnExternalCall) {
        StringWriter s = new StringWriter();
        new PopupGCFHelper().printJS(new PrintWriter(s), closeOnExternalCall);
        return s.toString();
    }

    @Test
    void popupActionOpensTheNamedPopup() {
        assertEquals("doPopupOpen('popup_gcf');", new PopupGCFHelper().toPopupAction("popup_gcf"));
        String script = js(true);
        assertTrue(script.contains("function doPopupOpen(id)"));
        assertTrue(script.contains("function doPopupClose(id)"));
    }

    @Test
    void externalCloseHookIsAlwaysDeclared() {
        // moveMap tests doPopupCloseExternalCaller before calling it, so it must exist either way
        assertTrue(js(true).contains("function doPopupCloseExternalCaller()"));
        // With the flag off the hook still exists but is null, so a check on it is false and the
        // call is skipped.
        assertTrue(js(false).contains("var doPopupCloseExternalCaller = null;"));
    }

    @Test
    void titleBlockPrintsTheCoverageLinkWithoutDownloads() throws Exception {
        DomainSupplier supplier = new DomainSupplier();
        // Turning on station coverage indexing is the supplier setting this test relies on to get
        // the Coverage link.
        supplier.supportedData.stations.index_coverage = true;
        ResultWriterContext ctx = new ResultWriterContext(null, null, new DomainInfo(), supplier, LinkModeEnum.explore, true);
        GCFUriFile file = new GCFUriFile(GCFUriParser.parse("gcf://acme.supplier/station/S1/2024/3"), null);
        StringWriter s = new StringWriter();
        new Writer_TitleBlockHelper(new PrintWriter(s), ctx, new ClickableLink(ctx))
                .printTitleBlock(file, null, null, "S1", true, null, null, 0, false, false, 0);
        // The message argument prints the whole title block if the link is missing.
        assertTrue(s.toString().contains(">Coverage</a>"), s.toString());
    }
}
