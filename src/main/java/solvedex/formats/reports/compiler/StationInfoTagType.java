/*
 * Resolves a station-info tag key against the header of the file held in the tag context. The
 * result is a MatchInfo holding the found value, or an empty MatchInfo when the key does not apply
 * to the constant. Each constant checks the key and then reads its own section of
 * context.currentFile.
 */
package solvedex.formats.reports.compiler;

import solvedex.formats.reports.compiler.GCFBookInfoStationTag.MatchInfo;
import solvedex.traffic.formats.EquipmentStationElementField;
import solvedex.traffic.formats.StationLabelElementField;

public enum StationInfoTagType {
  station_id {
    @Override public MatchInfo get(GCFBookTagContext context,String keyValue) {
      // Only the exact key "id" matches; any other key gives an empty match.
      if (keyValue.equals("id")) return new MatchInfo(context.currentFile.getStationID());
      else return new MatchInfo();
    }
  },
  SL {
    @Override public MatchInfo get(GCFBookTagContext context,String keyValue) {
      try {
        // The key must be the exact name of a StationLabelElementField constant; an unknown key
        // throws, and the catch turns it into an empty match.
        StationLabelElementField field = StationLabelElementField.valueOf(keyValue);
        return new MatchInfo(context.currentFile.header.S.SL.getStationLabel(field)); 
      } catch (Exception ignore) {
        return new MatchInfo();
      }
    }
  },
  SG {
    @Override public MatchInfo get(GCFBookTagContext context,String keyValue) {
      // SG, SN and ST match only a key equal to their own constant name, for example key "SG"
      // under SG.
      if (keyValue.equals(name())) {
        return new MatchInfo(context.currentFile.header.S.SG);
      } else {
        return new MatchInfo();
      }
    }
  },
  SE {
    @Override public MatchInfo get(GCFBookTagContext context,String keyValue) {
      try {
        // Works like SL but with equipment fields, and any failure falls through to an empty
        // match.
        EquipmentStationElementField field = EquipmentStationElementField.valueOf(keyValue);
        return new MatchInfo(context.currentFile.header.S.SE.getStationRec(field));
      } catch (Exception ignore) {}
      return new MatchInfo();
    }
  },
  
  SN {
    @Override public MatchInfo get(GCFBookTagContext context,String keyValue) {
      if (keyValue.equals(name())) {
        // SN is converted with toString, while SG and ST pass the header value as it is.
        return new MatchInfo(context.currentFile.header.S.SN.toString());
      } else {
        return new MatchInfo();
      }
    }
  },
  ST {
    @Override public MatchInfo get(GCFBookTagContext context,String keyValue) {
      if (keyValue.equals(name())) {
        return new MatchInfo(context.currentFile.header.S.ST);
      } else {
        return new MatchInfo();
      }
    }
  };
  /**
   * Outside SL and SE, context.currentFile and its header are read with no catch, so a missing
   * file propagates as an exception.
   */
  public abstract MatchInfo get(GCFBookTagContext c,String keyValue);
}
