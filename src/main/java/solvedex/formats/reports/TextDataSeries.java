/*
 * Holds one column of a text report: a key, a title, its index, and a map of fields keyed by the
 * string form of an AttributeKey. putField wraps each value in a TDField together with its label.
 * Lookups use the same string form, so two separate AttributeKey objects with equal category and
 * name find the same entry. Iteration follows HashMap order, not insertion order. The station ID
 * is itself stored as the station_id field.
 */
package solvedex.formats.reports;

import java.util.HashMap;
import java.util.Iterator;

public class TextDataSeries implements Iterable<TextDataSeries.TDField> {


  private final String key;

  private final String title;

  /**
   * Index of this series within the owning report's array, set by TextReportData's constructor.
   */
  public final int orderInData;

  private final HashMap<String, TDField> fields = new HashMap<>();


  //----------------------------------------------

  public TextDataSeries(int orderInData, String key, String title) {
    this.orderInData = orderInData;
    this.key = key;
    this.title = title;
  }

  @Override
  public String toString() {
    return getKey()+" "+getStationID()+" "+getTitle();
  }

  //----------------------------------------------

  public String getTitle() {
    return title;
  }

  public String getStationID() {
    // Reads the station_id field written through TextReportData.setStationID, and returns null
    // when no such field is stored.
    TDField f = getField(new TextReportData.AttributeKey(TextReportData.AttributeCategory.station, "id"));
    return (f != null ? f.asString() : null);
  }

  public String getKey() {
    return key;
  }

  @Override
  public Iterator<TextDataSeries.TDField> iterator() {
    // HashMap values have no defined order. TextReportData.X keeps the order in which keys were
    // first written.
    return fields.values().iterator();
  }

  //----------------------------------------------

  public boolean hasField(TextReportData.AttributeKey key) {
    return fields.containsKey(key.toString());
  }

  public boolean putField(TextReportData.AttributeKey key, Object value, String label) {
    // Null values and empty strings are refused with false, and any earlier value under the key
    // stays. Any other value replaces the existing entry.
    if (value == null) return false;
    if (value instanceof String && ((String)value).length() == 0) return false;
    fields.put(key.toString(), new TDField(key, value, label));
    return true;
  }


  public TextDataSeries.TDField getField(TextReportData.AttributeKey key) {
    return fields.get(key.toString());
  }


  public void copyFieldsFrom(TextDataSeries src) {
    // The TDField objects are shared, not copied, so later changes to their public value or label
    // show in both series. Fields with the same key are overwritten, and the others in this series
    // stay.
    this.fields.putAll(src.fields);
  }

  //----------------------------------------------

  public class TDField {
    public final TextReportData.AttributeKey key;

    public TextDataSeriesFieldType type;

    public Object value;

    public String label;


    //----------------------------------------------

    private TDField(TextReportData.AttributeKey key, Object val, String label) {
      this.key = key;
      this.value = val;
      this.label = label;
    }
    public String getKey() {
      return key.toString();
    }
    public Object getValue() {
      return value;
    }
    public String getLabel() {
      return label;
    }
    public String asString() {
      return (value != null ? value.toString() : null);
    }
    @Override
    public String toString() {
      return key+":"+this.asString();
    }
  }

  //----------------------------------------------
  enum TextDataSeriesFieldType {
    _int, _station, _double;
  }

}
