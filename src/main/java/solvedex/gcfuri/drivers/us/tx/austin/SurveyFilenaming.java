/*
 * Converts between a survey ID of the form "date_station" and its station and date parts, and
 * builds the raw-data filename from them. toGCFSurveyID and fromSurveyID reverse each other, so
 * station IDs may contain underscores.
 */
package solvedex.gcfuri.drivers.us.tx.austin;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;

public class SurveyFilenaming
  {
  long date_trimmed;
  String stationID;

  /**
   * Splits at the first underscore. An ID with no underscore makes substring(0, -1) throw.
   */
  public static SurveyFilenaming fromSurveyID(String surveyid) {
    int pos = surveyid.indexOf('_');
    SurveyFilenaming result = new SurveyFilenaming();
    result.date_trimmed = Long.parseLong(surveyid.substring(0,pos));
    result.stationID = surveyid.substring(pos+1);
    return result;
    }

  public static SurveyFilenaming fromStationAndDate(String stationID, long date_trimmed) {
    SurveyFilenaming result = new SurveyFilenaming();
    result.stationID=stationID;
    result.date_trimmed=date_trimmed;
    return result;
    }
  /**
   * The start date is trimmed to the day, but fileID keeps the full date_trimmed value.
   */
  public RawTrafficDataFilename toGCFilename() {
    RawTrafficDataFilename result = new RawTrafficDataFilename();
    result.setStationID(this.stationID);
    result.setStartDate(RawFmtUtils.trimDay(date_trimmed));
    result.fileID = date_trimmed;
    return result;
    }
  public String toGCFSurveyID() {
    return date_trimmed+"_"+stationID;
    }
  }
