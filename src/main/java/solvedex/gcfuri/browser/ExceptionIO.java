/*
 * Writes an error file as the uri line, a blank line, then the error text. load reads such a file
 * back into an Exception built from its third line.
 */
package solvedex.gcfuri.browser;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfuri.protocol.GCFUri;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public class ExceptionIO {
  public static Exception load(File errorFile) {
    if (errorFile.exists()) try {
      List<String> lines=CopyUtils.loadStrings(errorFile);
      // Index 2 is the line after the uri and the blank line. That is the message in the String
      // variant, or the first stack trace line when printStackTrace wrote the file.
      return new Exception(lines.get(2)); // only the message line is kept, the stack trace is not restored
    } catch (Exception ex) {
      return null;    // silently return nothing
    }
    return null;
  }
  
  /**
   * Any failure to open or write is swallowed, so the caller gets no sign that nothing was
   * written.
   */
  public static void printFile(GCFUri uri,Exception ex,File errorFile) {
    try {
      PrintWriter err=new PrintWriter(errorFile);
      try {
        err.println(uri);
        err.println();
        err.flush();
        ex.printStackTrace(err);
      } finally {
        err.close();
      }
    } catch (Exception ex2) {
    }    
  }
  
  public static void printFile(String uri,String message,String stackTrace,File errorFile) {
    try {
      PrintWriter err=new PrintWriter(errorFile);
      try {
        err.println(uri==null?"?":uri);
        err.println();
        err.flush();
        err.println(message==null?"?":message);
        err.println();
        err.flush();
        if (stackTrace!=null) err.println(stackTrace);
        err.flush();
      } finally {
        err.close();
      }
    } catch (Exception ex2) {
    }    
  }  
}
