package solvedex.gcfuri.browser;

import java.util.function.UnaryOperator;

// gets the ID formatter if available, gctraffic can add StandardIDFormatter
public class FixIDFactory {
  private static UnaryOperator<String> formatter;
  
  /**
   * Caches the first result, so the reflective lookup runs at most once per process; synchronized
   * so concurrent callers share one instance.
   */
  public static synchronized UnaryOperator<String> create() {
    if (formatter!=null) return formatter;    
    try {
      formatter=(UnaryOperator<String>)Class.forName("solvedex.gctraffic.fileindex.StandardIDFormatter").newInstance();
    } catch (Throwable th) {
      formatter=new DefaultFixIDOperator();                           // falls back to returning ids unchanged
    }
    return formatter;
  }
  private static class DefaultFixIDOperator implements UnaryOperator<String> {
    @Override public String apply(String value) {
      return value;
    }
  }
}
