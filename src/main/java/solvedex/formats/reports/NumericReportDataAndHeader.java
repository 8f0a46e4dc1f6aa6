/*
 * Pairs a numeric report with the file name and file header it was built from. The constructors
 * chain down to the first one, each turning a null source into a null name or header. As a result
 * getStationID returns null without a file name, while the report date methods need a header.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class NumericReportDataAndHeader
{
  public final NumericReportData numericData;
  
  /* Report header information picked up from file */
  private final RawTrafficDataHeader fileHeader;
  
  /* Display attributes */
  public GCFPubTagAttributeSet displayAttributes = new GCFPubTagAttributeSet();
  
  public final RawTrafficDataFilename fileName;
  
  public String getKey()
  {
    return this.numericData.getKey();
  }

  public String getStationID()
  {
    return this.fileName != null ? this.fileName.getStationID() : null;
  }
  
  public NumericReportDataAndHeader(NumericReportData rD
      , RawTrafficDataFilename fN, RawTrafficDataHeader fH)
  {
    this.numericData = rD;
    this.fileHeader = fH;
    this.fileName = fN;
  }
  
  public NumericReportDataAndHeader(NumericReportData rD
      , RawTrafficDataFilename fileName, RawTrafficData d)
  {
    this(rD, fileName, d != null ? d.header : null);
  }
  
  /**
   * A null rtdPFn gives null for both the file name and the header.
   */
  public NumericReportDataAndHeader(NumericReportData rD, RawTrafficDataPlusFilename rtdPFn)
  {
    this(rD, rtdPFn != null ? rtdPFn.fileName : null, rtdPFn != null ? rtdPFn.data : null);
  }
  
  public RawTrafficDataHeader header()
  {
    return this.fileHeader;
  }
  
  /**
   * Reads the start time from the stored header, so it needs a non-null header.
   */
  public long getReportFromDate()
  {
    return this.fileHeader.S.SR.getStartTime();
  }
  
  public long getReportEndDate()
  {
    return this.fileHeader.S.SR.getEndTime();
  }
}
