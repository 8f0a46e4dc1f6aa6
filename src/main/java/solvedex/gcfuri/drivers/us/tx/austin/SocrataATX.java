/*
 * Socrata driver for Austin counts. onInit must run first, because it sets the service URL, the
 * dataset IDs and the daily-total field names. Each request method calls downloadATXCache, which
 * fetches the five datasets into the ATXCache scratch directories and rebuilds the index only when
 * the cache is incomplete. The method then returns the file for the request. setSupplierInfo
 * advertises the four kinds of data that these four request methods serve.
 */
package solvedex.gcfuri.drivers.us.tx.austin;

import solvedex.gcfuri.drivers.socrata.Socrata;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;

import java.io.File;

/**
 * Socrata driver for Austin; counts survey files, station coverage and route indexes come from a
 * local cache filled from five datasets.
 */
public class SocrataATX extends Socrata
  {
  protected String apiAllLocationsID;
  protected String apiClassDataID;
  protected String apiSpeedDataID;
  protected String apiVolumeDataID;
  protected final SurveyCountSchema dailyTotalSchema = new SurveyCountSchema();


  @Override
  protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception {
    this.serviceUrl = config.getDriverUrl();

    // The daily-totals dataset ID comes from the driver config, while the other four IDs are fixed
    // below.
    this.dailyTotalSchema.apiEndpointID = config.driverConfig;
    // These strings are the keys ATXCache.parseDailyTotals looks up in each downloaded row, so
    // they must match the dataset's column keys exactly.
    this.dailyTotalSchema.station.fieldName = "_24_hour_volume_count_locations";
    this.dailyTotalSchema.date.fieldName = "date";
    this.dailyTotalSchema.nb.fieldName = "nb_total";
    this.dailyTotalSchema.eb.fieldName = "eb_total";
    this.dailyTotalSchema.sb.fieldName = "sb_total";
    this.dailyTotalSchema.wb.fieldName = "wb_totoal";
    this.dailyTotalSchema.total.fieldName = "total_volume";

    this.apiAllLocationsID = "734u-32yb";
    this.apiClassDataID = "m9ji-dq96";
    this.apiSpeedDataID = "et93-wr2y";
    this.apiVolumeDataID = "jasf-x4rx";
    }

  @Override
  public void setSupplierInfo(DomainSupplier result) throws Exception {
    result.supportedData.stations.index_coverage=true;
    result.supportedData.stations.counts.survey=true;
    result.supportedData.routes.index_geo=true;
    result.supportedData.routes.related.stations=true;
    }

  /**
   * Downloads the five datasets and rebuilds the index only when the cache is not complete;
   * otherwise the existing files are reused.
   */
  private ATXCache downloadATXCache(GCFUriGetListener listener) throws Exception {
    // A new cache object is built on every request, and its constructor creates the scratch
    // directories before any download writes into them.
    ATXCache atc = new ATXCache(this);

    // When the cache is already complete, nothing is downloaded and the existing index is reused.
    if (!atc.isComplete())
      {
      downloadFullDataset(this.apiAllLocationsID, "geojson", 1000, atc.station_dir);
      downloadFullDataset(this.apiClassDataID, "csv", 10000, atc.class_dir);
      downloadFullDataset(this.apiSpeedDataID, "csv", 10000, atc.speed_dir);
      downloadFullDataset(this.apiVolumeDataID, "csv", 10000, atc.volume_dir);
      downloadFullDataset(this.dailyTotalSchema.apiEndpointID, "json", 10000, atc.dailytotals_dir);

      atc.rebuildIndex(listener);
      }
    return atc;
    }

  @Override
  public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, final GCFUriGetGeoResponse response) throws Exception {
    ATXCache atc = downloadATXCache(listener); if (atc==null) return;
    // The routes index file is served together with whether it came from the cache and the cache
    // ID.
    response.setRawFile(atc.getRoutesFile(), atc.wasCached, atc.getCacheID());
    }

  @Override
  protected void doGetIndex_StationsRelatedToRoute(GCFDomain domain, String routeID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
    ATXCache atc = downloadATXCache(listener); if (atc==null) return;
    response.setRawFile(atc.getStationsForRoute(routeID), atc.wasCached, atc.getCacheID());
    }

  @Override
  protected File doGetCoverageStation(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception {
    ATXCache atc = downloadATXCache(listener); if (atc==null) return null;
    // The coverage file is looked up by the requested object ID with the same method
    // parseFromDailyTotals used with each station ID when writing.
    return atc.getStationCoverageFile(gcf.object_id,false);
    }

  @Override
  protected File doGetCounts_Survey(final GCFCountsSurveyUri gcf, final GCFUriGetListener listener) throws Exception {
    ATXCache atc = downloadATXCache(listener); if (atc==null) return null;
    // Resolves the survey URI to the file written for that station and date.
    return atc.getSurveyFile(gcf);
    }

  public GCFDomainCache getDomainDir() {
    return domainDir;
    }
  }
