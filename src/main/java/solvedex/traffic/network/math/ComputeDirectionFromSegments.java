/*
 * Counts how many segments point in each ChannelDirEnum direction and reports the most common one.
 * The set methods pass segments through a filter (matching cardinality, or any predicate) and into
 * inc, and getDir reads the tallies afterwards. Counts build up across calls and nothing resets
 * them.
 */
package solvedex.traffic.network.math;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.network.GCNetworkSegment;

import java.util.function.Predicate;

public class ComputeDirectionFromSegments
{
    /**
     * The array is indexed by enum ordinal, so it has one slot for every ChannelDirEnum constant.
     */
    int[] countDirs = new int[ ChannelDirEnum.values().length ];
    
    public void inc(ChannelDirEnum d)
    {
        countDirs[ d.ordinal() ]++;
    }
    
    public ChannelDirEnum getDir()
    {
        int max = 0;
        ChannelDirEnum result = null;
        for( ChannelDirEnum d : ChannelDirEnum.values())
        {
            // A strict comparison means a tie goes to the earlier constant, for example counts {3,
            // 3} return the first. With no counts at all, the method returns null.
            if( countDirs[ d.ordinal() ] > max )
            {
                max = countDirs[ d.ordinal() ];
                result = d;
            }
        }
        return result;
    }
    
    public void set( Iterable<GCNetworkSegment> segments, boolean cardinality )
    {
        set( segments, new TestCardinality( cardinality ));
    }
    
    public void set( Iterable<GCNetworkSegment> segments, Predicate<GCNetworkSegment> test )
    {
        for(GCNetworkSegment s : segments )
        {
            // A null predicate accepts every segment.
            if( test == null || test.test( s ))
                inc( s.getDirection());
        }
    }
    
    public static class TestCardinality implements Predicate<GCNetworkSegment>
    {
        final boolean cardinality;
        
        public TestCardinality(boolean c)
        {
            cardinality = c;
        }
        
        @Override
        public boolean test(GCNetworkSegment s)
        {
            return s.getCardinality() == cardinality;
        }
        
    }
}
