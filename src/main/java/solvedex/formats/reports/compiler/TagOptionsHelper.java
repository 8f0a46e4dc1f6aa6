/*
 * Turns a tag's attribute set into display or combinator options. Attributes the tag left out are
 * filled in from the report fragment's own defaults. _setDefaults writes each resolved value back
 * into the passed attribute set, so the ReportDisplayOptions built from that set sees every
 * defaulted key.
 */
package solvedex.formats.reports.compiler;

import solvedex.formats.reports.AbstractReportFragment;
import solvedex.formats.reports.NumericReportCombinatorOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.TextReportData;
import solvedex.traffic.formats.RawFmtUtils;

import java.text.ParseException;

public class TagOptionsHelper {
  
  /**
   * For each attribute, a value already present in the set wins; otherwise the fragment's value is
   * written into the set.
   */
  private static void _setDefaults(AbstractReportFragment defaultFragmentData,GCFPubTagAttributeSet result) {
    AbstractReportFragment.RFOrientation _orientation = AbstractReportFragment.RFOrientation.get(result
                                                  .getAttribute(AttributeEnum.orientation));
    // A missing or unrecognised orientation falls back to the fragment's orientation, and the
    // result is stored back in normalised toString form.
    if (_orientation == null) _orientation = defaultFragmentData.orientation;
    result.setAttribute(AttributeEnum.orientation, _orientation.toString());
    
    String title = result.getAttribute(AttributeEnum.title,defaultFragmentData.getTitle());
    result.setAttribute(AttributeEnum.title,title);
    
    // Only numeric fragments supply defaults for value format and x-axis direction.
    if (defaultFragmentData instanceof NumericReportData) {
      NumericReportData nrd = (NumericReportData) defaultFragmentData;
      
      String _valueformat = result.getAttribute(AttributeEnum.valueformat,nrd.valueformat);
      result.setAttribute(AttributeEnum.valueformat, _valueformat);
      
      boolean _xaxis_direction = result.getAttribute(AttributeEnum.xaxis_direction, nrd.X.direction);
      result.setAttribute(AttributeEnum.xaxis_direction, _xaxis_direction);
    }
  }
    
  public static ReportDisplayOptions setFromAttributes(GCFPubTagAttributeSet attr,NumericReportData data) {
    // A null set is replaced by an empty one, so every value comes from the data's defaults; the
    // text overload below has no such guard.
    if (attr == null) attr = new GCFPubTagAttributeSet();
    _setDefaults(data,attr);
    return new ReportDisplayOptions(attr);
  }
  
  
  protected static NumericReportCombinatorOptions setOptions(GCFPubTagAttributeSet attr) throws ParseException {
    NumericReportCombinatorOptions result = new NumericReportCombinatorOptions();
    // The default is the current series_titles name, and valueOf needs an exact constant name.
    String _series_titles = attr.getAttribute(AttributeEnum.series_titles,result.series_titles.name());
    result.series_titles = NumericReportCombinatorOptions.CombinedSeriesTitleEnum.valueOf(_series_titles);
    
    String _min = attr.getAttribute(AttributeEnum.xaxis_minimum);
    if (_min != null) {
      // A dash after index 3 is read as a date, as with a four-digit year followed by '-', and
      // stored as epoch milliseconds from getTime. Otherwise the value is parsed as a number, so
      // "12.5" gives 12.5 and "-5" (dash at index 0) gives -5.0.
      if (_min.indexOf('-')>3) result.min = RawFmtUtils.ISO8601_DATEONLY().parse(_min).getTime();
      else result.min = Double.parseDouble(_min);
    }
    return result;
  }
  
  protected static ReportDisplayOptions setFromAttributes(GCFPubTagAttributeSet attr,TextReportData result) {
    _setDefaults(result,attr);
    return new ReportDisplayOptions(attr);
  }
}
