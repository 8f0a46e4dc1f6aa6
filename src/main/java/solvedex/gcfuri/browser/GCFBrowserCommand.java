/*
 * Each constant writes one built-in page to a file through its writer class and returns that file.
 * exec wraps the file in a GCFUriFile with a null uri. cache overwrites the fixed index.html
 * listing in the cache root on every call. help, feedback and settings each write into a file
 * obtained from createHistoryFile. The listener parameter is passed through, but no constant uses
 * it.
 */
package solvedex.gcfuri.browser;

import solvedex.gcfuri.browser.internalcommands.BrowserCommandWriterContext;
import solvedex.gcfuri.browser.internalcommands.Writer_Cache;
import solvedex.gcfuri.browser.internalcommands.Writer_DomainOptions;
import solvedex.gcfuri.browser.internalcommands.Writer_Feedback;
import solvedex.gcfuri.browser.internalcommands.Writer_Help;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.get.GCFUriGetListener;

import java.io.File;

// built-in browser commands, each writes a page file for a gcbrowser:// uri
public enum GCFBrowserCommand {
  cache {
    @Override protected File doExec(GCFBrowserCommandUri uri,GCFWebBrowser gcfWebBrowser,LinkModeEnum linkMode,GCFUriGetListener listener) throws Exception {
      // The context carries the browser and the link mode to the writer.
      BrowserCommandWriterContext context=new BrowserCommandWriterContext(gcfWebBrowser,linkMode);
      // Uses the same index.html path on every call, not a history file, so the previous listing
      // is replaced.
      File listing=gcfWebBrowser.getCache().getCacheListing();
      Writer_Cache writer=new Writer_Cache(uri, context);
      writer.write(listing);
      return listing;
    }
  },

  help {
    @Override protected File doExec(GCFBrowserCommandUri uri,GCFWebBrowser gcfWebBrowser,LinkModeEnum linkMode,GCFUriGetListener listener) throws Exception {
      BrowserCommandWriterContext context=new BrowserCommandWriterContext(gcfWebBrowser,linkMode);
      // The page goes into a file from createHistoryFile, not into the shared cache listing.
      File result=gcfWebBrowser.createHistoryFile();
      Writer_Help writer=new Writer_Help(uri, context);
      writer.write(result);
      return result;
    }
  },
  
  feedback {
    @Override protected File doExec(GCFBrowserCommandUri uri,GCFWebBrowser gcfWebBrowser,LinkModeEnum linkMode,GCFUriGetListener listener) throws Exception {
      BrowserCommandWriterContext context=new BrowserCommandWriterContext(gcfWebBrowser,linkMode);
      File result=gcfWebBrowser.createHistoryFile();
      Writer_Feedback writer=new Writer_Feedback(uri, context);
      writer.write(result);
      return result;
    }
  },  
  
  // show list of domain options
    
  settings {
    @Override protected File doExec(GCFBrowserCommandUri uri,GCFWebBrowser gcfWebBrowser,LinkModeEnum linkMode,GCFUriGetListener listener) throws Exception {
      BrowserCommandWriterContext context=new BrowserCommandWriterContext(gcfWebBrowser,linkMode);
      File result=gcfWebBrowser.createHistoryFile();
      Writer_DomainOptions writer=new Writer_DomainOptions(uri, context);
      writer.write(result);
      return result;
    }
  };
  
  // writes the command's page file and returns it
  protected abstract File doExec(GCFBrowserCommandUri uri,GCFWebBrowser gcfWebBrowser,LinkModeEnum linkMode,GCFUriGetListener listener) throws Exception;

  /**
   * Final, so constants can only change doExec. The result carries the file but no GCFUri.
   */
  public final GCFUriFile exec(GCFBrowserCommandUri uri,GCFWebBrowser gcfWebBrowser,LinkModeEnum linkMode,GCFUriGetListener listener) throws Exception {    
    File file=doExec(uri,gcfWebBrowser,linkMode,listener);
    GCFUriFile result=new GCFUriFile(null,file);
    return result;
  }
}
