/*
 * Prints a station value by asking each StationInfoTagType, in declaration order, about the key.
 * The first match is formatted, and null means no type matched.
 */
package solvedex.formats.reports.compiler;

public class GCFBookInfoStationTag extends GCFBookTagGet {
	
	public GCFBookInfoStationTag(int tagID, GCFPubTagAttributeSet attr) throws Exception {
		super(GCFBookTagEnum.info_station, tagID, attr);
	}
	
	@Override
	protected String doGet(GCFBookTagContext context, String format) {
		for (final StationInfoTagType tt : StationInfoTagType.values()) {
			final MatchInfo mi = tt.get(context, key);
			if (mi.matches) return formatAs(mi.value, format);
		}
		return null;
	}

	/**
	 * A match may still carry a null value.
	 */
	static class MatchInfo {
		final boolean matches;
		final Object value;
		MatchInfo() {
			matches = false;
			value = null;
		}
		MatchInfo(Object r) {
			matches = true;
			value = r;
		}
	}
	
}
