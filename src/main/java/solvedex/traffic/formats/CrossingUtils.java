package solvedex.traffic.formats;

/**
 * Tells pedestrian channels by their to1 lane usage: a crossing goes over the road, a sidewalk
 * runs beside it.
 */
public class CrossingUtils {

	public static boolean isCrossing(ChannelData cd) {
		// Only the to1 lane's usage is looked at.
		return cd.to1.laneType == ChannelLaneUsageType.crossing;
	}

	public static boolean isSidewalk(ChannelData cd) {
		return cd.to1.laneType == ChannelLaneUsageType.sidewalk;
	}

	public static boolean hasCrossing(RawTrafficDataStation S) {
		// A station with no channels has none.
		for (ChannelData cd : S.getAllChannels()) {
			if (isCrossing(cd)) return true;
		}
		return false;
	}

	public static boolean hasSidewalk(RawTrafficDataStation S) {
		for (ChannelData cd : S.getAllChannels()) {
			if (isSidewalk(cd)) return true;
		}
		return false;
	}
}
