/*
 * Decodes a raw traffic data text file through RawTrafficDataFileTXTDecoder.
 */
package solvedex.gcfuri.protocol;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;

public class Parser_GCF implements GCFUriFileTypeParser {
  /**
   * Passed unchanged to the decoder on every parse; set it before calling parse.
   */
  public boolean loadBody = false;

  public Object parse(File f) throws Exception {
    return parseRawTrafficData(f);
  }

  public RawTrafficData parseRawTrafficData(File f) throws Exception {
    return RawTrafficDataFileTXTDecoder.loadFromFile(f, loadBody);
  }

}
