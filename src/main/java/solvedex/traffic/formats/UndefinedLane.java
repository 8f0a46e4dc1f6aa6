/*
 * Lane variant that reports code -1 and the description "Undefined".
 */
package solvedex.traffic.formats;

class UndefinedLane extends ChannelLaneData {

    protected static final int CODE = -1;

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public String getDescription() {
        return "Undefined";
    }
}
