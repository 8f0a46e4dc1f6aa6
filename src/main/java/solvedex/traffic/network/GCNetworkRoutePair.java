/*
 * Groups the two travel directions of a route, either of which may be null. Queries prefer the
 * positive route and fall back to the negative one. Length sums both directions, and the highest
 * sequence ID is the larger of the two. Moves are applied to both routes so they stay aligned.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.LatLongCoordinate;

/**
 * A direction pair of GCNetworkRoute
 */
public class GCNetworkRoutePair extends GCNetworkObjectImpl
{

    public GCNetworkRoutePair()
    {
        // A new pair starts with ID -1.
        ID = -1;
    }

    @Override
    public String getSourceID()
    {
        // When the positive route exists but its source ID is null, the result is null and the
        // negative route is not consulted.
        if (this.positive != null)
        {
            return positive.getSourceID();
        }
        if (this.negative != null)
        {
            return negative.getSourceID();
        }
        return null;
    }

    /**
     * get the line instance for the given cardinality
     *
     * @param cardinality true for the positive route, false for the negative one
     * @return null if not found
     */
    public GCNetworkRoute get(boolean cardinality)
    {
        return (cardinality) ? positive : negative;
    }

    @Override
    public long getOwner()
    {
        if (positive != null)
        {
            return positive.owner;
        }
        if (negative != null)
        {
            return negative.owner;
        }
        // 0 is returned when both directions are missing.
        return 0;
    }

    public GCNetworkRoute positive;
    public GCNetworkRoute negative;

    public int getMaxSequenceID()
    {
        // Starting from 0 means a pair with no routes reports 0; with positive 4 and negative 7
        // the result is 7.
        int result = (positive != null) ? positive.getMaxSequenceID() : 0;
        if (negative != null)
        {
            int negSeq = negative.getMaxSequenceID();
            if (negSeq > result)
            {
                result = negSeq;
            }
        }
        return result;
    }

    /**
     * the line length in meters
     *
     * @return the line length in meters
     */
    @Override
    public long lengthM()
    {
        long result = 0;
        if (positive != null)
        {
            result += positive.lengthM();
        }
        if (negative != null)
        {
            result += negative.lengthM();
        }
        return result;
    }

    public boolean hasData()
    {
        // Depends on getSourceID, so a pair whose positive route has a null source ID counts as
        // empty even if the negative route has one.
        return getSourceID() != null;
    }

    @Override
    public LatLongCoordinate getCoordinate()
    {
        if (positive != null)
        {
            return positive.getCoordinate();
        }
        if (negative != null)
        {
            return negative.getCoordinate();
        }
        return null;
    }

    @Override
    public void moveTo(ChannelDirEnum dir, int meters)
    {
        if (positive != null)
        {
            positive.moveTo(dir, meters);
        }
        if (negative != null)
        {
            negative.moveTo(dir, meters);
        }
    }

}
