/*
 * Parses a channel filter string into a FilterMatch that decides whether a header's channel
 * passes. A filter can accept every channel, one bidirectional side, or a single channel ID.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;

public class ChannelFilter {
  public static FilterMatch createFilterMatch(String value) {
    // Null and "all" both select every channel.
    if (value == null || value.equals("all")) {
      return new DirEnum_all();
    } else try { 
     if (value.equals(DirEnum_dirto_pos.ID)) {
      return new DirEnum_dirto_pos();
    } else if (value.equals(DirEnum_dirto_neg.ID)) {
      return new DirEnum_dirto_neg();
    } else { 
      // Any other value must be an integer channel ID, so "3" matches only channel 3, while "abc"
      // throws and the catch falls back to every channel.
      int channelID = Integer.parseInt(value); 
      return new DirEnum_channel(channelID);
    }
    } catch (Exception ignore) { return new DirEnum_all(); }
  }
  
  interface FilterMatch { public boolean matches(RawTrafficDataHeader header,int channelID) throws Exception; }
  
  static class DirEnum_all implements FilterMatch {
    static final String ID = "all";
    @Override public boolean matches(RawTrafficDataHeader header,int channelID) throws Exception { return true; }
  }
  static class DirEnum_dirto_pos implements FilterMatch { 
    static final String ID = "dirto_pos";
    
    @Override public boolean matches(RawTrafficDataHeader header,int channelID) throws Exception { 
      // The positive side is N_E and the negative side (below) is S_W, as reported by the station
      // for the channel.
      return header.S.getBiDirValue(channelID) == RawTrafficDataStation.BiDirValue.N_E; 
    }   
  }
  
  static class DirEnum_dirto_neg implements FilterMatch {
    static final String ID = "dirto_neg";
    @Override public boolean matches(RawTrafficDataHeader header,int channelID) throws Exception { 
      return header.S.getBiDirValue(channelID) == RawTrafficDataStation.BiDirValue.S_W; 
    }
  }
  
  static class DirEnum_channel implements FilterMatch { 
    private final int ch;
    private DirEnum_channel(int channelID) { ch = channelID; }
    @Override public boolean matches(RawTrafficDataHeader header,int channelID) throws Exception { 
      // The header is ignored; only the channel ID is compared.
      return channelID == ch; 
    }
  }
}
