/*
 * Builds AxisNumericData axes for traffic reports. They fall into four kinds: fixed-size calendar
 * axes, class axes sized from a definition's highest bin, a speed axis converted to the header's
 * speed unit, and nominal axes for channels and two directions labelled from the header. The
 * channel axis and its labeling are built from the same header, so each channel's x slot and its
 * label agree. Constructor arguments are the title, first value, number of slots, step and scale.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.CountValueFormat;
import solvedex.formats.reports.CountValueFormatFactory;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ClassifiedLengthDef;
import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataTrafficElement;

import java.util.HashMap;
import java.util.Map;

public class AxisFactory {
  
  public static AxisNumericData createHODAxis() {
    // 24 slots of width 1 starting at 0, with the scale taken from the matching WKAxisFieldEnum
    // entry.
    return new AxisNumericData("Hour of Day",0,24,1, WKAxisFieldEnum.hod.scale);
  }
  
  public static AxisNumericData createDOWAxis() {
    AxisNumericData result = new AxisNumericData("Day of Week",0,7,1,WKAxisFieldEnum.dow.scale);
    // The "EEE" pattern labels each of the 7 slots with an abbreviated day name.
    result.setLabeling(CountValueFormatFactory.create("EEE"));
    return result;
  }
  
  public static AxisNumericData createVClassAxis(ClassifiedVehTypeDef TC) {
    // The highest bin plus one gives a slot for each bin from 0 to the highest inclusive, so a
    // highest bin of 12 gives 13 slots.
    return new AxisNumericData("Type Class",0,TC.getMaximumBin()+1,1,WKAxisFieldEnum.vclass.scale);
  }
  
  public static AxisNumericData createLengthClassAxis(ClassifiedLengthDef TL) {
    return new AxisNumericData("Length Class",0,TL.getMaximumBin()+1,1,WKAxisFieldEnum.vclassl.scale);
  }

  public static AxisNumericData createSpeedAxis(RawTrafficDataHeader header) {
    // The slot count is the TS highest bin plus one, and the first and later bin widths come from
    // the header in kph.
    return createSpeedAxis(header.T.TS.getMaximumBin()+1,
                           header.T.TS.getFirstBinStepKph(),
                           header.T.TS.getOtherBinStepKph(),header,WKAxisFieldEnum.speed.scale);
  }
  
  /** speeds are given in kph and converted to the header's speed unit (kph if no header) */
  public static AxisNumericData createSpeedAxis(int numberOfBins,double firstBinKph,double speedStepKph,RawTrafficDataHeader header, DimensionScale scale) {
    EnumSpeedUnit su;
    // With no header the unit is kph, so the values pass through unconverted.
    if (header != null) su = header.F.FU.getSpeed(); else su = EnumSpeedUnit.kph;
    
    // Converted values are rounded with rint (to the nearest integer, ties to even). For example,
    // a 10 kph step shown in mph is about 6.21 and becomes 6.
    return new AxisNumericData("Speed " + su.toString(),
                               (int) Math.rint(su.toNative(firstBinKph)),
                               numberOfBins,
                               (int) Math.rint(su.toNative(speedStepKph)),scale);
  }
  
  public static ChannelAxis createXAxisForChannel(RawTrafficDataHeader header) {
    return new ChannelAxis(header);
  }
  public static class ChannelAxis extends AxisNumericData {
    final ChannelFormatLabeling labeling;
    public ChannelAxis(RawTrafficDataHeader header) { 
      // One nominal slot per channel in the header, starting at 0.
      super("Channel",0,header.S.getNumberOfChannels(),1,DimensionScale.Nominal);
      labeling = new ChannelFormatLabeling(header);
      setLabeling(labeling);
    }
    /**
     * Looks up a channel ID's slot in the header's channel index; an ID missing from the map
     * unboxes null and throws NullPointerException.
     */
    public int getX(int channelID) { return labeling.chIndex.get(channelID); }
    public int getX(RawTrafficDataTrafficElement e) { return getX(e.channelID); }
  }
  
  /**
   * Labels a slot by mapping it back to its ChannelData and formatting that with a ChannelLabeler.
   * The format data is the labeler's prefix, "Ch " unless setFormatData replaces it.
   */
  public static class ChannelFormatLabeling implements CountValueFormat {
    private final  ChannelLabeler chL = new ChannelLabeler();
    private final Map<Integer,ChannelData> chIndex2 = new HashMap<>();
    private final Map<Integer,Integer> chIndex;
    
    private ChannelFormatLabeling(RawTrafficDataHeader header) {
      // chIndex maps channel ID to slot for getX, and chIndex2 below maps slot back to channel for
      // labels.
      chIndex = header.getChannelIndex();
      
      for (int i=0;i<header.S.getNumberOfChannels();i++) {
        chIndex2.put(i, header.S.getChannelFromIndex(i));
      }
    }

    
    @Override public CountValueFormatFactory.CountValueFormatEnum getID()        { return CountValueFormatFactory.CountValueFormatEnum.prefix; }
    @Override public void setFormatData(String data)      { chL.prefix = data; }
    @Override public String getFormatData()              { return chL.prefix; }
    
    /* index ignored */
    @Override public void format(int index,Number value,StringBuilder result) {
      // A null value, or a slot with no channel, appends nothing.
      if (value == null) return;
      ChannelData ch = chIndex2.get(value.intValue());
      if (ch == null) return; 
      result.append(chL.apply(ch));
    }
    
    /**
     * Returning false marks these labels as text rather than numbers.
     */
    @Override public boolean isNumeric() { return false; }
  }
  
  public static AxisNumericData createMOYAxis() {
    return new AxisNumericData("Month",0,12,1, WKAxisFieldEnum.month.scale);
  }

  public static AxisNumericData createTemperatureC(int MUST_START_AT_ZERO, int maxTempC) {
    // MUST_START_AT_ZERO becomes the first value and maxTempC the slot count.
    return new AxisNumericData("DegreesC",MUST_START_AT_ZERO, maxTempC, 1, WKAxisFieldEnum.temperature.scale);
  }
  
  public static AxisNumericData createXAxisFor2Directions(RawTrafficDataHeader header) {
    // Two nominal slots: 0 and 1.
    AxisNumericData result = new AxisNumericData("Direction",0,2,1, DimensionScale.Nominal);
    // If any channel runs north or south, slot 0 is NB and slot 1 SB; otherwise EB and WB.
    boolean NS_or_EW = false;
    for (ChannelData cd : header.S.getAllChannels()) {
      // Only each channel's to1 direction is examined.
      if (cd.to1.getDir() == ChannelDirEnum.n || cd.to1.getDir() == ChannelDirEnum.s) { 
        NS_or_EW = true;
        break;
      }
    }  
    result.setLabeling(new TwoDirValueFormat(NS_or_EW));
    return result;
  }
  
  /**
   * Passes "Dir " to the prefix format and turns a slot into a direction name. With a north or
   * south channel, 0 gives "NB", 1 gives "SB" and any other value gives an empty string.
   */
  static class TwoDirValueFormat extends CountValueFormatFactory.PrefixValueFormat {
    private final boolean NS_or_EW;
    public TwoDirValueFormat(boolean NS_or_EW) { 
      super("Dir "); 
      this.NS_or_EW = NS_or_EW;
    }
    @Override protected String valueToString(Number value) {
      if (value.intValue() == 0) {
        return NS_or_EW ? "NB" : "EB";
      } else if (value.intValue() == 1) {
        return NS_or_EW ? "SB" : "WB";
      } else return "";
    } 
  };
}
