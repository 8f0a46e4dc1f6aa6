/*
 * Stores a text report as an array of TextDataSeries, plus an axis X that records every attribute
 * key written, in the order each was first written. All writes go through putField, which stores
 * into the series and registers the key on X. As a result, X holds the union of keys across all
 * series even when a given series lacks some of them. Keys are a category plus a name, written as
 * "category_name" and parsed back by AttributeKey.fromString.
 */
package solvedex.formats.reports;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TextReportData extends AbstractReportFragment {

  public final AttributeAxis X = new AttributeAxis();
  private final TextDataSeries[] series;

  //---------------------------------------------

  public TextReportData(String key, String title, String stationID) {
    // The single station ID serves as both series key and title. It is then stored as the
    // station_id field, so getStationID returns it.
    this(key, title, new String[] {stationID}, new String[] {stationID});
    setStationID(0, stationID);
  }

  public TextReportData(String key, String title, String[] seriesKeys, String[] seriesTitles) {
    super(key);
    this.title = title;
    // The number of series is fixed by seriesKeys. seriesTitles must be at least as long, or the
    // loop throws ArrayIndexOutOfBoundsException.
    this.series = new TextDataSeries[seriesKeys.length];
    for (int seriesID=0; seriesID<seriesKeys.length; seriesID++) {
      series[seriesID] = new TextDataSeries(seriesID, seriesKeys[seriesID], seriesTitles[seriesID]);
    }
  }

  public String getStationID() {
    // When there is more than one series there is no single station, so the result is null.
    return (series.length == 1 ? series[0].getStationID() : null);
  }



  //---------------------------------------------
  //---------------------------------------------
  //---------------------------------------------

  public int numberOfSeries() {
    return series.length;
  }
  public TextDataSeries getSeries(int seriesID) {
    // There is no check beyond the array's own bounds, so an index out of range throws.
    return series[seriesID];
  }

  //---------------------------------------------

  public void setStationID(int seriesID, String stationID) {
    // The field is stored under station_id and carries the label "ID".
    putStation(seriesID, "id", stationID, "ID");
  }

  public TextDataSeries.TDField getField(int seriesID, AttributeKey key) {
    return series[seriesID].getField(key);
  }


  public TextDataSeries.TDField[] getFields(AttributeKey key) {
    // The result has one slot per series, with null where that series lacks the key, so its length
    // always equals numberOfSeries().
    TextDataSeries.TDField[] result = new TextDataSeries.TDField[series.length];
    for (int seriesID=0; seriesID<series.length; seriesID++) {
      result[seriesID] = getField(seriesID, key);
    }
    return result;
  }



  protected void putField(int seriesID, AttributeKey key, Object value, String label) {
    series[seriesID].putField(key, value, label);
    // The key is registered on X even when the series refused the value (null or empty string), so
    // a key can appear on X while no series holds it.
    X.addField(key);
  }

  //---------------------------------------------

  public void putStation(int seriesID, String name, Object value, String label) {
    putField(seriesID, new AttributeKey(AttributeCategory.station, name), value, label);
  }

  public void putFile(int seriesID, String name, Object value, String label) {
    putField(seriesID, new AttributeKey(AttributeCategory.file, name), value, label);
  }

  public void putComputed(int seriesID, String name, Object value, String label) {
    putField(seriesID, new AttributeKey(AttributeCategory.comp, name), value, label);
  }

  //---------------------------------------------

  public String[] getSeriesStationIDs() {
    String[] result = new String[series.length];
    for (int seriesID=0; seriesID<series.length; seriesID++) {
      result[seriesID] = series[seriesID].getStationID();
    }
    return result;
  }


  public void copySeries(TextDataSeries textSeries, int intoSeriesID) {
    // Goes through putField, so the copied keys are also registered on X. New TDField objects are
    // built rather than sharing the source's objects.
    for (TextDataSeries.TDField e : textSeries) {
      this.putField(intoSeriesID, e.key, e.getValue(), e.getLabel());
    }
  }

  //---------------------------------------------

  public class AttributeAxis {
    /**
     * Repeats are detected by string form, since AttributeKey does not override equals. The list
     * keeps first-seen order.
     */
    private HashSet<String> hash = new HashSet<>();
    private final ArrayList<AttributeKey> array = new ArrayList<>();
    private void addField(AttributeKey key) {
      if (hash.contains(key.toString())) return;
      hash.add(key.toString());
      array.add(key);
    }
    public List<AttributeKey> all() {
      // Returns the backing list itself, so callers see later additions.
      return array;
    }
  }

  //---------------------------------------------
  //---------------------------------------------
  //---------------------------------------------

  public enum AttributeCategory {
    file, station, comp;
  };

  public static class AttributeKey {
    public AttributeCategory category;
    public String name;
    public AttributeKey(AttributeCategory c, String n) {
      this.category = c;
      this.name = n;
    }
    //-----------------------------
    public static AttributeKey fromString(String cat_name) {
      // Splits at the first underscore: "station_id" gives station and "id", and "comp_peak_hour"
      // gives comp and "peak_hour". A string without an underscore gives pos -1, and substring(0,
      // -1) throws. An unknown category makes valueOf throw IllegalArgumentException.
      int pos = cat_name.indexOf('_');
      AttributeCategory c = AttributeCategory.valueOf(cat_name.substring(0, pos));
      return new AttributeKey(c, cat_name.substring(pos+1));
    }
    //-----------------------------
    @Override
    public String toString() {
      // The reverse of fromString. Names may contain underscores, because only the first
      // underscore is used to split.
      return category+"_"+name;
    }
  }

}
