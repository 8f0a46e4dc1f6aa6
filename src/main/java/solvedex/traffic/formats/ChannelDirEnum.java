package solvedex.traffic.formats;

/**
 * Compass direction of a channel leg. The code is the position in values(): undefined is 0, then
 * the eight directions clockwise from north (n=1, ne=2, e=3, ... nw=8), so one code step is 45
 * degrees.
 */
public enum ChannelDirEnum implements IdDesc {
	/**
	 * Codes are the ordinal, so the constants must stay in this order: fromCode, fromAngle,
	 * getDegrees and getRotatedDir all count on n being 1 and each next constant being 45 degrees
	 * further clockwise.
	 */
	undefined("-", "Undefined", -1),
	n("N", "North", 0),
	ne("NE", "North East", 4),
	e("E", "East", 2),
	se("SE", "South East", 7),
	s("S", "South", 1),
	sw("SW", "South West", 5),
	w("W", "West", 3),
	nw("NW", "North West", 6);

	public final String shortLabel;
	private final String description;
	/** order used to pick the primary of two directions: north and east first, -1 for none */
	private final int twoWaySortingCode;

	private ChannelDirEnum(String shortLabel, String description, int twoWaySortingCode) {
		this.shortLabel = shortLabel;
		this.description = description;
		this.twoWaySortingCode = twoWaySortingCode;
	}

	public int getCode() { return ordinal(); }

	/** Unknown codes give undefined. */
	public static ChannelDirEnum fromCode(int code) {
		ChannelDirEnum[] all = values();
		if (code < 0 || code >= all.length) return undefined;
		return all[code];
	}

	/** Nearest of the eight directions to a bearing clockwise from north. */
	public static ChannelDirEnum fromAngle(CoordinateAngle angle) {
		// Java's % keeps the sign, so a negative bearing is brought into 0..360 here; e.g. -30
		// gives 330.
		double deg = angle.toDegrees() % 360d;
		if (deg < 0) deg += 360d;
		// The % 8 folds a bearing near 360 back to north: 350 / 45 = 7.78, rounded 8, gives step
		// 0, n.
		int step = (int) Math.round(deg / 45d) % 8;
		return fromCode(1 + step);
	}

	/** Bearing in degrees clockwise from north; undefined has none (NaN). */
	public double getDegrees() {
		if (this == undefined) return Double.NaN;
		return (getCode() - 1) * 45d;
	}

	@Override public String getId() { return name(); }

	@Override public String getDescription() { return description; }

	public ChannelDirEnum getOppositeDir() {
		return getRotatedDir(4);
	}

	/**
	 * Rotates clockwise by the number of 45 degree steps (negative for counterclockwise); undefined
	 * has no rotation and gives null.
	 */
	public ChannelDirEnum getRotatedDir(int numberOf45Degrees) {
		if (this == undefined) return null;
		// floorMod keeps the step in 0..7 for counterclockwise turns; e.g. n rotated by -1 gives
		// floorMod(-1, 8) = 7, nw.
		int step = Math.floorMod(getCode() - 1 + numberOf45Degrees, 8);
		return fromCode(1 + step);
	}

	public int getTwoWaySortingCode() { return twoWaySortingCode; }

	/** True for n, ne, e and nw: the half of each two-way pair that leads (see BiDirValue.N_E). */
	public boolean isNorthOrEast() {
		return this == n || this == ne || this == e || this == nw;
	}
}
