package solvedex.traffic.formats;

/**
 * Turn a movement makes at an intersection, judged from its direction of travel on the way in to
 * its direction on the way out.
 */
public enum ChannelTurnEnum {
	/**
	 * Two 45 degree steps each way, so left and right are 90 degree turns.
	 */
	left(-2),
	through(0),
	right(2);

	/** clockwise 45 degree steps from the direction of travel in to the direction out */
	public final int rotation;

	private ChannelTurnEnum(int rotation) { this.rotation = rotation; }

	/**
	 * The leg a movement leaves by, when it comes in from the approach leg: travel runs to the
	 * opposite of the approach, then turns.
	 */
	public ChannelDirEnum getDepart(ChannelDirEnum approach) {
		if (approach == ChannelDirEnum.undefined) return ChannelDirEnum.undefined;
		// E.g. approach s: travel heads n, and a right turn (+2) leaves by e.
		return approach.getOppositeDir().getRotatedDir(rotation);
	}

	/**
	 * The turn from the approach leg to the depart leg: null when a leg is undefined or for a
	 * U-turn; bends of 45 degrees count as through, 90 and 135 as left or right.
	 */
	public static ChannelTurnEnum compute(ChannelDirEnum approach, ChannelDirEnum depart) {
		if (approach == ChannelDirEnum.undefined || depart == ChannelDirEnum.undefined) return null;
		int travelIn = approach.getOppositeDir().getCode();
		// E.g. approach s, depart e: travel in is n (code 1), floorMod(3 - 1, 8) = 2, a right
		// turn.
		int steps = Math.floorMod(depart.getCode() - travelIn, 8);
		if (steps <= 1 || steps == 7) return through;
		// Four steps means leaving by the approach leg.
		if (steps == 4) return null;
		return steps < 4 ? right : left;
	}
}
