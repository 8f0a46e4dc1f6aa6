/*
 * Builds a per-station cache of the Austin counts from files already downloaded into five scratch
 * directories. The location GeoJSON files in station_dir give one record per station ID. Rows from
 * the daily-total JSON files are then merged into those records. Each station gets one survey file
 * per merged row and one coverage calendar, and the stations are returned as a feature collection.
 * getSurveyFile turns a survey URI back into the same path the writing step used.
 */
package solvedex.gcfuri.drivers.us.tx.austin;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.JSONUtils;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.StationCoverageCalendarData;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches the downloaded Austin datasets and splits them by station.
 * Each station contains multiple surveys of one or more days.
 */
public class ATXCache extends StationSplitterAndCaching
  {
  /**
   * Supplies the domain cache directory, the daily-total schema whose field names drive row
   * parsing, and printTime for coverage files.
   */
  private final SocrataATX parent;
  final File dailytotals_dir;
  final File station_dir;
  final File class_dir;
  final File speed_dir;
  final File volume_dir;
  /**
   * Every scratch directory is created up front, so the downloads can write into it and the
   * listFiles calls in the parse methods find it even when nothing has been fetched.
   */
  protected ATXCache(SocrataATX parent)
    {
    super(parent.getDomainDir());
    this.parent = parent;

    station_dir = parent.getDomainDir().getScratchData("stations");
    station_dir.mkdirs();
    dailytotals_dir = parent.getDomainDir().getScratchData("counts_dailytotals");
    dailytotals_dir.mkdirs();
    class_dir = parent.getDomainDir().getScratchData("counts_class");
    class_dir.mkdirs();
    speed_dir = parent.getDomainDir().getScratchData("counts_speed");
    speed_dir.mkdirs();
    volume_dir = parent.getDomainDir().getScratchData("counts_volume");
    volume_dir.mkdirs();
    }
  /**
   * Left empty, so calls to it delete nothing from the scratch directories.
   */
  @Override
  public void clearFiles()
    {
    // cached files are kept
    }
  
  /**
   * The survey ID has the form "date_station", so "123_abc-12" gives date 123 and station
   * "abc-12". The filename is rebuilt from that pair, which matches the name parseFromDailyTotals
   * wrote for the same survey.
   */
  public File getSurveyFile(GCFCountsSurveyUri uri)
    {
    SurveyFilenaming naming = SurveyFilenaming.fromSurveyID(uri.getSurveyID());
    return parent.getDomainDir().getGCF(uri, naming.toGCFilename().toString());
    }
  
  /**
   * Stations come from the location GeoJSON joined with the daily totals, whose survey and coverage
   * files are written on the way.
   */
  @Override
  protected GeoJSONFeatureCollection parseAllStations(int levelID, GCFUriGetListener listener) throws Exception {
    return parseFromDailyTotals();
    }
  /**
   * The survey files and coverage calendars are written only after parseDailyTotals has merged
   * every row into its station, so each calendar lists all of that station's surveys.
   */
  private GeoJSONFeatureCollection parseFromDailyTotals() throws Exception {
    Map<String,ATXSegmentRecord> all_counts_by_segmentid = parseDailyTotals();

    for(ATXSegmentRecord segrec : all_counts_by_segmentid.values()) {
      for(ATXSurveyRecord surveyrec : segrec.surveys) {
        RawTrafficDataPlusFilename rawfile = new RawTrafficDataPlusFilename(null, surveyrec.asSurveyFilename());
        // Each file is set up for one day of motorized counts. addChannelsAndTallies then adds a
        // channel and tally for each direction value that is not null.
        rawfile.data.header.T.TD = TallyDurationEnum.day;
        rawfile.data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);

        surveyrec.dailyTotal.addChannelsAndTallies(rawfile.data);

        // The URI is built from the same survey ID, so getSurveyFile resolves to exactly the file
        // that later requests read.
        GCFCountsSurveyUri surveyURI = new GCFCountsSurveyUri(GeoType.station, surveyrec.getSurveyID());
        File toFile = getSurveyFile(surveyURI);
        RawTrafficDataFileTXTEncoder.writeData(toFile, rawfile.data);
        }
      }

    for(ATXSegmentRecord segrec : all_counts_by_segmentid.values()) {
      StationCoverageCalendarData result = segrec.asCalendar();

        // Store the station coverage file
      parent.printTime(result, getStationCoverageFile(segrec.getStationID(), false));
      }

    return toCollection(all_counts_by_segmentid.values());
    }
  /**
   * Adds one feature per segment. The order follows HashMap iteration, so it is not stable between
   * runs.
   */
  private GeoJSONFeatureCollection toCollection(Iterable<ATXSegmentRecord> all_counts_by_segmentid) {
    GeoJSONFeatureCollection result = new GeoJSONFeatureCollection();
    for(ATXSegmentRecord rec : all_counts_by_segmentid) {
      result.features.add(rec.toFeature());
      }
    return result;
    }
  
  /**
   * Merges rows from every file in the daily-totals directory into the location stations, keyed by
   * station ID, so a station spread over several files ends up as one record.
   */
  protected Map<String,ATXSegmentRecord> parseDailyTotals() throws Exception {
    // Location records are loaded first. A daily row joins an existing station only when the ID
    // computed from its station text equals a key already in the map. Otherwise it starts a new
    // record with no site code and coordinates of zero.
    Map<String,ATXSegmentRecord> result = parseLocationAndHourlyCounts();
    for(File station_surveys : dailytotals_dir.listFiles()) {
      // Each file holds a JSON array of row maps.
      List allCounts = JSONUtils.fileToJSONArr(station_surveys);
      for(int i=0;i<allCounts.size();i++) {
        Map row = (Map) allCounts.get(i);

        String origID = (String) row.get(parent.dailyTotalSchema.station.fieldName);
        // The record is built for every row only to compute its station ID. It is dropped when the
        // map already has that station.
        ATXSegmentRecord dummy = new ATXSegmentRecord(origID);
        ATXSegmentRecord segmentRec = result.get(dummy.getStationID());
        if (segmentRec==null) {
          segmentRec=dummy;
          result.put(dummy.getStationID(),segmentRec);
          }

        long date = parent.dailyTotalSchema.date.parse((String) row.get(parent.dailyTotalSchema.date.fieldName));
        // Every row adds a new survey record, even when the station already has one with the same
        // date.
        ATXSurveyRecord surveyRec = segmentRec.addATXSurveyRecord(date);

        // A null value here makes addChannelsAndTallies skip that direction.
        surveyRec.dailyTotal.nb = parent.dailyTotalSchema.nb.get(row);
        surveyRec.dailyTotal.eb = parent.dailyTotalSchema.eb.get(row);
        surveyRec.dailyTotal.sb = parent.dailyTotalSchema.sb.get(row);
        surveyRec.dailyTotal.wb = parent.dailyTotalSchema.wb.get(row);
        surveyRec.dailyTotal.total = parent.dailyTotalSchema.total.get(row);
        }
      }
    return result;
    }
  
  private GeoJSONFeatureCollection parseFromHourlyCounts() throws Exception {
    Map<String,ATXSegmentRecord> all_counts_by_segmentid = parseLocationAndHourlyCounts();
    return toCollection(all_counts_by_segmentid.values());
    }
  /**
   * Only the location GeoJSON files are read here. When several features share a data_file and
   * site_code ID, they update one record, and the last feature read sets the coordinates, start
   * date and comments.
   */
  protected Map<String,ATXSegmentRecord> parseLocationAndHourlyCounts() throws Exception {
    Map<String,ATXSegmentRecord> result = new HashMap<String,ATXSegmentRecord>();

    new GeoJSONParser();
    for(File f : station_dir.listFiles()) {
      GeoJSONFeatureCollection gj = (GeoJSONFeatureCollection) GeoJSONParser.parse(f);
      for(GeoJSONFeature feature : gj.features) {
        ATXSegmentRecord dummy = ATXSegmentRecord.fromLocationRec(
          feature.properties.getString("data_file"),
          feature.properties.getString("site_code")
          );

        ATXSegmentRecord segmentRec = result.get(dummy.getStationID());
        if (segmentRec==null) {
          segmentRec=dummy;
          result.put(dummy.getStationID(),segmentRec);
          }

        // setLngLat swaps the pair into the lat, lng order that locRec.latlng holds.
        segmentRec.locRec.setLngLat(feature.getCenter().toLngLat());
        String start_date = feature.properties.getString("start_date");
        // When start_date is missing, the previous value is kept. The text is parsed as ISO 8601
        // with milliseconds.
        if (start_date!=null)
          segmentRec.locRec.start_date = RawFmtUtils.ISO8601_MSECS().parse(start_date).getTime();
        // Properties comment_field1 to comment_field4 fill indexes 0 to 3. Index 0 is the route
        // getRoute falls back to when no road name was parsed.
        for(int i=0;i<4;i++) {
          segmentRec.locRec.comment_field[i] = feature.properties.getString("comment_field"+(i+1));
          }
        }
      }
    return result;
    }
  }
