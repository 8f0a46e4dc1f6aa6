/*
 * Lane data whose code is the fixed value 0, described as "Combined lanes".
 */
package solvedex.traffic.formats;

class CombinedLanes extends solvedex.traffic.formats.ChannelLaneData {
    protected static final int CODE = 0;

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public String getDescription() {
        return "Combined lanes";
    }
}
