/*
 * Keeps a stack of visited uris plus the last added file. goBack drops the current top and returns
 * the entry below it.
 */
package solvedex.gcfuri.browser;

import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.protocol.GCFUri;

import java.util.Stack;

// stack of visited uris, used for going back
public class GCFBrowserHistory {    
  private final Stack<GCFUri> stack=new Stack<>();
  private GCFUriFile last;

  public GCFUri getCurrent() {
    return last!=null?last.uri:null;
  }

  /**
   * With fewer than two entries the empty-stack exception is caught and null is returned, but a
   * single top entry is already gone.
   */
  public GCFUri goBack() {
    try {
      stack.pop();    // ignore top
      return stack.pop();
    } catch (Exception ex) {
      return null;
    }
  }

  protected void add(GCFUriFile file) {
    last=file;
    stack.push(file.uri);
  }
}
