/*
 * Builds a display label for a channel from an optional prefixed channel ID followed by either the
 * station-label description or the channel's direction and lane.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.function.Function;

public class ChannelLabeler implements Function<ChannelData,String> {
public boolean addChID = true;
public boolean useDescriptionIfAvailable = true;
/**
 * Public and mutable; ChannelFormatLabeling replaces it through setFormatData.
 */
public String prefix = "Ch ";

public String getLabel(ChannelData ch) { return apply(ch); }

public String toString(int chID) { return prefix + chID; }

/* ch@NotNull  */
@Override public String apply(ChannelData ch) {
  StringBuilder result = new StringBuilder();
  // With the default prefix, channel 3 starts as "Ch 3".
  if (this.addChID) result.append(this.toString(ch.getChannelID()));
  String description = null;
  
  if (useDescriptionIfAvailable) {
    description = ch.getHeader().SL.getChannelLabel(ch.getChannelID(),StationLabelElementField.description);
  } 
  
  // A description takes precedence over direction, and a lane is added only after a defined
  // direction. With addChID false the label starts with ": ", for example ": " plus the
  // description.
  if (description != null) {
    result.append(": "); result.append(description);
  } else if (ch.to1.getDir() != ChannelDirEnum.undefined) { 
    result.append(": "); 
    result.append(ch.to1.getDir().getDescription());
    if (ch.to1.lane !=  ChannelLaneData.undefined) {
      result.append(' ');
      result.append(ch.to1.lane.getDescription());
    }
  }
  return result.toString();
}
}
