/*
 * Serves California CalTrans AADT data from a local domain cache. onInit downloads the yearly
 * files and splits them into cached files only when the splitter reports the cache incomplete. The
 * request handlers then return those prebuilt files straight from domainDir, with no per-request
 * processing. setSupplierInfo advertises annual segment counts, region and route geo indexes with
 * their related segments, and calls regions counties.
 */
package solvedex.gcfuri.drivers.us.ca;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.traffic.formats.GeoType;

import java.io.File;

public class CalTransTrafficOps extends NonGCFUriFileServerDriver {

    /*
     * Downloads and splits the AADT data unless the split cache is already complete
     */
    @Override
    protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception {

        // Checked before any download, so a complete cache skips the network entirely; otherwise
        // both the download and the split run again.
        CalTransTrafficOpsSplitter splitter = new CalTransTrafficOpsSplitter(domainDir);
        if (splitter.isComplete()) {
            return; //Done!
        }

        String urlRoot = config.getDriverUrl();
        if (urlRoot == null) {
            // This default folder is used when the supplier has no driver URL configured; the zip
            // file names are appended to it.
            urlRoot = "https://data.ca.gov/dataset/annual-average-daily-traffic-volumes/";
        }

        // The zips go in the domain scratch folder "aadtdata". The boolean from mkdirs is ignored,
        // and it is also false when the folder already exists.
        File saveToDir = domainDir.getScratchData("aadtdata");
        saveToDir.mkdirs();

        listener.onStart(1);
        CalTransTrafficOpsDownloader downloader = new CalTransTrafficOpsDownloader(simpleWebPageLoader);
        AllCAData result = downloader.download(urlRoot, saveToDir, listener);
        // The split writes into the same domainDir that every request handler below reads from.
        splitter.split(result, listener);

    }

    @Override
    public void setSupplierInfo(DomainSupplier result) throws Exception {

        // Only segments get counts; regions and routes offer geo indexes and lists of their
        // related segments.
        result.supportedData.segments.counts.annual = true;
        result.supportedData.regions.index_geo = true;
        result.supportedData.regions.related.segments = true;
        result.supportedData.routes.index_geo = true;
        result.supportedData.routes.related.segments = true;

        result.setTerm("region", "County");
        result.setTerm("regions", "Counties");

    }

    @Override
    protected void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {

        File result = domainDir.getGeoFile(gcf);
        // Region and route indexes are both a direct geo file lookup keyed by the request URI.
        response.setRawFile(result, true, getCacheID());
    }

    @Override
    protected void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {

        File result = domainDir.getGeoFile(gcf);
        response.setRawFile(result, true, getCacheID());

    }

    @Override
    protected void doGetIndex_SegmentsRelatedToRegion(GCFDomain domain, String regionID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
        // The lookup key is a region-to-segment related-index URI built from the region ID.
        GCFIndexRelatedUri uri = new GCFIndexRelatedUri(GeoType.region, regionID, GeoType.segment);
        File result = domainDir.getGeoFile(uri);
        response.setRawFile(result, true, getCacheID());
    }

    @Override
    protected void doGetIndex_SegmentsRelatedToRoute(GCFDomain domain, String routeID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
        // Same pattern as for regions, keyed by a route-to-segment URI.
        GCFIndexRelatedUri uri = new GCFIndexRelatedUri(GeoType.route, routeID, GeoType.segment);
        File result = domainDir.getGeoFile(uri);
        response.setRawFile(result, true, getCacheID());
    }

    @Override
    protected File doGetCounts_Annual(GCFCountsSelectedPeriodUri gcf, GCFUriGetListener listener) throws Exception {
        // Returns the cached annual counts file for the URI; nothing is downloaded per request.
        return domainDir.getGCF(gcf);
    }

    @Override
    protected File doGetCoverageSegment(GCFIndexCoverageUri uri, GCFUriGetListener listener) throws Exception {
        return domainDir.getCoverageFile(uri);
    }
}
