/*
 * Builds the addresses the browser fetches or shows, by string concatenation only; no method here
 * touches the network. It covers name-server lookups (domains, regions, suppliers, nearby points),
 * per-domain geometry files and flag images, count configuration, open-data exports and static map
 * images. The public static base fields are not final, so reassigning one, such as the name-server
 * base, changes every address built from it afterwards.
 */
package solvedex.gcfuri.browser;

import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.traffic.formats.GeoType;

public class GCStaticRepository {

  public static String GCF_ICONS = "http://trafficdata.example/static/icons";

  public static String GCF_RESOURCES = "https://trafficdata.example/resources";

  public static String GCF_FEEDBACK = "https://trafficdata.example/api/gcfprotocolfeedback";

  public static String GCF_NAMESERVER = "https://trafficdata.example/traffic/gcfprotocol";

  public static String GCF_PROXYTEST = "http://trafficdata.example/downloads/gcfreader/testproxy.html";

  /**
   * Only a region domain with at least one level gets a flag, named after its top level. Null,
   * supplier and empty domains give null.
   */
  public static String getCountryFlag(GCFDomain domain) {
    if (domain == null) return null;
    if (domain.isSupplier()) return null;
    if (domain.numberOfLevels() == 0) return null;
    if (!domain.isRegion()) return null;
    return "http://trafficdata.example/static/fsm/" + domain.getTopLevel() + ".png";
  }

  /**
   * Suppliers are keyed by level 1 alone, while regions use their whole level path as directories.
   * A null domain throws here, unlike in getCountryFlag.
   */
  public static String getGeoFileUrl(GeoType geoType, GCFDomain domain) {
    if (domain.isSupplier()) {
      return "http://trafficdata.example/downloads/gcfreader/data/suppliers/" + domain.getLevel(1) + "/"+ geoType.name() + ".geojson";
    } else {
      return "http://trafficdata.example/downloads/gcfreader/data/regions/" + domain.toDirectories() + "/"+ geoType.name() + ".geojson";
    }
  }

  /**
   * Suppliers resolve by their bottom level only; other domains use their full string form.
   */
  private static String getUrl(GCFDomain domain) {
    if (domain.isSupplier()) {
      return GCF_NAMESERVER + "/" + domain.getBottomLevel();
    } else {
      return GCF_NAMESERVER + "/" + domain.toString();
    }
  }
  public static String getWorldDomainsUrl() {
    // domain does not matter
    return GCF_NAMESERVER + "?a=lookup&uri=";
  }

  public static String getDomainInfoUrl(GCFDomain domain) {
    // A domain with zero levels is the world root, so it falls back to the lookup query with an
    // empty uri.
    if (domain.numberOfLevels() == 0) return getWorldDomainsUrl();

    return getUrl(domain);
  }

  public static String getRegions(String countryCode) {
    return GCF_NAMESERVER + "/" + countryCode + "/regions";
  }

  public static String getSuppliers(String regionCode) {
    return GCF_NAMESERVER + "/" + regionCode + "/suppliers";
  }

  public static String getDomainsNear(double lat, double lng) {
    // Coordinates go through Double.toString, so very small values appear in exponent form, e.g.
    // 0.00001 becomes 1.0E-5.
    return GCF_NAMESERVER + "?a=near&lat=" + lat + "&lng=" + lng;
  }
  
  public static String getGCTrafficConfigUrl(long projectID) {
    return "http://trafficdata.example/traffic/config/" + projectID;
  }
  
  public static String getGK(String GK, String fmt) {    
    return "https://trafficdata.example/open/gk/" + GK + "?f=" + fmt;
  }
  
  public static String getTC(long ID, String fmt) {    
    return "https://trafficdata.example/open/cls?clsid=" + ID + "&f=" + fmt;
  }
  
  // Return google map URL
  public static String toGoogleMapUrl(double lat, double lng, int zoom, int width, int height) {
    // The same lat,lng string serves as the map centre and as the single red marker; %7C is the
    // encoded pipe that separates marker options.
    final String latlng = lat + "," + lng;
    return "http://maps.googleapis.com/maps/api/staticmap?sensor=false&center=" + latlng + "&zoom=" + zoom + "&size=" + width + "x"
            + height + "&maptype=roadmap&markers=color:red%7Csize:mid%7C" + latlng;
  }
}
