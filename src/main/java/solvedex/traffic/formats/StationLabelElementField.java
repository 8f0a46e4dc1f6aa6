package solvedex.traffic.formats;

/**
 * The fields a station, direction or channel label can name (header record SL). station tells
 * whether the field is a single-text station attribute (one column of a station table); TC and TS
 * hold one text per vehicle class or speed bin, othersystemid a system name and its ID.
 */
public enum StationLabelElementField implements IdDesc {
	description(true, "Description"),
	regionname(true, "Region"),
	urbanareaname(true, "Urban area"),
	zonename(true, "Zone"),
	groupname(true, "Group"),
	pathid(true, "Path ID"),
	pathname(true, "Path name"),
	pathclass(true, "Path class"),
	pathlrs(true, "Path linear reference"),
	pathlength(true, "Path length"),
	pathdist(true, "Path distance"),
	exitnum(true, "Exit number"),
	from(true, "From"),
	to(true, "To"),
	speedlimit(true, "Speed limit"),
	TC(false, "Vehicle class labels"),
	TS(false, "Speed bin labels"),
	othersystemid(false, "Other system ID");

	public final boolean station;
	private final String title;

	private StationLabelElementField(boolean station, String title) {
		this.station = station;
		this.title = title;
	}

	@Override public String getId() { return name(); }

	@Override public String getDescription() { return title; }

	/** all texts of this station-level label, or null when unset */
	public String[] getLabels(StationLabels SL) {
		return SL.getStationLabelFields(this);
	}

	/** sets this station-level label to the given texts, one per field (othersystemid: system name, ID) */
	public void setLabels(StationLabels SL, String[] labels) {
		SL.addStationLabel(this, this == othersystemid
				? new StationLabels.OtherSystemIDLabelTextValue(labels[0], labels[1])
				: new StationLabels.LabelTextValue(labels));
	}
}
