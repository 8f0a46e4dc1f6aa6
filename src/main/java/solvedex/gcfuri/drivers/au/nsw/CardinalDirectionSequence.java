/*
 * Holds a direction code and name from a record and maps the code to a channel of a traffic data
 * header. getChannel uses isBothDirections to choose between the header's first channel and a
 * lookup built from getToDir.
 */
package solvedex.gcfuri.drivers.au.nsw;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class CardinalDirectionSequence {
    public String cardinal_direction_seq;
    public String cardinal_direction_name;
    
    public ChannelDirEnum getToDir() {
        // The whole code string is parsed as one integer, so this only gives a single direction
        // when the code has one digit.
        return ChannelDirEnum.fromCode(Integer.parseInt(cardinal_direction_seq));
    }

    public boolean isBothDirections() {
        // A code such as "12" has more than one character and counts as both directions. A code
        // such as "3" counts as one direction.
        return cardinal_direction_seq.length() > 1;
    }

    public ChannelData getChannel(RawTrafficDataHeader header) {
        if (isBothDirections()) {
            return header.getChannel(0);
        } else {
            ChannelDirEnum toDir = getToDir();
            // Looks up the channel by passing the opposite of the parsed direction, then the
            // parsed direction, with an undefined lane.
            return header.S.getChannel(toDir.getOppositeDir(), toDir, ChannelLaneData.undefined);
        }
    }
}
