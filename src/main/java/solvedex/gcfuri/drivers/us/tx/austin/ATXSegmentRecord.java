package solvedex.gcfuri.drivers.us.tx.austin;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.gcfuri.protocol.StationCoverageCalendarData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * origID is like "E 6TH ST (FRONTAGE), Block: 8XX"
 *  "_24_hour_volume_count_location": "0431 BLK COVERT AVE: Type:24Hour Seg: 0270_Texas_1360_LM 411_ SB 7thSt",
 */
public class ATXSegmentRecord
  {
  public final ATXLocationRec locRec = new ATXLocationRec();
  public String ID_orig;
  public String ID_fixed;
  /**
   * A record built from a location feature is keyed by its site code; one built from a
   * daily-totals ID uses ID_fixed.
   */
  public String getStationID() {
    return locRec.site_code!=null ? locRec.getStationID() : ID_fixed;
    }
  //  and its survey slices
  public final ArrayList<ATXSurveyRecord> surveys = new ArrayList<ATXSurveyRecord>();

  public String block;
  public String roadName;
  public String description;
  /**
   * Falls back to the first location comment when no road name was parsed from the ID.
   */
  public String getRoute() {
    return roadName != null ? roadName : locRec.comment_field[0];
    }
  /** creates a station record keyed by data file and site code */
  public static ATXSegmentRecord fromLocationRec(String data_file, String site_code) {
    ATXSegmentRecord result = new ATXSegmentRecord();
    result.locRec.data_file = data_file;
    result.locRec.site_code = site_code;
    return result;
    }
  private ATXSegmentRecord() {
    ID_orig = null;
    ID_fixed = null;
    }
  /**
   * The search below ignores case, so upper-case "BLK" is found. The split needs a space before
   * the block number, so IDs that start with it, as in the sample IDs, keep the road fields null.
   */
  public ATXSegmentRecord(final String id) {
    ID_orig = id;
      //  "1400 BLK WEBERG LN: Type:24Hour Seg: 1415_BlackCanyon_12_55_LN NB AC@Starflower",
      //  "0900 BLK COTULLA DR: Type:24Hour Seg: 0777_Case_4074_12_LN WB DR@Cotulla DT, acc",
      //  "BERKMAN DR: Type:24Hour Seg: 0673_Berkman_330 - s/o Austex ped",
      //  "E 6TH ST (FRONTAGE), Block: 8XX",
      //  "VY SLOPE PKWY, Block: 4XX"
    int posBlk1 = ID_orig.toLowerCase().indexOf(" blk");
    // Finds the space before the block word; -1 when there is none, which skips the split.
    int posBlk2 = ID_orig.lastIndexOf(' ',posBlk1-1);
    if (posBlk2>-1) {
      roadName=ID_orig.substring(0,posBlk2-1).trim();
      block=ID_orig.substring(posBlk2,posBlk1+4).trim();
      description=ID_orig.substring(posBlk1+6).trim();
      }
    // Lowercases and turns separators into underscores, then removes all underscores, so "E 6TH
    // ST" becomes "e6thst".
    ID_fixed = ID_orig.trim().toLowerCase()
        .replace('\\','-').replace(',','_').replace(' ','_')
        .replace('"','_').replace('\'','_').replace('@','_').replace("_","");
    }

  public StationCoverageCalendarData asCalendar() {
    StationCoverageCalendarData result = new StationCoverageCalendarData(getStationID());
    result.setNarrative(ID_orig,null);
    for(ATXSurveyRecord survey : surveys)
      result.getOrCreate(survey.getYear()).months[survey.getMonth()].addSurveyFile(survey.asSurveyFilename(),survey.getSurveyID());
    return result;
    }

  /**
   * Adds without checking for duplicates; the date is used as given.
   */
  public ATXSurveyRecord addATXSurveyRecord(long date_trimmed) {
    ATXSurveyRecord result = new ATXSurveyRecord(this);
    result.date_trimmed = date_trimmed;
    surveys.add(result);
    return result;
    }

  /**
   * Latitude goes first, as stored by setLngLat.
   */
  public GeoJSONFeature toFeature() {
    GeoJSONFeature result = new GeoJSONFeature();
    result.id = this.getStationID();
    result.geometry = new GeoJSONParser.Point(locRec.latlng[0],locRec.latlng[1]);
    HashMap<String,Object> props = new HashMap<String,Object>();
    props.put("route", this.getRoute());
    // Uses block and description only when the ID could be split; otherwise the raw ID.
    if (roadName!=null && block!=null)
      props.put("description", block+" - "+description);
    else
      props.put("description", ID_orig);
    result.properties = new JSONObjectFacade(props);
    return result;
    }
  }
