/*
 * Reads GeoJSON files that describe domains and their suppliers into DomainInfo and DomainSupplier
 * objects. The file-level methods parse with GeoJSONParser and hand each Feature to a
 * feature-level decoder. The list variants walk a FeatureCollection and append one decoded object
 * per feature. Supplier features may carry a supporteddata object, whose flags fromJSON copies
 * through get into the six object-type groups of GCFUriSupportedData. A parse that yields null
 * counts as empty for the list and supported-data loaders but as an error for the single-object
 * loaders.
 */
package solvedex.gcfuri.protocol;

import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import java.io.File;
import java.util.List;

public class Parser_DOM implements GCFUriFileTypeParser {

  /**
   * Returns the single domain decoded by decodeDomainInfo(File), so a file holding a
   * FeatureCollection fails the cast made there.
   */
  public Object parse(File f) throws Exception {
    return decodeDomainInfo(f);
  }

  public DomainInfo decodeDomainInfo(File f) throws Exception {
    DomainInfo result = new DomainInfo();
    decodeDomainInfo(f, result);
    return result;
  }

  /**
   * adds all of the root domains to the result list
   */
  public void decodeTopLevelDomainInfo(File f, List<DomainInfo> result) throws Exception {
    // Appends to result without clearing it; a null parse leaves the list untouched, and a
    // top-level Feature instead of a FeatureCollection fails the cast below.
    GeoJSONParser p = new GeoJSONParser();
    GeoJSONAbstractType features = p.parse(f);
    if (features == null)
      return;
    GeoJSONFeatureCollection domains = (GeoJSONFeatureCollection)features;
    for (GeoJSONFeature domain_info : domains) {
      DomainInfo d = new DomainInfo();
      decodeDomainInfo(domain_info, d);
      result.add(d);
    }
  }

  /**
   * Same pattern as decodeTopLevelDomainInfo, but each feature is decoded as a supplier and
   * appended in collection order.
   */
  public void decodeSuppliers(File f, List<DomainSupplier> result) throws Exception {
    GeoJSONParser p = new GeoJSONParser();
    GeoJSONAbstractType features = p.parse(f);
    if (features == null)
      return;
    GeoJSONFeatureCollection suppliers = (GeoJSONFeatureCollection)features;
    for (GeoJSONFeature supplier_info : suppliers) {
      DomainSupplier d = new DomainSupplier();
      decodeSupplierInfo(supplier_info, d);
      result.add(d);
    }
  }

  public void decodeDomainInfo(File f, DomainInfo result) throws Exception {
    GeoJSONParser p = new GeoJSONParser();
    GeoJSONAbstractType geoJ = p.parse(f);
    // Unlike the list loaders, a single domain file that parses to nothing is an error rather than
    // an empty result.
    if (geoJ == null)
      throw new Exception("No result returned");
    decodeDomainInfo((GeoJSONFeature)geoJ, result);
  }

  public void decodeDomainInfo(GeoJSONFeature domain_info, DomainInfo result) throws Exception {
    result.setID(domain_info.getID_AsString());
    result.setName(domain_info.properties.getString("name"));
    result.getCoordinate().setLatLng(domain_info.getCenter().toLatLngHeight());
    result.radiusKm = domain_info.properties.getDouble("radiuskm", 0d);
    // subdomains is an array of plain strings, appended in order to whatever result.subdomains
    // already holds.
    JSONArrayFacade subdomains = domain_info.properties.getArray("subdomains");
    if (subdomains != null) {
      for (int i = 0; i < subdomains.size(); i++) {
        result.subdomains.add(subdomains.getString(i));
      }
    }
    JSONArrayFacade suppliers = domain_info.properties.getArray("suppliers");
    if (suppliers != null) {
      for (int i = 0; i < suppliers.size(); i++) {
        JSONObjectFacade obj = suppliers.getObject(i);
        // Each supplier entry supplies only id, reltype and value; addSupplier returns the
        // DomainSupplier that the following lines fill.
        DomainSupplier supplier = result.addSupplier(obj.getString("id"), obj.getString("reltype"),
            obj.getString("value"));
        // Version, operator, driver settings and public URL are read from the domain's own
        // properties, so every supplier of one domain gets the same values.
        supplier.version = domain_info.properties.getString("version");
        supplier.setOperator(domain_info.properties.getString("operator"));
        supplier.driverClass = domain_info.properties.getString("driverclass");
        supplier.driverUrl = domain_info.properties.getString("driverurl");
        // true is passed as the fallback for publicurliframe.
        supplier.setPublicUrl(domain_info.properties.getString("publicurl"),
            domain_info.properties.getBoolean("publicurliframe", true));
        supplier.driverConfig = domain_info.properties.getString("driverconfig");
      }

    }

  }

  public void decodeSupplierInfo(File f, DomainSupplier result) throws Exception {
    // Rejects both an empty parse and a FeatureCollection with InvalidSupplierResult, so callers
    // can tell a multi-feature file from other failures; for a three-feature collection the
    // message starts "FeatureCollection with 3 instead of single Feature returned" and ends with
    // the path.
    GeoJSONAbstractType geoJ = GeoJSONParser.parse(f);
    if (geoJ == null)
      throw new InvalidSupplierResult(f);
    if (geoJ instanceof GeoJSONFeatureCollection)
      throw new InvalidSupplierResult(f, (GeoJSONFeatureCollection)geoJ);

    decodeSupplierInfo((GeoJSONFeature)geoJ, result);
  }

