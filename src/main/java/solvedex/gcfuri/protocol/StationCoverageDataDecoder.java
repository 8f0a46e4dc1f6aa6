/*
 * Builds a CoverageCalendarData from one GeoJSON Feature that SimpleJSONParser reads as nested
 * Maps and Lists. The geometry becomes the shape, and the top-level properties fill the overall
 * fields and set the year range. Each year_N entry then feeds its year, whose months feed their
 * days and surveys; content file lists may appear at every level. A station geotype yields the
 * StationCoverageCalendarData subclass with its device and speed fields. An optional
 * dailyExtensionDecoder, set by the caller before parsing, turns each day's ext object into
 * extendedData.
 */
package solvedex.gcfuri.protocol;

import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StationCoverageDataDecoder {
  /**
   * Null by default, in which case ext objects on days are ignored.
   */
  public Function<Map<String, Object>, Object> dailyExtensionDecoder;

  public CoverageCalendarData parseStationCoverage(File geojson) throws Exception {
    // The stream is closed in finally, also when parsing throws.
    FileInputStream reader = new FileInputStream(geojson);
    try {
      return parseStationCoverage(reader);
    } finally {
      reader.close();
    }
  }

  public CoverageCalendarData parseStationCoverage(InputStream in) throws Exception {
    Map feature = (Map)SimpleJSONParser.parseObject(in, (String)null);
    // An empty document yields null rather than an empty calendar; a feature without properties
    // fails at the next lookup.
    if (feature == null)
      return null;
    CoverageCalendarData result = null;

    Map properties = (Map)feature.get("properties");
    String geotype = (String)properties.get("geotype");
    if (geotype == null)
      geotype = "station";
    String ID = (String)feature.get("id");
    // Only the geotype station picks the subclass, so setOverallProperties below also fills its
    // station fields.
    if (geotype.equals("station"))
      result = new StationCoverageCalendarData(ID);
    else
      result = new CoverageCalendarData(geotype, ID);
    parseShape(feature, result.shape);

    // Must run before the year loop because it sets yearmin and yearmax; with both absent they are
    // 0 and only year_0 is looked up.
    setOverallProperties(properties, result);

    // Years are probed by key: yearmin 2018 and yearmax 2020 look up year_2018, year_2019 and
    // year_2020, and any that are absent are skipped.
    for (int year = result.yearmin; year <= result.yearmax; year++) {
      Map<String, Object> year_ = (Map)properties.get("year_" + year);
      if (year_ != null) {
        CoverageCalendarData.YearData yearData = result.getOrCreate(year);
        {
          String yearfile = (String)year_.get("yearfile");
          if (yearfile != null)
            yearData.rawfile = new RawTrafficDataFilename(yearfile);
          {
            List contentFiles = (List)year_.get("contentfiles");
            assignContentFiles(contentFiles, yearData);
          }
        }
        yearData.note = (String)year_.get("note");
        // A year entry must carry a months list of at least twelve entries; entry m fills
        // yearData.months[m] and null entries are skipped.
        List months = (List)year_.get("months");
        for (int m = 0; m < 12; m++) {
          Map month_ = (Map)months.get(m);
          if (month_ != null)
            setMonth(month_, yearData.months[m]);
        }

      }
    }
    return result;

  }

  /**
   * A null list is a no-op; each entry is a Map decoded by parseContentFile and added in order.
   */
  private void assignContentFiles(List contentFiles, CoverageCalendarData.PeriodDataElement result) {
    if (contentFiles == null)
      return;
    for (int i = 0; i < contentFiles.size(); i++) {
      ContentFile file = parseContentFile((Map)contentFiles.get(i));
      result.addContentFile(file);
    }
  }

  private ContentFile parseContentFile(Map file) {
    ContentFile result = new ContentFile((String)file.get("name"));
    // length is required: it is cast to Number and unboxed, so a missing length throws.
    result.length = ((Number)file.get("length")).longValue();
    result.url = (String)file.get("url");
    result.mime = (String)file.get("mime");
    result.title = (String)file.get("title");
    result.value = (String)file.get("value");
    result.icon = (String)file.get("icon");
    // hour, dirto and laneto keep the values ContentFile was constructed with when absent.
    result.hourOfDay24 = getInt(file, "hour", result.hourOfDay24);
    result.dirTo = getInt(file, "dirto", result.dirTo);
    result.laneTo = getInt(file, "laneto", result.laneTo);
    return result;
  }

  /**
   * Overload with a caller-given default; the two-argument getInt below falls back to 0 instead,
   * and both truncate, so 3.7 becomes 3.
   */
  private int getInt(Map file, String tag, int defaultValue) {
    Number result = (Number)file.get(tag);
    if (result != null)
      return result.intValue();
    return defaultValue;
  }

  private void setOverallProperties(Map properties, CoverageCalendarData result) {
    result.yearmin = getInt(properties, "yearmin");
    result.yearmax = getInt(properties, "yearmax");
    result.displayID = (String)properties.get("displayid");
    result.route = (String)properties.get("route");
    result.region = (String)properties.get("region");
    result.city = (String)properties.get("city");
    result.segment = (String)properties.get("segment");
    result.group = (String)properties.get("group");
    result.setNarrative((String)properties.get("narrative"), (String)properties.get("narrativemarkup"));
    result.iconUrl = (String)properties.get("icon");
    if (result instanceof StationCoverageCalendarData) {
      StationCoverageCalendarData sccd = (StationCoverageCalendarData)result;
      sccd.devtype = getInt(properties, "devtype");
      sccd.meastype = getInt(properties, "meastype");
      sccd.dirntype = getInt(properties, "dirntype");
      sccd.speedlimit_kph = getInt(properties, "speedlimit_kph");
    }

    {
      // toString accepts any JSON value, not just a string, as the file name.
      Object annualfile = properties.get("annualfile");
      if (annualfile != null)
        result.annual.rawfile = new RawTrafficDataFilename(annualfile.toString());
    }
    {
      Object recentfile = properties.get("recentfile");
      if (recentfile != null)
        result.recentfile = new RawTrafficDataFilename(recentfile.toString());
    }

  }

  private int getInt(Map properties, String param) {
    Number result = (Number)properties.get(param);
    return result != null ? result.intValue() : 0;
  }

  private void setMonth(Map month_, CoverageCalendarData.MonthData result) {
    String monthfile = (String)month_.get("monthfile");
    if (monthfile != null)
      result.rawfile = new RawTrafficDataFilename(monthfile);
    {
      List contentFiles = (List)month_.get("contentfiles");
      assignContentFiles(contentFiles, result);
    }

    result.note = (String)month_.get("note");
    List days = (List)month_.get("days");
    // The days list is positional: index 0 fills day 1 and index 30 fills day 31, and null entries
    // are skipped.
    if (days != null) {
      for (int d = 0; d < days.size(); d++) {
        Map day = (Map)days.get(d);
        if (day != null) {
          setDay(day, result.getOrCreate(d + 1));
        }
      }
    }
    // Detailed survey objects take precedence; the plain surveyfiles name list is read only when
    // surveys is absent, and its entries get a null survey ID.
    List surveys = (List)month_.get("surveys");
    if (surveys != null) {
      for (int s = 0; s < surveys.size(); s++) {
        Map survey = (Map)surveys.get(s);
        String surveyID = (String)survey.get("surveyid");
        String projectID = (String)survey.get("projectid");
        String fileName = (String)survey.get("surveyfile");
        // addSurveyFile returns the SurveyData that then takes the content files, project ID and
        // note.
        CoverageCalendarData.SurveyData surveyData = result.addSurveyFile(new RawTrafficDataFilename(fileName), surveyID);
        {
          List contentFiles = (List)survey.get("contentfiles");
          assignContentFiles(contentFiles, surveyData);
        }
        surveyData.projectID = projectID;
        surveyData.note = (String)survey.get("note");
      }
    } else {
      List surveyfiles = (List)month_.get("surveyfiles");
      if (surveyfiles != null) {
        for (int s = 0; s < surveyfiles.size(); s++) {
          result.addSurveyFile(new RawTrafficDataFilename((String)surveyfiles.get(s)), null);
        }
      }
    }
  }

  private void setDay(Map day_, CoverageCalendarData.DayData result) {
    String dayfile = (String)day_.get("dayfile");
    if (dayfile != null) {
      RawTrafficDataFilename f = new RawTrafficDataFilename(dayfile);
      result.setCountFile(f);
    }
    {
      List dayContentFiles = (List)day_.get("contentfiles");
      assignContentFiles(dayContentFiles, result);
    }
    result.note = (String)day_.get("note");
    // ext is decoded only when a decoder hook is set and the day carries it; the hook's return
    // value is stored unchanged.
    if (dailyExtensionDecoder != null) {
      Map<String, Object> extendedAttr = (Map<String, Object>)day_.get("ext");
      if (extendedAttr != null) {
        result.extendedData = dailyExtensionDecoder.apply(extendedAttr);
      }
    }
  }


  /**
   * The geometry type string must exactly match a ShapeConverter constant name, so a case mismatch
   * or an unlisted type makes valueOf throw.
   */
  public static void parseShape(Map feature, CoverageCalendarShape result) {
    Map geometry = (Map)feature.get("geometry");
    String geomType = (String)geometry.get("type");
    List geometry_coordinates = (List)geometry.get("coordinates");
    ShapeConverter.valueOf(geomType).parse(geometry_coordinates, result);

  }

  /**
   * Convenience form that fills and returns a new shape.
   */
  public static CoverageCalendarShape parseShape(Map feature) {
    CoverageCalendarShape result = new CoverageCalendarShape();
    parseShape(feature, result);
    return result;
  }

  /**
   * Constant names equal GeoJSON geometry type names, which lets parseShape pick a converter with
   * valueOf.
   */
  enum ShapeConverter {
    Point {
      public void parse(List geometry_coordinates, CoverageCalendarShape result) {
        if (geometry_coordinates == null)
          return;
        // GeoJSON stores longitude first, so [10.0, 50.0] becomes latLng {50.0, 10.0}; a null
        // coordinates list leaves the shape unset.
        double[] latLng = { (Double)geometry_coordinates.get(1), (Double)geometry_coordinates.get(0) };
        result.setAsPoint(latLng);
      }
    },
    LineString {
      public void parse(List geometry_coordinates, CoverageCalendarShape result) {
        List<LatLongCoordinate> coords = convertToLatLongCoordinates(geometry_coordinates);
        result.setAsLineString(coords);
      }
    },
    Polygon {
      public void parse(List geometry_coordinates, CoverageCalendarShape result) {
        // An empty coordinates list leaves the shape untouched.
        if (geometry_coordinates.size() == 0)
          return;
        // Unable to handle multiple linear rings with a Polygon
        List firstLinearRing = (List)geometry_coordinates.get(0);
        List<LatLongCoordinate> coords = convertToLatLongCoordinates(firstLinearRing);
        result.setAsPolygon(coords);
      }
    },
    MultiPoint {
      public void parse(List geometry_coordinates, CoverageCalendarShape result) {
        List<LatLongCoordinate> coords = convertToLatLongCoordinates(geometry_coordinates);
        result.setAsMultiPoint(coords);
      }
    },
    MultiLineString {
      public void parse(List geometry_coordinates, CoverageCalendarShape result) {
      }
    },
    MultiPolygon {
      public void parse(List geometry_coordinates, CoverageCalendarShape result) {
      }
    },
    ;

    /**
     * Each element is a position list in GeoJSON order [lng, lat], swapped the same way as for
     * Point.
     */
    protected List<LatLongCoordinate> convertToLatLongCoordinates(List geometry_coordinates) {
      ArrayList<LatLongCoordinate> result = new ArrayList<LatLongCoordinate>();
      for (int i = 0; i < geometry_coordinates.size(); i++) {
        List point = (List)geometry_coordinates.get(i);
        double[] latLng = { (Double)point.get(1), (Double)point.get(0) };
        result.add(new LatLongCoordinate(latLng));
      }
      return result;
    }

    public abstract void parse(List geometry_coordinates, CoverageCalendarShape result);
  }

}
