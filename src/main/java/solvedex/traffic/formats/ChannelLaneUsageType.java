package solvedex.traffic.formats;

import java.util.Arrays;
import java.util.Collection;

/**
 * What a channel's lane is used for; the code is the value written for the lane usage.
 */
public enum ChannelLaneUsageType implements IdDesc {
	/**
	 * The code, not the ordinal, is what is written; changing a code changes how stored files read
	 * back.
	 */
	undefined(0, "Undefined"),
	road(1, "Road"),
	crossing(2, "Crossing"),
	sidewalk(3, "Sidewalk");

	private final int code;
	private final String description;

	private ChannelLaneUsageType(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() { return code; }

	@Override public String getId() { return name(); }

	@Override public String getDescription() { return description; }

	/** Unknown codes give undefined. */
	public static ChannelLaneUsageType fromCode(int code) {
		for (ChannelLaneUsageType t : values()) {
			if (t.code == code) return t;
		}
		return undefined;
	}

	/** The usage types that carry pedestrians. */
	public static Collection<ChannelLaneUsageType> withPeds() {
		// A new fixed-size list on each call; add or remove on it throws
		// UnsupportedOperationException.
		return Arrays.asList(crossing, sidewalk);
	}
}
