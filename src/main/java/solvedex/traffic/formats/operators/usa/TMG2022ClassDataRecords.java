/*
 * Writes one pipe-delimited class-count line for each vehicle tally in the loaded data. Each line
 * holds the record type, state and station from the options, the channel's direction and lane
 * codes, the tally's year, month, day and hour, a time-increment code, a restriction code, the
 * total motorized count and the per-class counts. load only keeps a reference to the data, so it
 * must be called before print. A second path, load2 then print2, groups tallies into nested maps
 * keyed by hour, channel and hourly sub-period, and prints one ClassFileRow per group.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.usa.TMG2022MotorizedTrafficExport.TMASExportOptions;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class TMG2022ClassDataRecords extends TMG2022DataRecord {

  /**
   * Nested grouping filled by load2: hour key, then channel, then sub-period, then sub-period
   * again, ending in one ClassFileRow.
   */
  private final Map<Long, ClassDataChannelRowGrouping> map = new HashMap<>();

  public TMG2022ClassDataRecords(final PrintWriter pw) {
    super(pw);
  }

  /**
   * Set by load and read by print; it stays null until load runs, so calling print first fails on
   * the first data access.
   */
  protected RawTrafficData data;
  @Override
  protected void load(final RawTrafficData data) throws Exception {
    this.data = data;
  }
  
  @Override
  protected void print(final char type, final TMASExportOptions options) {
    // One output line per tally, in the order tallies() yields them; an empty tally list writes
    // nothing.
    for (final VehicleTallyRec tally : data.tallies()) {
      print(type);
      print(options.stateCode);
      print(options.stationID);
      // Direction and lane come from the channel's to1 side, looked up in the header by the
      // tally's channel ID.
      final ChannelData cd = data.header.getChannel(tally.channelID);
      print(cd.to1.getDir().getCode());
      print(cd.to1.lane.getCode());
      final long time = tally.getTime();
      print(RawFmtUtils.getYear(time));
      print(RawFmtUtils.getMonth(time) + 1);// 1 off
      print(RawFmtUtils.getDOM(time));
      print(RawFmtUtils.getHour(time));
      // Any exception from compute stops the export, so no line is written without its increment
      // field.
      try {
        print(TMG2022TimeIncrementCodes.compute(data.header.T.TD, tally.getHourlySubPeriod()).getCode());
      } catch (final Exception ex) {
        // the time increment field is required; a line without it would shift later columns
        throw new IllegalStateException(ex);
      }
      printFileSpecific(tally);
    }
  }
  /**
   * Writes the fields after the time increment: restriction code 0 (NONE), the tally's total
   * motorized count, then countsVehType from index 1 upward, so index 0 is never written; println
   * ends the line and flushes.
   */
  protected void printFileSpecific(final VehicleTallyRec tally) {
    print(TMG2022CountRestrictionCodes.NONE.getCode());
    print(tally.trafficmonitoring.totalMotorized);
    for (int idx = 1; idx < tally.countsVehType.length; ++idx ) {
      print(tally.countsVehType.getInt(idx));
    }
    println();
  }
  
  /**
   * Builds the nested map that print2 reads, keyed first by RawFmtUtils.resetHour of the tally
   * time; each missing level is created on first sight, so tallies that share hour, channel and
   * sub-period reach the same ClassFileRow through addTally.
   */
  private void load2(final RawTrafficData data) throws Exception {
    for (final VehicleTallyRec tally : data.tallies()) {      
      final int channel = tally.channelID;
      final int period = tally.getHourlySubPeriod();

      final long time = RawFmtUtils.resetHour(RawFmtUtils.newGregorianCalendar(tally.getTime()));
      if (!this.map.containsKey(time)) {
        final ClassDataChannelRowGrouping hour
                = new ClassDataChannelRowGrouping();
        this.map.put(time, hour);
      }
      final ClassDataChannelRowGrouping hour = this.map.get(time);
      final ChannelData cd = data.header.S.getChannel(channel);
      if (!hour.map.containsKey(cd)) {
        hour.map.put(cd, new ClassDataHourRowGrouping());
      }
      final ClassDataHourRowGrouping hourGroup = hour.map.get(cd);
      if (!hourGroup.map.containsKey(period)) {
        hourGroup.map.put(period, new ClassDataIntervalRowGrouping());
      }
      final ClassDataIntervalRowGrouping channelGroup
              = hourGroup.map.get(period);
      if (!channelGroup.map.containsKey(tally.getHourlySubPeriod())) {
        channelGroup.map.put(period, newRow(data.header, period));
      }
      final ClassFileRow row = channelGroup.map.get(period);
      row.addTally(tally);
    }
  }
  /**
   * Walks the nested HashMaps, so hours, channels and periods come out in no defined order; each
   * row gets the prefix fields here, and ClassFileRow.print adds the rest and ends the line.
   */
  protected void print2(final char type, final TMASExportOptions options, final PrintWriter pw) {
    for (final Long l : this.map.keySet()) {
      final long time = l;
      final ClassDataChannelRowGrouping channelHour = this.map.get(time);
      for (final ChannelData cd : channelHour.map.keySet()) {
        final ClassDataHourRowGrouping hourGroup = channelHour.map.get(cd);
        for (final Integer integer : hourGroup.map.keySet()) {
          final int period = integer.intValue();
          final ClassDataIntervalRowGrouping classIntervalGroup = hourGroup.map.get(period);
          for (final Integer integer1 : classIntervalGroup.map.keySet()) {
            final int period2 = integer1.intValue();
            final ClassFileRow row = classIntervalGroup.map.get(period2);
            print(type);
            print(options.stateCode);
            print(options.stationID);
            print(cd.to1.getDir().getCode());
            print(cd.to1.lane.getCode());
            print(RawFmtUtils.getYear(time));
            print(RawFmtUtils.getMonth(time));
            print(RawFmtUtils.getDOM(time));
            print(RawFmtUtils.getHour(time));
            row.print();
          }

        }
      }
    }
  }
  /**
   * Protected factory, so a subclass can supply its own ClassFileRow; it passes on any exception
   * from the row constructor.
   */
  protected ClassFileRow newRow(final RawTrafficDataHeader header, final int period) throws Exception {
    return new ClassFileRow(header, period, this);
  }

  private static class ClassDataChannelRowGrouping {

    private final Map<ChannelData, ClassDataHourRowGrouping> map = new HashMap<>();

    public ClassDataChannelRowGrouping() {
    }
  }

  private static class ClassDataHourRowGrouping {

    private final Map<Integer, ClassDataIntervalRowGrouping> map = new HashMap<>();

    public ClassDataHourRowGrouping() {
    }
  }

  private static class ClassDataIntervalRowGrouping {

    private final Map<Integer, ClassFileRow> map = new HashMap<>();

    public ClassDataIntervalRowGrouping() {
    }
  }
  
  /**
   * One grouped class-count row: the increment code is computed once from header.T.TD and the
   * interval, the restriction is fixed to NONE, and volumes has one slot for each of
   * header.T.TS.numberOfBins bins.
   */
  protected static class ClassFileRow {

    protected TMG2022ClassDataRecords rec;
    protected final TMG2022CountRestrictionCodes restrictions;
    protected final TMG2022TimeIncrementCodes increment;
    protected final int[] volumes;
    protected int totalVolume = 0;

    public ClassFileRow(final RawTrafficDataHeader header, final int interval, final TMG2022ClassDataRecords rec)
            throws Exception {
      this.rec = rec;
      this.restrictions = TMG2022CountRestrictionCodes.NONE;
      // If compute throws, the constructor passes the exception on, so newRow and load2 fail for
      // that tally.
      this.increment = TMG2022TimeIncrementCodes.compute(header.T.TD, interval);
      
      this.volumes = new int[getNumBins(header)];
    }
    protected int getNumBins(final RawTrafficDataHeader header) {
      return header.T.TS.numberOfBins;
    }
    
    /**
     * Adds every bin's count to totalVolume and stores that count in the bin's slot of volumes.
     */
    protected void addTally(final VehicleTallyRec tally) {

      for (int idx = 0; idx < this.volumes.length; ++idx) {
        final int vol = getCount(tally, idx);
        this.totalVolume += vol;
        this.volumes[idx] = vol;
      }
    }

    /**
     * Bin 0 reads countsVehType index 1, bin 1 reads index 2, and so on, matching
     * printFileSpecific, which also starts at index 1.
     */
    protected int getCount(final VehicleTallyRec tally, final int classIndex) {
        return tally.countsVehType.getInt(classIndex + 1);
    }
    /**
     * Writes through the owning record's writer: increment code, restriction code, total, then
     * each bin volume, and ends the line.
     */
    protected void print() {
      rec.print(this.increment.getCode());
      rec.print(this.restrictions.getCode());
      rec.print(this.totalVolume);
      printVolumes(this.volumes);
      rec.println();
    }
    
    protected final void printVolumes(final int[] volumes) {
      for (final int volume : volumes) {
        rec.print(volume);
      }
    }
  }
}
