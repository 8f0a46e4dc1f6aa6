package solvedex.gcfuri.browser;

public interface GCFAdapterService {
  /**
   * The browser is passed in so the service can call back into it.
   */
  public void startUp(GCFWebBrowser b) throws Exception;  // throws error if can't initialize
  public void shutdown();
}
