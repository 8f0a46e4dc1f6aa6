/*
 * Reports a survey's station details to a fixed endpoint by posting them as form properties
 * through the supplied page loader. The first log overload pulls the station id, location, start
 * time, labels and channel and class counts out of a parsed header and forwards them to the
 * second. The second builds the property set and posts it. Null values are left out rather than
 * sent, and an exception from the post is swallowed, so a failed post does not reach the caller.
 */
package solvedex.gcfuri.browser;

import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.Properties;

public class GetSurveyServiceCallback {

  private final String domain, postTo;
  private final SimpleWebPageLoader simpleWebPageLoader;

  public GetSurveyServiceCallback(String d, String postTo, SimpleWebPageLoader loader) {
    this.domain = d;
    this.postTo = postTo;
    this.simpleWebPageLoader = loader;
  }

  /**
   * The header sections S, SG, SR, SL and T are read directly, so a null one throws before
   * anything is posted.
   */
  public void log(GCFCountsSurveyUri gcf_survey, RawTrafficDataFilename filename, RawTrafficDataHeader header) {
    log(
      gcf_survey.getSurveyID(),
      filename.getStationID(), header.S.SG.point,
      header.S.SR.getStartTime(),
      header.S.SL.getStationLabel(StationLabelElementField.regionname),
      header.S.SL.getStationLabel(StationLabelElementField.urbanareaname),
      header.S.SL.getStationLabel(StationLabelElementField.pathid),
      header.S.SL.getStationLabel(StationLabelElementField.description),
      header.S.getNumberOfChannels(),
      header.T.TC.getNumberOfBinsInRecord());
  }
  
  public void log(String surveyID, String stationID, LatLongCoordinate latlng, long startTime,
          String regionname,
          String urbanareaname,
          String pathid,
          String description,
          int channels,
          int numclasses
  ) {
    Properties props = new Properties();
    setProperty(props, "domain", domain);
    setProperty(props, "surveyid", surveyID);
    setProperty(props, "stationid", stationID);
    // latlng is dereferenced directly and must be non-null; only string values pass through the
    // null guard.
    setProperty(props, "lat", Double.toString(latlng.getLatitude()));
    setProperty(props, "lng", Double.toString(latlng.getLongitude()));
    setProperty(props, "starttime", Long.toString(startTime));
    setProperty(props, "regionname", regionname);
    setProperty(props, "urbanareaname", urbanareaname);
    setProperty(props, "pathid", pathid);
    setProperty(props, "description", description);
    setProperty(props, "channels", Integer.toString(channels));
    setProperty(props, "numclasses", Integer.toString(numclasses));
    
    try {
      simpleWebPageLoader.simplePost(postTo, props, null, 3, 3);
    } catch(Exception e) { }
  }
  
  /**
   * Properties rejects null values, so this guard turns a missing label into an absent field
   * instead of an exception.
   */
  private void setProperty(Properties props, String name, String value) {
    if (value == null) return;
    props.setProperty(name, value);
  }
}
