package solvedex.gcfuri.drivers.us.tx.austin;

/**
 * Location of one count site as read from the locations GeoJSON.
 */
public class ATXLocationRec
  {
  // stored as lat, lng
  final double latlng[] = new double [2];
  String site_code; String data_file;
  /**
   * For example data_file "ABC" and site_code "12" give "abc-12"; without data_file it becomes
   * "unknown-12".
   */
  public String getStationID() {
    return data_file != null ? data_file.toLowerCase()+"-"+site_code : "unknown-"+site_code;
    }
  
  long start_date;
  String globalid;
  String[] comment_field = new String[4];
  String location_state=null;
  String location_zip=null;
  String location_address=null;
  String location_city=null;

  /**
   * Takes lng,lat and stores lat,lng, so index 0 is latitude.
   */
  public void setLngLat(double[] lnglat) {
    latlng[0] = lnglat[1];
    latlng[1] = lnglat[0];
    }
  }
