/*
 * One dated survey of a station. The station ID comes from the owning segment, so the filename and
 * the survey ID are both built by SurveyFilenaming from the same station and date. That is what
 * lets getSurveyFile find the written file again.
 */
package solvedex.gcfuri.drivers.us.tx.austin;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;

public class ATXSurveyRecord
  {
  public long date_trimmed;
  public int getYear() { return RawFmtUtils.getYear(this.date_trimmed); }
  public int getMonth() { return RawFmtUtils.getMonth(this.date_trimmed); }

  public final CountDailyTotal dailyTotal = new CountDailyTotal(this);
  private final ATXSegmentRecord segment;

  protected ATXSurveyRecord(ATXSegmentRecord parent) {
    segment=parent;
    }
  public RawTrafficDataFilename asSurveyFilename() {
    return SurveyFilenaming.fromStationAndDate(this.getStationID(), date_trimmed).toGCFilename();
    }
  public String getStationID() {
    return segment.getStationID();
    }
  public String getSurveyID() {
    return SurveyFilenaming.fromStationAndDate(this.getStationID(), date_trimmed).toGCFSurveyID();
    }
  }
