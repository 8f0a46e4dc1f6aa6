package solvedex.traffic.formats;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lane of a channel, by code: -1 undefined, 0 all lanes combined, 1 and up a numbered lane.
 * fromCode hands out one shared object per code, so lanes may be compared with ==.
 */
public class ChannelLaneData implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final ChannelLaneData undefined = new UndefinedLane();
	public static final ChannelLaneData combined = new CombinedLanes();

	private static final ConcurrentHashMap<Integer, ChannelLaneData> numbered = new ConcurrentHashMap<>();

	private final int code;

	/** for the fixed lanes, which give their own code */
	ChannelLaneData() { this(UndefinedLane.CODE); }

	private ChannelLaneData(int code) { this.code = code; }

	/** Codes below -1 count as undefined. */
	public static ChannelLaneData fromCode(int code) {
		if (code <= UndefinedLane.CODE) return undefined;
		if (code == CombinedLanes.CODE) return combined;
		return numbered.computeIfAbsent(code, ChannelLaneData::new);
	}

	public int getCode() { return code; }

	/** a lane read back from a stream is the shared object of its code */
	protected Object readResolve() { return fromCode(getCode()); }

	public String getId() { return Integer.toString(getCode()); }

	public String getDescription() { return "Lane " + getCode(); }

	/** the lane code, e.g. "2" */
	@Override
	public String toString() { return getId(); }
}
