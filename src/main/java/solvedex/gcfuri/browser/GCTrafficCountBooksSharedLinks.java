/*
 * Turns a countbook share link into a GCF uri, plus the report id and display mode carried after
 * an '@'. parseFullURL takes a whole link, reads the supplier from the second segment after the
 * countbook marker, and parses the rest as a GCF path. parsePathPart parses a bare path instead.
 * Both hand any text after '@' to parseDateAndReportID, which sets the period on the uri. That uri
 * must therefore be a GCFCountsSelectedPeriodUri, or the cast throws.
 */
package solvedex.gcfuri.browser;

import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriParser;
import solvedex.traffic.formats.RawFmtUtils;

/**
 * Facilitates the translation of URL's used by Countbooks (.../traffic/countbooks/...) to the GCF URL
 * 
 */
public class GCTrafficCountBooksSharedLinks {
  protected static String match_cb = "trafficdata.example/traffic/countbooks/";

  public GCFUri uri;

  public String reportID = "";

  public ReportDisplayObjectType reportDisplay = ReportDisplayObjectType.chart;

  public static GCTrafficCountBooksSharedLinks parsePathPart(String url) throws Exception {
    int pos4 = url.indexOf('@');
    String pathPart = (pos4 > -1) ? url.substring(0, pos4) : url;

    GCTrafficCountBooksSharedLinks result = new GCTrafficCountBooksSharedLinks();
    result.uri = GCFUriParser.parsePathAndParams(pathPart, (String) null);

    if (pos4 > -1) {
      //
      // Track date here
      //
      result.parseDateAndReportID(url.substring(pos4 + 1), (GCFCountsSelectedPeriodUri) result.uri);
    }
    return result;
  }

  public static GCTrafficCountBooksSharedLinks parseFullURL(String url) throws Exception {
    GCTrafficCountBooksSharedLinks result = new GCTrafficCountBooksSharedLinks();

    // The first segment after the marker is skipped. For .../countbooks/p/s/rest, pos2 and pos3
    // bound s, the supplier, and the path starts at the slash before rest.
    int pos1 = url.indexOf(match_cb) + match_cb.length();
    int pos2 = url.indexOf('/', pos1 + 1);
    int pos3 = url.indexOf('/', pos2 + 1);
    int pos4 = url.indexOf('@', pos3 + 1);

    String supplierID = url.substring(pos2 + 1, pos3);

    String pathPart = (pos4 > -1) ? url.substring(pos3, pos4) : url.substring(pos3);
    result.uri = GCFUriParser.parsePathAndParams(pathPart, (String) null);
    result.uri.domain.setAsSupplier(supplierID);

    if (pos4 > -1) {
      //
      // Track date here
      //
      result.parseDateAndReportID(url.substring(pos4 + 1), (GCFCountsSelectedPeriodUri) result.uri);
    }

    return result;    
  }

  public enum ReportDisplayObjectType {
    table,
    chart
  }

  /**
   * The input has the form date[,reportID[,display]]. For example, y-m,r7,table sets the month,
   * reportID r7 and table display. An unknown display name makes valueOf throw.
   */
  public void parseDateAndReportID(String date_reportid_displaytype, GCFCountsSelectedPeriodUri result) {
    String[] parts = RawFmtUtils.split(date_reportid_displaytype, ',');

    if (parts.length == 0) return;

    String date = parts[0];
    if (parts.length > 1) {
      this.reportID = parts[1];
    }
    if (parts.length > 2) {
      this.reportDisplay = ReportDisplayObjectType.valueOf(parts[2]);
    }
    
    // A date of at most one character is ignored, leaving the uri's period unchanged. Otherwise
    // the count of dash-separated numbers selects year, month or day; four or more numbers set
    // nothing.
    if (date.length() > 1) {
      int[] ymd = RawFmtUtils.splitInt(date, '-');
      switch (ymd.length) {
        case 1:
          result.setYear(ymd[0]);
          break;
        case 2:
          result.setMonth(ymd[0], ymd[1]);
          break;
        case 3:
          result.setDay(ymd[0], ymd[1], ymd[2]);
          break;
      }
    }
  }

}
