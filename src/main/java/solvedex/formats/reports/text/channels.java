/*
 * Builds a text report with one series per station channel. For each channel it lists the
 * description, centroid latitude and longitude, from and to direction, lane, surface type and
 * computed turning movement. doCreate builds the table from the header and then calls add, an
 * empty hook that subclasses can override to append values. doInit accepts every file.
 */
package solvedex.formats.reports.text;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.TextReportData;
import solvedex.formats.reports.TextReportFragment;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.StationLabels;

public class channels implements TextReportFragment {
	@Override
	public String getKey() {
		return "channels";
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName,
			RawTrafficData countdata,
			FragmentComputationOptions computationOptions) {
		return true;
	}

	@Override
	public final TextReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData countdata) {
		TextReportData result = createReport(countdata.header);
		add(fileName, countdata, result);
		return result;
	}

	public TextReportData createReport(RawTrafficDataHeader header) {
		// Both arrays are sized by getNumberOfChannels and filled in getAllChannels order, so the
		// two counts must agree. A channel with ID 3 gives key "3" and title "Channel 3".
		String[] seriesKeys = new String[header.S.getNumberOfChannels()];
		String[] seriesTitles = new String[header.S.getNumberOfChannels()];
		int i = 0;
		for (ChannelData cd : header.S.getAllChannels()) {
			seriesKeys[i] = Integer.toString(cd.getChannelID());
			seriesTitles[i] = "Channel " + cd.getChannelID();
			i++;
		}
		TextReportData result = new TextReportData(getKey(),
				"Channel Details", seriesKeys, seriesTitles);

		// seriesID follows the same iteration order as the array fill above, so series i holds the
		// values of the i-th channel.
		int seriesID = 0;
		for (ChannelData cd : header.S.getAllChannels()) {
			StationLabels.LabelSetForElement ls = cd.getLabels();
			// Channels without a label set get no description entry. Geometry and endpoints below
			// are read without a null check.
			if (ls != null)
				result.putStation(seriesID, "description",
						ls.get(StationLabelElementField.description),
						"Description");
			result.putStation(seriesID, "latitude", cd.getGeometry()
					.getCentroid().getLatitude(), "Latitude");
			result.putStation(seriesID, "longitude", cd.getGeometry()
					.getCentroid().getLongitude(), "Longitude");
			result.putStation(seriesID, "from_dir", cd.from.getDir().getCode(),
					"From Dir");
			result.putStation(seriesID, "from_lane", cd.from.lane.getCode(),
					"From Lane");
			result.putStation(seriesID, "from_surfacetype",
					cd.from.laneType.getId(), "From Surface Type");
			// Only the first destination endpoint, to1, is reported.
			result.putStation(seriesID, "to_dir", cd.to1.getDir().getCode(),
					"To Dir");
			result.putStation(seriesID, "to_lane", cd.to1.lane.getCode(),
					"To Lane");
			result.putStation(seriesID, "to_surfacetype",
					cd.to1.laneType.getId(), "To Surface Type");

			result.putStation(seriesID, "turn", cd.computeTurn(),
					"Turning Movement");
			seriesID++;
		}
		return result;
	}

	protected void add(RawTrafficDataFilename fileName,
			RawTrafficData countdata, TextReportData result) {

	}
}
