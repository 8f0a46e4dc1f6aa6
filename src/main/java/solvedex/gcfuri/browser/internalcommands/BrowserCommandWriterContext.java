/*
 * Writer context for browser command pages, adding per-domain options on top of the shared
 * result-writer context.
 */
package solvedex.gcfuri.browser.internalcommands;

import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.browser.LinkModeEnum;
import solvedex.gcfuri.browser.pagewriters.GCFDomainOptions;
import solvedex.gcfuri.browser.pagewriters.ResultWriterContext;

public class BrowserCommandWriterContext extends ResultWriterContext {
    public BrowserCommandWriterContext(GCFWebBrowser gcfWebBrowser, LinkModeEnum linkMode) {
        super(gcfWebBrowser, linkMode);
    }

    /**
     * Builds a new options object on every call and loads it from the options file of that
     * domain's cache.
     */
    public GCFDomainOptions getDomainOptions(String domainID) {
        GCFDomainOptions result = new GCFDomainOptions();
        result.load(super.getDomainCache(domainID).getOptionsFile());
        return result;
    }

}
