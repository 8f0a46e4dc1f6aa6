/*
 * Extends the station details report with observation and tally counts, TF and TD details, the
 * channel count and, when SG is set, a coordinate. All of these are added through the add hook
 * after the inherited label fields, under the key station002.
 */
package solvedex.formats.reports.text;

import solvedex.formats.reports.TextReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

public class station002 extends station001 {
	@Override
	public String getKey() {
		return "station002";
	}

	@Override
	protected void add(RawTrafficDataFilename fileName,
			RawTrafficData countdata, TextReportData result) {
		result.putFile(0, "vv", countdata.numberOfObservations(),
				"Observations");
		result.putFile(0, "t", countdata.numberOfTallies(), "Tallies");
		result.putFile(0, "tf", countdata.header.T.TF.toString(", "),
				"Tally Attributes");
		result.putFile(0, "td", countdata.header.T.TD.getId(), "Tally Period");

		result.putStation(0, "sc", countdata.header.S.getNumberOfChannels(),
				"Number of Channels");
		// The coordinate is written as a single "latitude, longitude" string, and only when SG is
		// set.
		if (countdata.header.S.SG.isSet()) {
			result.putStation(0, "sg", countdata.header.S.SG.point.getLatitude()
					+ ", " + countdata.header.S.SG.point.getLongitude(),
					"Coordinate");
		}
	}
}
