/*
 * Walks a directory tree recursively. It either tallies files and bytes, or deletes the files a
 * predicate accepts and counts each successful deletion.
 */
package solvedex.gcfuri.browser;

import java.io.File;
import java.util.function.Predicate;

/** file counting and deleting inside cache dirs
 *  
 **/
public class DomainCacheDirOps {
  /**
   * Adds into a caller-owned two-slot array instead of returning, so the recursive calls add to
   * the same totals: slot 0 gets the file count and slot 1 the total bytes. A null or missing dir
   * leaves the array unchanged.
   */
  public static void getFileCount(File dir,long[] result) {
    if ((dir==null) || (!dir.exists())) return;
    for (File file : dir.listFiles()) {
      if (file.isDirectory()) {
        getFileCount(file,result);
      } else {
        result[0]++;        // count
        result[1]+=file.length();   // disk space
      }
    }
  }
   
  public static int clearDir(File dir,boolean deleteParent) {
    return clearDir(dir,new DeleteAll(),deleteParent);
  }

  /**
   * Recursion passes the same deleteParent flag, so when it is true the emptied subdirectories are
   * removed too. Directories never add to the returned count.
   */
  public static int clearDir(File dir,Predicate<File> decider,boolean deleteParent) {
    int result=0;
    File[] files=dir.listFiles();
    if (files==null) return result;
    for (File file : files) {
      if (file.isDirectory()) {
        result+=clearDir(file,decider,deleteParent);
      } else {
        if (decider.test(file)) if (file.delete()) result++;
      }
    }
    if (deleteParent) dir.delete();   // if can't delete, just ignore
    return result;
  }
  
  static class DeleteAll implements Predicate<File> {
    @Override public boolean test(File file) {
      return true;
    }
  }     
}
