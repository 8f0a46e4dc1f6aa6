/*
 * Helpers that turn a station header into the series layout of a numeric report. Each layout holds
 * parallel ID and title arrays and maps a tally, vehicle record or channel to a series index. The
 * implementations split the data by class, channel, direction, lane usage type, hour of day and
 * day of week. IDs use fixed prefixes (vc_, sc_, dir_, hod_, dow_, series_), so later code can
 * find a series again by rebuilding its key, as getSeriesInDirection and getSeries do.
 * SeriesComputerFromChannel implementations are filled by init and must be initialised before any
 * lookup, while the AbstractSeriesData subclasses are ready once constructed.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.NumericDataSeries;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelDirEnumSet;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class NumericReportHelper {

  /**
   * Key is the simple class name, e.g. "solvedex.x.Foo" gives "Foo"; a class without a package
   * yields the whole name because lastIndexOf returns -1.
   */
  public static String getKey(NumericReportFragment report) {
    int pos = report.getClass().getName().lastIndexOf('.');
    return report.getClass().getName().substring(pos + 1);
  }
  /**
   * The arrays are parallel: index i gives the key and the title of series i.
   */
  public interface SeriesData {

      String getTitle();
    String[] getSeriesIDs();

    String[] getSeriesTitles();

  }

  /**
   * Stores the arrays it is given without copying them, so writes by a caller or subclass change
   * the series directly.
   */
  public static class SimpleSeriesData implements SeriesData {
      final String[] seriesIDs, seriesTitles;
      final String title;

      /**
       * Both arrays start full of nulls, and a subclass must fill them, as DOWSeries does.
       */
      public SimpleSeriesData(int n, String title) {
          this(title, new String[n], new String[n]);
      }

      public SimpleSeriesData(String title, String[] seriesIDs) {
          // Each title defaults to its ID.
          this(title, seriesIDs, new String[seriesIDs.length]);
          for ( int i = 0; i < seriesIDs.length; i++ ) {
              this.seriesTitles[i] = this.seriesIDs[i];
          }

      }


      public SimpleSeriesData(String title, String[]seriesIDs, String[] seriesTitles) {
          this.title = title;
          this.seriesIDs = seriesIDs;
          this.seriesTitles=seriesTitles;
      }
      /**
       * A single-series layout whose overall title is also the title of its one series.
       */
      public SimpleSeriesData(String seriesID, String seriesTitle) {
          this.title = seriesTitle;
          this.seriesIDs = new String[1];
          this.seriesIDs[0] = seriesID;
          this.seriesTitles = new String[1];
          this.seriesTitles[0] = seriesTitle;
      }

      /**
       * IDs and titles are taken from each IdDesc's id and description.
       */
      public SimpleSeriesData(String title, IdDesc[] fields) {
          this.title = title;
          this.seriesIDs =new String[fields.length];
          this.seriesTitles =new String[fields.length];
          for ( int  i = 0; i < fields.length; i++) {
              this.seriesIDs[i] = fields[i].getId();
              this.seriesTitles[i] = fields[i].getDescription();
          }

      }

      @Override
      public final String getTitle() {
          return this.title;
      }
      @Override
      public final String[] getSeriesIDs() {
          return this.seriesIDs;
      }

      @Override
      public final String[] getSeriesTitles() {
          return this.seriesTitles;
      }

      public final int getSize() {
        return this.seriesIDs.length;
      }
  }
  public static class DOWSeries extends SimpleSeriesData
            {

                /**
                 * dayIDs lists 1-based day numbers (1 = Sunday to 7 = Saturday) in display order;
                 * for example, {2,3,4,5,6,7,1} puts Monday first with ID dow_2. A value outside
                 * 1..7 leaves that title null and its flag false, and the array needs at least 7
                 * entries.
                 */
                DOWSeries(int[] dayIDs ) {
                    super(7,"Day of Week");
                    for ( int dow = 0; dow < 7; dow++) {
                        this.seriesIDs[dow] = "dow_" + dayIDs[dow];
                        switch(dayIDs[dow]) {
                            case 1 : { seriesTitles[dow] = "Sunday"; WeekdayOrWeekend[dow] = false; break;}
                            case 2 : { seriesTitles[dow] = "Monday"; WeekdayOrWeekend[dow] = true; break;}
                            case 3 : { seriesTitles[dow] = "Tuesday"; WeekdayOrWeekend[dow] = true; break;}
                            case 4 : { seriesTitles[dow] = "Wednesday"; WeekdayOrWeekend[dow] = true; break;}
                            case 5 : { seriesTitles[dow] = "Thursday"; WeekdayOrWeekend[dow] = true; break;}
                            case 6 : { seriesTitles[dow] = "Friday"; WeekdayOrWeekend[dow] = true; break;}
                            case 7 : { seriesTitles[dow] = "Saturday"; WeekdayOrWeekend[dow] = false; break;}
                        }
                    }
                }

                /**
                 * Parallel to the series: true for Monday to Friday and false for Saturday and
                 * Sunday.
                 */
                final public   boolean[] WeekdayOrWeekend = new boolean[7];
        }

    /** Maps channels of a station header to series indices */
    public interface SeriesComputerFromChannel extends SeriesData {
      /**
       * Must run before any other call, since the arrays and the index maps stay unset until then.
       */
      void init(RawTrafficDataHeader header);

      Integer getSeriesID(int channelID);
    }


    /**
     * Layouts that compute the series index from the record itself; init must run first, normally
     * from the subclass constructor, because the arrays are null until then.
     */
    public abstract static class AbstractSeriesData implements SeriesData {
        protected String[] seriesIDs, seriesTitles;

      @Override
      public String[] getSeriesIDs() {
        return seriesIDs;
      }

      @Override
      public String[] getSeriesTitles() {
        return seriesTitles;
      }

      private String title;
        public void init(int numberOfIDs, String title) {
          seriesIDs = new String[numberOfIDs];
          seriesTitles = new String[numberOfIDs];
          this.title = title;
        }
        public final int getSize() {
          return this.seriesIDs.length;
        }

        @Override
        public String  getTitle() {
          return title;
        }

        /**
         * The tally variant also receives the vehicle class being counted, since one tally record
         * can carry several classes.
         */
        public abstract int getSeriesID(VehicleTallyRec tally, int vc);
        public abstract int getSeriesID(VehicleRec veh);

    }

    public static class SeriesData_ClassCombinedChannels extends AbstractSeriesData {


        /**
         * Prefix of each class series ID, as in vc_3.
         */
        public static final String VC_STARTING = "vc_";


        public SeriesData_ClassCombinedChannels(RawTrafficDataHeader header) {
            // One series per class bin, from 0 through the maximum bin inclusive, so a maximum bin
            // of 13 gives 14 series.
            super.init(header.T.TC.getMaximumBin() + 1, "Classes");

            final String[] _seriesTitles =
                    StationLabelElementField.TC.getLabels(header.S.SL);


          for (int vc = 0; vc < this.seriesIDs.length; vc++ ) {
            this.seriesIDs[vc] = VC_STARTING + vc;
            // If the label array is null or too short, the failure is caught and a zero-padded
            // title is generated instead, so class 7 becomes Class 07.
            try {
              this.seriesTitles[vc] = _seriesTitles[vc];
            } catch(Exception ignoreThis) {
              this.seriesTitles[vc] = "Class " + ((vc < 10) ? ("0" + vc) : Integer.toString(vc));
            }
          }
        }

        @Override
        public int getSeriesID(VehicleTallyRec tally, int vc) {
          // The class bin is used directly as the series index.
          return vc;
        }

        @Override
        public int getSeriesID(VehicleRec veh) {
          // The vehicle's class value is the index, so it must lie within 0..maximum bin.
          return veh.getTCValue();
        }
      }


    public static class SeriesData_PerChannel extends AbstractSeriesData {

        /**
         * Maps each channel ID to its series position, as given by the header.
         */
        private Map<Integer, Integer> indexOfChannels;

        public SeriesData_PerChannel(RawTrafficDataHeader header) {
          super.init(header.getNumberOfChannels(), "Channels");
          this.indexOfChannels = header.getChannelIndex();

          for (ChannelData ch: header.S.getAllChannels()) {
            // Unboxing throws if a channel is missing from the header's index.
            int i = this.indexOfChannels.get(ch.getChannelID());
            this.seriesIDs[i] = getKey(ch.getChannelID());
            this.seriesTitles[i] =
              this.labels.apply(ch);
          }
        }

        /**
         * Field initialisers run right after super, so this is set before the constructor's loop
         * uses it; replacing it later does not retitle existing series.
         */
        public Function<ChannelData,String> labels     = new ChannelLabeler();


        @Override
        public int getSeriesID(VehicleTallyRec tally, int vc) {
          // The tally's channel must be in the index, or unboxing null throws; the class argument
          // is ignored.
          return this.indexOfChannels.get(tally.channelID);
        }

      @Override
      public int getSeriesID(VehicleRec veh) {
        return this.getSeriesID(veh.channelID);
      }

      /**
       * An unknown channel gives -1 instead of throwing.
       */
      public int getSeriesID(int channelID) {
        final Integer i = this.indexOfChannels.get(channelID);
        return i != null ? i : -1;
      }

      public static int getChannelID(NumericDataSeries series) {
          // Reverses getKey by dropping the first three characters and parsing the rest, so sc_12
          // gives 12; a key without a numeric tail throws NumberFormatException.
          return Integer.parseInt(series.getKey().substring(SC_.length()));
      }

        private final static String SC_ = "sc_";

          public static String getKey(int channelID) {
              return SC_ + channelID;
          }

          public static List<NumericDataSeries> getSeriesInDirection(NumericReportData data, RawTrafficDataHeader header, ChannelDirEnum dir) {
              ArrayList<NumericDataSeries> result = new ArrayList<>();
              // Visits channels in header order and keeps those whose to1 direction matches; a
              // channel with no series in the data is skipped.
              for ( ChannelData ch : header.getAllChannels()) {
                  if ( ch.to1.getDir() == dir) {
                      NumericDataSeries series = data.getSeriesByKey(SeriesData_PerChannel.getKey(ch.getChannelID()));
                      if ( series != null)
                        result.add(series);
                  }

              }

              return result;
          }
    }

    /**
     * Channel series limited to the channels that include accepts; positions are dense and count
     * only the included channels.
     */
    public static class SeriesComputerByChannel implements SeriesComputerFromChannel {
      private Map<Integer, Integer> indexOfChannels;
      private String[] seriesIDs;
      private String[] seriesTitles;

      @Override
      public void init(RawTrafficDataHeader header) {
        this.indexOfChannels = new HashMap<>();
        // For example, channels 5, 7 and 9 with 7 excluded map 5 to 0 and 9 to 1.
        int i = 0;
        ArrayList<ChannelData> channels = new ArrayList<>();
        for (ChannelData c : header.getAllChannels()) {
          if ( this.include(c)) {
            channels.add(c);
            this.indexOfChannels.put(c.getChannelID() , i);
            ++i;
          }
        }


        // The labeler comes from an overridable factory, so a subclass can change the titles
        // without redoing the indexing.
        Function<ChannelData, String> labels = newChannelLabeler();


        this.seriesIDs = new String[channels.size()];
        this.seriesTitles = new String[channels.size()];
        i = 0;
        for (ChannelData c : channels) {
          this.seriesIDs[i] = NumericReportHelper.SeriesData_PerChannel.getKey(c.getChannelID());
          this.seriesTitles[i] = labels.apply(c);
          ++i;
        }
      }

      protected Function<ChannelData, String> newChannelLabeler() {
          return new ChannelLabeler();
      }

      protected boolean include(ChannelData c) {
        return true;
      }

      @Override
      public String getTitle() {
        return "Channel";
      }

      @Override
      public String[] getSeriesIDs() {
        return this.seriesIDs;
      }

      @Override
      public String[] getSeriesTitles() {
        return this.seriesTitles;
      }

      @Override
      public Integer getSeriesID(int channelID) {
        // Null for a channel that include rejected or that the header lacks.
        return this.indexOfChannels.get(channelID);
      }
    }

    /**
     * One series per destination direction found in the header; a channel maps to the series of
     * its to1 direction.
     */
    public static class SeriesComputerByDirection implements SeriesComputerFromChannel {

      private RawTrafficDataHeader header;

      private String[] SeriesIDs, SeriesTitles;

      private final HashMap<Integer,Integer> indexOfDirs = new HashMap<>();


      @Override
      public void init(RawTrafficDataHeader header) {
        this.header = header;

        final ChannelDirEnumSet dirs = header.S.getToDirections();

        this.SeriesIDs=new String[dirs.size()];
        this.SeriesTitles=new String[dirs.size()];

        int i = 0;
        for ( ChannelDirEnum d : dirs) {
          SeriesIDs[i] = DIR_ + d.getCode();
          SeriesTitles[i] = d.getDescription();
          // The index is keyed by direction code and follows the set's iteration order.
          this.indexOfDirs.put(d.getCode(), i);
          ++i;
        }
      }

      @Override
      public String getTitle() {
        return "Direction";
      }

      @Override
      public String[] getSeriesIDs() {
        return this.SeriesIDs;
      }

      @Override
      public String[] getSeriesTitles() {
        return this.SeriesTitles;
      }

      @Override
      public Integer getSeriesID(int channelID) {
        final ChannelDirEnum dir = header.S.getChannel(channelID).to1.getDir();
        // The channel must exist and point in one of the directions seen by init; otherwise the
        // lookup yields null and intValue throws.
        return this.getSeriesID(dir).intValue();
      }

      public Integer getSeriesID(ChannelDirEnum dir) {
        return this.indexOfDirs.get(dir.getCode());
      }

      public ChannelDirEnumSet getSeriesDirections() {
        return this.header.S.getToDirections();
      }

      public static NumericDataSeries getSeries(NumericReportData data, ChannelDirEnum Dir) {
        // Rebuilds the dir_ key, so it finds only series created by this layout.
        return data.getSeriesByKey(DIR_ + Dir.getCode());
      }


      private final static String DIR_ = "dir_";

    }

    /**
     * Channel series limited to lanes whose to1 lane type is one of the given usage types, titled
     * by LabelPedestrianWalkway_US.
     */
    public static class SeriesComputerByLaneUsageTypeChannel extends SeriesComputerByChannel {
      public SeriesComputerByLaneUsageTypeChannel(Collection<ChannelLaneUsageType> usageTypes) {
        this.usageTypes = usageTypes;
      }

    private final Iterable<ChannelLaneUsageType> usageTypes;
    @Override
     protected boolean include(ChannelData c) {
      for ( ChannelLaneUsageType usageType : this.usageTypes) {
        if (c.to1.laneType == usageType) return true;
      }
      return false;
    }

      @Override
      protected Function<ChannelData,String> newChannelLabeler() {
      return new LabelPedestrianWalkway_US();
    }
  }

    /**
     * A title is the lane type description, a space and the direction's short label; crossing
     * lanes add CW for lane code 1 or CCW for lane code 2.
     */
    static class LabelPedestrianWalkway_US implements Function<ChannelData, String> {
    @Override
    public String apply(ChannelData ch) {
      StringBuilder result = new StringBuilder();
      result.append(ch.to1.laneType.getDescription());
      result.append(' ');
      result.append(ch.to1.getDir().shortLabel);
      if ( ch.to1.laneType == ChannelLaneUsageType.crossing) {
        if (ch.to1.lane.getCode() == 1) result.append(" CW");
        if (ch.to1.lane.getCode() == 2) result.append(" CCW");
      }
      return result.toString();
    }
  }

    public static class SeriesData_Hourly extends AbstractSeriesData {

      public SeriesData_Hourly() {
        // Twenty-four series, one per hour, titled 00 to 23 with IDs hod_00 to hod_23.
        super.init(24, "Hours");

        for (int hod = 0; hod < 24; hod++) {
          String title = (hod < 10) ? "0" + hod : Integer.toString(hod);
          this.seriesTitles[hod] = title;
          this.seriesIDs[hod] = "hod_" + title;
        }
      }
     
      @Override
        public int getSeriesID(VehicleTallyRec tally, int vc) {
              // The hour of the tally's actual start picks the series, whatever the class.
              return RawFmtUtils.getHour(tally.getTimeActualStart());
        }

      @Override
      public int getSeriesID(VehicleRec veh) {
        return RawFmtUtils.getHour(veh.getTime());
      }
    }
 public static class SeriesData_Monthly extends AbstractSeriesData {
    /**
     * NUM_SERIES generic series; for example, series 2 gets the title Series 2 and the ID
     * series_Series 2.
     */
    public SeriesData_Monthly(int NUM_SERIES) {
        super.init(NUM_SERIES, "Stats");
        for (int series = 0; series < NUM_SERIES; series++) {
          String title = "Series " + series;
          this.seriesTitles[series] = title;
          this.seriesIDs[series] = "series_" + title;
        }
    }

    @Override
    public int getSeriesID(VehicleTallyRec tally, int vc) {
        // Records map to their hour of day, 0 to 23, in the same way as in SeriesData_Hourly.
        return RawFmtUtils.getHour(tally.getTimeActualStart());
    }

    @Override
    public int getSeriesID(VehicleRec veh) {
        return RawFmtUtils.getHour(veh.getTime());
    }
}
}
