/*
 * Recognises links from partner traffic sites and converts each into an equivalent GCF uri. Each
 * constant pairs a match test on the raw URL with a toGCFUri conversion. getFromUrl returns the
 * first constant, in declaration order, whose test accepts the URL, so order decides between
 * overlapping patterns. Most conversions cut supplier or station ids out of the URL by character
 * position and parse the remaining path with GCFUriParser. Others delegate to vendor URL builders,
 * and metrocount_atlyst and tfnsw_tvv can return null.
 */
package solvedex.gcfuri.browser;

import solvedex.gcfuri.drivers.iteris.vantagelive.VLURLBuilder;
import solvedex.gcfuri.drivers.miovision.MiovisionCentralURLBuilder;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriParser;
import solvedex.traffic.formats.GeoType;

public enum PartnerLinkURL {
  solvedex_countbooks_share {

    @Override
    protected boolean match(String url) {
      // Uses the same marker as the countbook parser, which also handles any '@' suffix.
      return url.contains(GCTrafficCountBooksSharedLinks.match_cb);
    }

    @Override
    public GCFUri toGCFUri(String url) throws Exception {
      GCTrafficCountBooksSharedLinks parser = GCTrafficCountBooksSharedLinks.parseFullURL(url);
      return parser.uri;
    }
  },
  solvedex_relay_share {

    private String match_2 = "/relay/countserver/";

    @Override
    protected boolean match(String url) {
      // The scheme separator is required because toGCFUri reads the country code from the host
      // name.
      return url.contains("://") && url.contains(match_2);
    }

    @Override
    public GCFUri toGCFUri(String url) throws Exception {
      
      //
      // Param #1: Country Code (first part of the host name)
      //
      int p1 = url.indexOf("://");
      // The country code is the first host label: xy.host/relay/... gives xy. If no dot follows
      // the scheme, the code falls back to xx.
      int p2 = url.indexOf(".", p1 + 1);
      
      String countryCode = null;
      if (p2 == -1) countryCode = "xx";
      else countryCode = url.substring(p1 + 3, p2).toLowerCase();
      
      //
      // Param #2: Supplier ID
      //
      int pos1 = url.indexOf(match_2) + match_2.length();
      int pos2 = url.indexOf('/', pos1 + 1);

      String supplierID = null;
      String pathPart = null;

      // With no slash after the supplier id, the whole tail becomes the id and the path defaults
      // to root.
      if (pos2 > -1) {
        supplierID = url.substring(pos1, pos2);
        pathPart = url.substring(pos2);
      } else {
        supplierID = url.substring(pos1);
        pathPart = "/";
      }

      GCFUri result = GCFUriParser.parsePathAndParams(pathPart, (String) null);
      // The supplier name combines both parts, e.g. xy_relay_s9 for country xy and supplier s9.
      result.domain.setAsSupplier(countryCode + "_relay_" + supplierID);
      return result;
    }
  },
  /**
   * Must stay after solvedex_countbooks_share, since countbooks URLs also contain this text. Here
   * too the first segment after "traffic/" is skipped and the second is taken as the supplier.
   */
  solvedex_traffic_share {

    private String match_2 = "trafficdata.example/traffic/";

    @Override
    protected boolean match(String url) {
      return url.contains(match_2);
    }

    @Override
    public GCFUri toGCFUri(String url) throws Exception {
      // For .../traffic/p/s/rest, the supplier is s and the path is /rest. Without a third slash,
      // pos3 is -1 and substring throws.
      int pos1 = url.indexOf(match_2) + match_2.length();
      int pos2 = url.indexOf('/', pos1 + 1);
      int pos3 = url.indexOf('/', pos2 + 1);
      
      String supplierID = url.substring(pos2 + 1, pos3);

      String pathPart = url.substring(pos3);

      GCFUri result = GCFUriParser.parsePathAndParams(pathPart, (String) null);
      result.domain.setAsSupplier(supplierID);
      return result;
    }
  },
  solvedex_touchcounter_share {

    private String match_3 = "trafficdata.example/touchcounter/countserver/";

    @Override
    protected boolean match(String url) {
      return url.contains(match_3);
    }

    @Override
    public GCFUri toGCFUri(String url) throws Exception {
      // The project id ends at the next slash, which must be present. It becomes the supplier
      // touchcounter_<id>.
      int pos1 = url.indexOf(match_3) + match_3.length();
      int pos2 = url.indexOf('/', pos1 + 1);
      String projectID = url.substring(pos1, pos2);

      String pathPart = url.substring(pos2);

      GCFUri result = GCFUriParser.parsePathAndParams(pathPart, (String) null);
      result.domain.setAsSupplier("touchcounter_" + projectID);
      return result;
    }
  },
  gdottrafficdata {

    private String match = "gdottrafficdata.drakewell.com";

    @Override
    protected boolean match(String url) {
      return url.contains(match) && url.contains("node=")
              && url.contains("cosit=");
    }

    @Override
    public GCFUri toGCFUri(String url) throws Exception {
      // Each value runs from after its key to the next '&' or the end of the URL, e.g. cosit=12&x
      // gives 12. Only cosit becomes the station id of the coverage uri.
      int pos1 = url.indexOf("node=");
      int pos2 = url.indexOf('&', pos1 + 1);
      if (pos2 == -1) pos2 = url.length();

      int pos3 = url.indexOf("cosit=");
      int pos4 = url.indexOf('&', pos3 + 1);
      if (pos4 == -1) pos4 = url.length();

      String node = url.substring(pos1 + "node=".length(), pos2);
      String cosit = url.substring(pos3 + "cosit=".length(), pos4);

      GCFIndexCoverageUri coverage = new GCFIndexCoverageUri(GeoType.station, cosit);
      coverage.domain.pushLevel("supplier");
      coverage.domain.pushLevel("gdottrafficdata");
      return coverage;
    }
  },
  portablestudies {

    private String match = "portablestudies";

    @Override
    protected boolean match(String url) {
      return url.contains(match);
    }

    @Override
    public GCFUri toGCFUri(String url) throws Exception {
      PSParams params = new PSParams();
      params.fromUrl(url);

      // A missing filename is replaced by UNKNOWN, so preferredFilename is always set. A missing
      // id is passed on as null.
      if (params.filename == null) {
        params.filename = "UNKNOWN";
      }

      GCFCountsSurveyUri gcf_survey = new GCFCountsSurveyUri(GeoType.station, params.id);
      gcf_survey.domain.setAsSupplier("portablestudies");

      gcf_survey.preferredFilename = params.filename;

      return gcf_survey;
    }

    class PSParams {

      String id, filename;

      public void fromUrl(String url) {
        this.id = getParam(url, "id");
        this.filename = getParam(url, "filename");
      }

      private String getParam(String url, String name) {
        int pos1 = url.indexOf(name + "=");
        if (pos1 == -1) {
          return null;
        }
        pos1 += name.length() + 1;
        int pos2 = url.indexOf('&', pos1);
        if (pos2 > -1) {
          return url.substring(pos1, pos2);
        } else {
          return url.substring(pos1);
        }
      }
    }
  },
  miovisiondatalink {

    private String match = "miovision.com";

    @Override
    protected boolean match(String url) {
      return url.contains(match);
    }

    @Override
    public GCFUri toGCFUri(String url) throws Exception {
      MiovisionCentralURLBuilder builder = new MiovisionCentralURLBuilder();
      return builder.toURI(url);
    }
  },
  iteris_vantagelive {

    private String match = "vantageliveapi.iteris.com";

    @Override
    protected boolean match(String url) {
      return url.contains(match);
    }

    @Override
    public GCFUri toGCFUri(String url) throws Exception {
      VLURLBuilder builder = new VLURLBuilder();
      return builder.toURI(url);
    }
  },
  metrocount_atlyst {

    @Override
    protected boolean match(String url) {
      return url.contains("atlyst.metrocount.com");
    }

    @Override
    public GCFUri toGCFUri(String url) throws Exception {

      // Only site-list links convert, into an index of all stations under supplier atlyst. Any
      // other link on this host matches but yields null.
      if (url.contains("list_sites")) {
        GCFIndexAllOfTypeUri result = new GCFIndexAllOfTypeUri(GeoType.station);
        result.domain.setAsSupplier("atlyst");
        return result;
      }
      return null;
    }
  },
  tfnsw_tvv {

    private String match = "://www.rms.nsw.gov.au/about/corporate-publications/statistics/traffic-volumes/aadt-map";

    @Override
    protected boolean match(String url) {
      return url.contains(match);
    }

    @Override
    public GCFUri toGCFUri(String url) throws Exception {

      // The station id runs from after id= to the next '&' or the end. No supplier is set on the
      // resulting domain.
      int pos1 = url.indexOf("id=");
      if (pos1 == -1) return null;
      int pos2 = url.indexOf('&', pos1);
      if (pos2 == -1) pos2 = url.length();

      String stationID = url.substring(pos1 + 3, pos2);
      GCFCountsSelectedPeriodUri result = new GCFCountsSelectedPeriodUri(GeoType.station, stationID);      
      return result;
    }
  },
  ms2_mailto {

    private String match = "ms2soft.com";

    @Override
    protected boolean match(String url) {
      // Lowercasing makes both the host check and the key lookup case-insensitive.
      url = url.toLowerCase();
      
      String loc = getParam(url, "loc");
      String local_id = getParam(url, "local_id");

      return url.contains(match) && local_id != null && loc != null;

    }

    @Override
    public GCFUri toGCFUri(String url) throws Exception {

      // Lowercasing is repeated because toGCFUri can be called without match, so both values come
      // out lowercase. For example, LOC=AB gives the supplier ms2_abstations.
      url = url.toLowerCase();
      
      String loc = getParam(url, "loc");
      String local_id = getParam(url, "local_id");

      GCFCountsRecentUri gcf_recent = new GCFCountsRecentUri(GeoType.station, local_id);
      gcf_recent.domain.setAsSupplier("ms2_" + loc + "stations");
      return gcf_recent;
    }
  };

  protected abstract boolean match(String url);

  public abstract GCFUri toGCFUri(String url) throws Exception;

  /**
   * Returns null when no constant accepts the URL.
   */
  public static PartnerLinkURL getFromUrl(String url) {
    for (PartnerLinkURL s : PartnerLinkURL.values()) {
      if (s.match(url)) {
        return s;
      }
    }

    return null;
  }

  /**
   * The value runs from after key= to the next '&' or the end of the URL. An absent key gives
   * null.
   */
  protected String getParam(String url, String param) {
    String search = param + "=";

    int pos1 = url.indexOf(search);

    if (pos1 == -1) {
      return null;
    }
    int pos2 = url.indexOf('&', pos1 + search.length());
    if (pos2 == -1) {
      return url.substring(pos1 + search.length());
    } else {
      return url.substring(pos1 + search.length(), pos2);
    }
  }
  
}
