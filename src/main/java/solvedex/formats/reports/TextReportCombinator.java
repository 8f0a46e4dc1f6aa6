/*
 * Merges several single-series text reports into one report that has one series per input, in
 * input order. combineFiles decodes each file with TextReportDataTXTDecoder. combine then checks
 * that every input has exactly one series and builds a "COMBINED" report whose series keys and
 * titles come from each input's report key and title. Finally it copies each input's fields into
 * the matching slot.
 */
package solvedex.formats.reports;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextReportCombinator {

  //-------------------------------------------------
  public static class TextReportCombinatorOptions {

  }

  //-------------------------------------------------

  private void throwException(String reason) throws Exception {
    throw new Exception("Cannot combine results: "+reason);
  }

  //-------------------------------------------------

  public final TextReportData combineFiles(TextReportCombinatorOptions options, List<File> inputTxt) throws Exception {
    ArrayList<TextReportData> inputs = new ArrayList<>();
    for (File file : inputTxt) {
      TextReportData data = TextReportDataTXTDecoder.decodeFile(file);
      inputs.add(data);
    }
    return combine(options, inputs);
  }

  //-------------------------------------------------

  private TextReportData combine(TextReportCombinatorOptions options, List<TextReportData> inputs) throws Exception {

    for (TextReportData input : inputs) {
      if (input.numberOfSeries() != 1) {
        // Any input with zero or several series stops the whole combine with an exception before
        // the result is built.
        throwException("Require exactly one series");
      }
    }

    String[] stationIDs = new String[inputs.size()];
    String[] seriesTitles = new String[inputs.size()];
    for (int i=0; i<inputs.size(); i++) {
      // The input report's key, not its station field, becomes the series key.
      stationIDs[i] = inputs.get(i).getKey();
      seriesTitles[i] = inputs.get(i).getTitle();
    }

    TextReportData result = new TextReportData("COMBINED", "COMBINED", stationIDs, seriesTitles);

    for (int seriesID=0; seriesID<inputs.size(); seriesID++) {
      // This runs before copySeries. An input series that has its own station_id field overwrites
      // the value set here, and one without it keeps the report key as its station ID.
      result.setStationID(seriesID, stationIDs[seriesID]);
      TextDataSeries firstSeries = inputs.get(seriesID).getSeries(0);
      result.copySeries(firstSeries, seriesID);
    }

    return result;
  }

  //-------------------------------------------------

}
