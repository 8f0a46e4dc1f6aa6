/*
 * Holds one day's directional counts for a survey and writes them as channels and tallies into a
 * RawTrafficData.
 */
package solvedex.gcfuri.drivers.us.tx.austin;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleTallyRec;

public class CountDailyTotal
  {
  private final ATXSurveyRecord parent;
  // 24_Hour_Volume_Count_Locations
  public Number nb;
  public Number eb;
  public Number sb;
  public Number wb;
  public Number total;
  protected CountDailyTotal(ATXSurveyRecord parent) {
    this.parent = parent;
    }

  /**
   * Adds a channel with the given ID and direction, plus one tally dated at the owning survey's
   * date_trimmed carrying the motorized total.
   */
  private void addChannelAndTally(int channelID, int dirTo, int motorized, RawTrafficData data) throws Exception {
    data.header.S.addChannel(channelID, dirTo, 1);
    VehicleTallyRec vtr = data.header.T.create(channelID, 0, parent.date_trimmed);
    vtr.trafficmonitoring.totalMotorized = motorized;
    data.addTally(vtr);
    }
  
  /**
   * The channel IDs and directions are 1, 3, 5 and 7 for nb, eb, sb and wb. Null values are
   * skipped, so a row holding only nb gives a single channel. intValue drops any fraction.
   */
  public void addChannelsAndTallies(RawTrafficData data) throws Exception {
    if (nb!=null) addChannelAndTally(1,1, nb.intValue(), data);
    if (eb!=null) addChannelAndTally(3,3, eb.intValue(), data);
    if (sb!=null) addChannelAndTally(5,5, sb.intValue(), data);
    if (wb!=null) addChannelAndTally(7,7, wb.intValue(), data);
    }
  }
