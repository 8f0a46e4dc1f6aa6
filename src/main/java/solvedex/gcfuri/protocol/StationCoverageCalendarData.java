package solvedex.gcfuri.protocol;

/**
 * {@link CoverageCalendarData} of a station, with the station-specific information:
 * <ul>
 * <li>meastype
 * <li>dirntype
 * <li>devtype
 * <li>speedlimit
 * </ul>
 */
public class StationCoverageCalendarData extends CoverageCalendarData {
  public int meastype;
  public int dirntype;
  public int devtype;
  /**
   * Speed limits are stored in km/h; the value in mph is worked out on request.
   */
  public double speedlimit_kph;

  public StationCoverageCalendarData(String stationID) {
    super("station", stationID);
  }

  public String stationID() {
    return super.getID();
  }
  public double speedlimit_mph() {
    // 1.60934 km per mile, e.g. 100 kph gives about 62.14 mph.
    return speedlimit_kph / 1.60934;
  }

}
