/*
 * Wraps one reusable GeoJSONParser and returns its result as a FeatureCollection or as a single
 * Feature.
 */
package solvedex.gcfuri.protocol;

import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import java.io.File;

public class Parser_GEO implements GCFUriFileTypeParser {
  private final GeoJSONParser parser;

  public Parser_GEO() {
    this.parser = new GeoJSONParser();
  }

  public Object parse(File f) throws Exception {
    return parseFeatures(f);
  }

  public GeoJSONFeatureCollection parseFeatures(File f) throws Exception {
    GeoJSONAbstractType p = parser.parse(f);
    // An empty parse becomes an empty collection; a single Feature here fails the cast.
    return p != null ? (GeoJSONFeatureCollection)p : new GeoJSONFeatureCollection();
  }

  public GeoJSONFeature parseFeature(File f) throws Exception {
    GeoJSONAbstractType p = parser.parse(f);
    // Unlike parseFeatures, an empty parse returns null.
    return p != null ? (GeoJSONFeature)p : null;
  }

}
