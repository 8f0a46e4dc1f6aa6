/*
 * Merges tallies that share both a channel and an actual start time into one record by summing
 * their totals, then replaces the data's tallies with the merged set in sorted order.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.HashMap;
import java.util.Objects;

public class CombineTallies implements RawTrafficDataOperator
{

    @Override
    public void operate(RawTrafficData data) throws Exception
    { // sum tallies that share the same channel and time
        // The first tally seen for a key becomes the accumulator and later tallies are added into
        // it, so that record object is changed in place.
        HashMap<TimeChannel, VehicleTallyRec> map = new HashMap<>();

        for (VehicleTallyRec t : data.tallies())
        { 
           TimeChannel tc = new TimeChannel(t.channelID, t.getTimeActualStart());
           if( map.containsKey(tc))
           {
               VehicleTallyRec vtr = map.get(tc);
               vtr.addToTotals(t);
           }
           else
           {
               map.put(tc, t);
           }
        }

        // HashMap iteration order is arbitrary, which is why the tallies are sorted again after
        // being re-added.
        data.clearTallies();
        data.addTallies(map.values());
        data.sortTallies();
    }
    /**
     * Key made of channel ID and start time; equals and hashCode use the same two fields, so equal
     * keys hash alike.
     */
    private static class TimeChannel
    {

        private int channel;
        private long time;

        public TimeChannel(int channel, long time)
        {
            this.channel = channel;
            this.time = time;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(channel, time);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            TimeChannel other = (TimeChannel) obj;

            return (channel == other.channel) && (time == other.time);
        }

    }

}