  /**
   * Carries the offending file in sourceFile; its constructors are package-private, so only code
   * in this package creates it.
   */
  public static class InvalidSupplierResult extends Exception {
    private static final long serialVersionUID = 1L;
    public final File sourceFile;

    InvalidSupplierResult(File f) {
      super("No result returned " + f.getAbsolutePath());
      this.sourceFile = f;
    }

    InvalidSupplierResult(File f, GeoJSONFeatureCollection col) {
      super("FeatureCollection with " + col.features.size() + " instead of single Feature returned "
          + f.getAbsolutePath());
      this.sourceFile = f;
    }

  }

  public void decodeSupplierInfo(GeoJSONFeature domain_info, DomainSupplier result)
      throws Exception {
    result.setID(domain_info.getID_AsString());
    result.setName(domain_info.properties.getString("name"));
    result.setOperator(domain_info.properties.getString("operator"));
    // The supplier's parentdomain becomes its region domain.
    result.setRegionDomain(domain_info.properties.getString("parentdomain"));
    result.version = domain_info.properties.getString("version");
    // 0 and, further down, true are passed as fallbacks for radiuskm and publicurliframe.
    result.radiusKm = domain_info.properties.getDouble("radiuskm", 0);
    result.driverUrl = domain_info.properties.getString("driverurl");
    result.driverClass = domain_info.properties.getString("driverclass");
    result.driverConfig = domain_info.properties.getString("driverconfig");
    result.setPublicUrl(domain_info.properties.getString("publicurl"),
        domain_info.properties.getBoolean("publicurliframe", true));
    result.getCoordinate().setLatLng(domain_info.getCenter().toLatLngHeight());
    {
      // Flags are merged into the existing result.supportedData only when the object is present;
      // otherwise its current values stay.
      JSONObjectFacade supportedData = domain_info.properties.getObject("supporteddata");
      if (supportedData != null)
        fromJSON(supportedData, result.supportedData);
    }
    {
      JSONObjectFacade terminology = domain_info.properties.getObject("terminology");
      if (terminology != null) {
        // Every key of terminology is stored as a term with its string value.
        for (String key : terminology.keySet()) {
          result.setTerm(key, terminology.getString(key));
        }
      }
    }
    {
      JSONArrayFacade properties = domain_info.properties.getArray("properties");
      if (properties != null) {
        for (int i = 0; i < properties.size(); i++) {
          JSONObjectFacade prop = properties.getObject(i);
          // TODO: Load extended properties
        }
      }
    }
  }

  /**
   * Reads only the supporteddata object of a single Feature; a null parse or a missing object
   * leaves result as it was.
   */
  public void loadSupportedData(File f, GCFUriSupportedData result) throws Exception {
    GeoJSONParser p = new GeoJSONParser();
    GeoJSONAbstractType geoJ = p.parse(f);
    if (geoJ == null)
      return;
    GeoJSONFeature domain_info = (GeoJSONFeature)geoJ;
    JSONObjectFacade supportedData = domain_info.properties.getObject("supporteddata");
    if (supportedData != null)
      fromJSON(supportedData, result);
  }

  /**
   * Fills each type group from keys prefixed with its type name, such as stations_index_geo or
   * routes_counts_day.
   */
  private void fromJSON(JSONObjectFacade properties, GCFUriSupportedData result) {
    get(properties, "stations_", result.stations);
    get(properties, "segments_", result.segments);
    get(properties, "regions_", result.regions);
    get(properties, "cities_", result.cities);
    get(properties, "routes_", result.routes);
    get(properties, "groups_", result.groups);
    // A plain surveys key can override the stations survey-count flag; the value just read from
    // stations_counts_survey is passed as its fallback.
    result.stations.counts.survey = properties.getBoolean("surveys", result.stations.counts.survey);
  }

  /**
   * Reads fifteen boolean flags per type: two index flags, seven counts flags and six related
   * flags, each keyed as prefix plus flag name, so prefix groups_ reads groups_related_cities into
   * related.cities.
   */
  private static void get(JSONObjectFacade properties, String prefix,
      GCFUriSupportedData.SupportedObjectType result) {
    result.index_geo = properties.getBoolean(prefix + "index_geo");
    result.index_coverage = properties.getBoolean(prefix + "index_coverage");
    result.counts.survey = properties.getBoolean(prefix + "counts_survey");
    result.counts.recent = properties.getBoolean(prefix + "counts_recent");
    result.counts.annual = properties.getBoolean(prefix + "counts_annual");
    result.counts.year = properties.getBoolean(prefix + "counts_year");
    result.counts.month = properties.getBoolean(prefix + "counts_month");
    result.counts.day = properties.getBoolean(prefix + "counts_day");
    result.counts.content = properties.getBoolean(prefix + "counts_content");
    result.related.stations = properties.getBoolean(prefix + "related_stations");
    result.related.segments = properties.getBoolean(prefix + "related_segments");
    result.related.regions = properties.getBoolean(prefix + "related_regions");
    result.related.cities = properties.getBoolean(prefix + "related_cities");
    result.related.routes = properties.getBoolean(prefix + "related_routes");
    result.related.groups = properties.getBoolean(prefix + "related_groups");
  }

}
