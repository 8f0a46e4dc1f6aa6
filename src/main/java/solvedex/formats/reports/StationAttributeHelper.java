/*
 * Turns attribute keys of the form prefix plus name into display labels for station and file
 * attributes, and falls back to the key itself. getLabel strips the "station_" or "file_" prefix
 * and passes the rest to the matching private lookup. That lookup returns null for a name it
 * doesn't know, and getLabel then returns the key unchanged.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.StationLabelElementField;

public class StationAttributeHelper {
  public String getLabel(String key) {
    // substring(8) removes the eight characters of "station_", and substring(5) below removes
    // "file_". For example, "station_pathid" becomes "pathid" and then "Route", while "station_x"
    // gives null, so "station_x" is returned as is.
    if (key.startsWith("station_")) {
      String result = getStationLabel(key.substring(8));
      if (result != null) {
        return result;
      }
    }
    if (key.startsWith("file_")) {
      String result = getFileLabel(key.substring(5));
      if (result != null) {
        return result;
      }
    }
    return key;
  }
  private String getStationLabel(String key) {
    if (key.equals("id")) {
      return "Station ID";
    }
    // valueOf throws IllegalArgumentException for a name that is not a constant. The catch below
    // swallows it, so "sg" and "sc" are still checked afterwards.
    try {
      // "regionname", "urbanareaname", "zonename", "pathid", "pathname", "description"
      StationLabelElementField sl = StationLabelElementField.valueOf(key);
      switch (sl) {
        case regionname: return "Region";      
        case urbanareaname: return "Urban Area";
        case zonename: return "Zone";
        case pathid: return "Route";      
        case pathname: return "Road";
        case description: return "Description";
        default: break;
      }
      
    } catch (Exception e) {
      // Exceptions in this module means field is not recognized
    }
    if (key.equals("sg")) {
      return "Coordinate";
    }
    if (key.equals("sc")) {
      return "Channels";   
    }
    return null;
  }
  private String getFileLabel(String key) {
    if (key.equals("name")) {
      return "File Name";
    }
    if (key.equals("t")) {
      return "File Tallies";
    }
    if (key.equals("vv")) {
      return "File Vehicles";
    }
    if (key.equals("td")) {
      return "Tally Duration";
    }
    if (key.equals("tf")) {
      return "Tally Fields";
    }
    return null;
  }
}
