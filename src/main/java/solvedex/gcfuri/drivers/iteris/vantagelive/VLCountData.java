/*
 * Holds the counts for one time block, keyed by movement, with separate motorized and bike totals
 * per movement. Movement names give a direction letter and an optional turn letter, which the enum
 * maps to an approach and a turn. add creates a movement's counts on first use and sums into them,
 * with VLClass choosing the field, and merge folds another block into this one so that separate
 * bike and vehicle responses for the same time end in one object.
 */
package solvedex.gcfuri.drivers.iteris.vantagelive;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelTurnEnum;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts for one time block, by movement and vehicle class.
 */
public class VLCountData
{
    public static enum MovementEnum
    {
        nb,
        eb,
        sb,
        wb,
        nbl,
        nbt,
        nbr,
        ebl,
        ebt,
        ebr,
        sbl,
        sbt,
        sbr,
        wbl,
        wbt,
        wbr;
        
        public ChannelDirEnum getApproach()
        {
            // The approach is the opposite of the direction named by the first letter, so nbl and
            // nb share an approach.
            return getDepart().getOppositeDir();
        }
        public ChannelDirEnum getDepart()
        {
            char c = name().charAt(0);
                 if (c == 'n') return ChannelDirEnum.n;
            else if (c == 'e') return ChannelDirEnum.e;
            else if (c == 's') return ChannelDirEnum.s;
            else if (c == 'w') return ChannelDirEnum.w;
            // Every constant shown starts with n, e, s or w, so undefined is never returned for
            // them.
            return ChannelDirEnum.undefined;
        }
        public ChannelTurnEnum getTurn()
        {
            // Two-letter names such as nb carry no turn letter and fall through to through, so nb
            // and nbt report the same turn.
            if (name().length() == 3)
            {
                char c = name().charAt(2);
                     if (c == 'l') return ChannelTurnEnum.left;
                else if (c == 'r') return ChannelTurnEnum.right;
                else if (c == 't') return ChannelTurnEnum.through;
            }
            return ChannelTurnEnum.through;
        }
    }
    /**
     * The time of the data, in milliseconds.
     */
    public long time;
    
    /**
     * Counts for each vehicle class.
     */
    public class ClassCounts
    {
        public int motorized;
        public int bike;
        public int getTotal()
        {
            return motorized + bike;
        }
    }
    
    /**
     * The counts for each movement.
     */
    private final Map<MovementEnum,ClassCounts> counts = new HashMap<>();
    
    /**
     * Only movements that were added appear, even those added with a count of zero.
     */
    public Collection<MovementEnum> getMovements()
    {
        return counts.keySet();
    }
    
    public void add(MovementEnum mvt, VLClass vehClass, int count)
    {
        ClassCounts c = counts.get(mvt);
        if (c == null)
        {
            c = new ClassCounts();
            counts.put(mvt,c);
        }
        // Counts are summed, so adding 3 and then 2 for the same movement and class leaves 5.
        vehClass.add(c, count);
    }
    
    /**
     * Adds the counts of another block to whatever had been added previously.
     */
    public void merge(VLCountData vlc)
    {
        for(Map.Entry<MovementEnum, ClassCounts> e:vlc.counts.entrySet())
        {
            // Both classes are added for each entry, so bike 2 here merged with motorized 5 from
            // vlc gives bike 2 and motorized 5.
            add(e.getKey(), VLClass.motorized,  e.getValue().motorized);
            add(e.getKey(), VLClass.bike,       e.getValue().bike);
        }
    }
    /**
     * Get count of movement for a vehicle class.
     */
    public int get(MovementEnum mvt, VLClass vehclass)
    {
        ClassCounts c = counts.get(mvt);
        // A movement that was never added counts as 0 rather than failing.
        return c != null ? vehclass.get(c) : 0;
    }
    /**
     * Just for printout.
     */
    public int getTotal()
    {
        int result = 0;
        for (ClassCounts i:counts.values())
            result += i.getTotal();
        return result;
    }
    @Override
    public String toString()
    {
        return Integer.toString(getTotal());
    }
    /**
     * Each constant overrides add and get to touch only its own field of ClassCounts.
     */
    static enum VLClass
    {
        bike { public void add(ClassCounts c, int count) { c.bike += count; }
               public int get(ClassCounts c) { return c.bike; } },
        motorized { public void add(ClassCounts c, int count) { c.motorized += count; }
               public int get(ClassCounts c) { return c.motorized; } };
        
        public abstract void add(ClassCounts c, int count);
        public abstract int get(ClassCounts c);
    }
}
