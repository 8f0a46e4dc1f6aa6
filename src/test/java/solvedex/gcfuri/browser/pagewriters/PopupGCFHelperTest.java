package solvedex.gcfuri.browser.pagewriters;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class PopupGCFHelperTest {

    /**
     * This collects the script printJS writes, so a test can look for the functions it declares.
     */
    private static String js(boolean closeOnExternalCall) {
        StringWriter s = new StringWriter();
        new PopupGCFHelper().printJS(new PrintWriter(s), closeOnExternalCall);
        return s.toString();
    }

    @Test
    void popupActionOpensTheNamedPopup() {
        assertEquals("doPopupOpen('popup_gcf');", new PopupGCFHelper().toPopupAction("popup_gcf"));
        // With closeOnExternalCall on, the script also defines the external close hook.
        String script = js(true);
        assertTrue(script.contains("function doPopupOpen(id)"));
        assertTrue(script.contains("function doPopupClose(id)"));
    }

    @Test
    void externalCloseHookIsAlwaysDeclared() {
        // moveMap tests doPopupCloseExternalCaller before calling it, so it must exist either way
        assertTrue(js(true).contains("function doPopupCloseExternalCaller()"));
        assertTrue(js(false).contains("var doPopupCloseExternalCaller = null;"));
    }
}
