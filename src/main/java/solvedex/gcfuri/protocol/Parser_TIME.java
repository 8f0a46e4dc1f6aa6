/*
 * Decodes station coverage files with a fresh decoder per call, so daily ext attributes are
 * skipped.
 */
package solvedex.gcfuri.protocol;

import java.io.File;

public class Parser_TIME implements GCFUriFileTypeParser {

  public Object parse(File f) throws Exception {
    StationCoverageDataDecoder decoder = new StationCoverageDataDecoder();
    return decoder.parseStationCoverage(f);
  }

}
