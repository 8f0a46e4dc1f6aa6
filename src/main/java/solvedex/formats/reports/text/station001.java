/*
 * Builds a single-series text report of station label fields: route, road, description, region and
 * urban area. Each is stored under the name of its label field. doCreate is final, so subclasses
 * extend the report through the protected add hook. That hook runs after the label entries and
 * does nothing here. doInit accepts every file.
 */
package solvedex.formats.reports.text;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.TextReportData;
import solvedex.formats.reports.TextReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.StationLabelElementField;

public class station001 implements TextReportFragment {

	@Override
	public String getKey() {
		return "station001";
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
		// The single series is named by the station ID taken from the file name.
		TextReportData result = new TextReportData(getKey(), "Station Details",
				fileName.getStationID());

		result.putStation(0, StationLabelElementField.pathid.name(),
				countdata.header.S.SL
						.getStationLabel(StationLabelElementField.pathid),
				"Route");
		result.putStation(0,
				StationLabelElementField.pathname.name(),
				countdata.header.S.SL
						.getStationLabel(StationLabelElementField.pathname),
				"Road");
		result.putStation(0, StationLabelElementField.description.name(),
				countdata.header.S.SL
						.getStationLabel(StationLabelElementField.description),
				"Description");
		result.putStation(0, StationLabelElementField.regionname.name(),
				countdata.header.S.SL
						.getStationLabel(StationLabelElementField.regionname),
				"Region");
		result.putStation(
				0,
				StationLabelElementField.urbanareaname.name(),
				countdata.header.S.SL
						.getStationLabel(StationLabelElementField.urbanareaname),
				"Urban Area");
		// Called last, so subclass entries follow the label fields.
		add(fileName, countdata, result);
		return result;
	}

	protected void add(RawTrafficDataFilename fileName,
			RawTrafficData countdata, TextReportData result) {

	}
}
