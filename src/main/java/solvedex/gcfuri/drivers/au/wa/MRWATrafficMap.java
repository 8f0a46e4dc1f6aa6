/*
 * Serves count sites, routes and groups from a locally built cache. onInit downloads the site list
 * and builds the index only when the cache is not complete. Each index request opens a fresh
 * MRWACache over the same domain directory and returns one of its prebuilt files, so requests
 * depend on onInit having completed.
 */
package solvedex.gcfuri.drivers.au.wa;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;

public class MRWATrafficMap extends NonGCFUriFileServerDriver {

    private MRWATrafficMapUrl mapUrl = new MRWATrafficMapUrl();

    @Override
    public void setSupplierInfo(DomainSupplier result) throws Exception {
        // Declares annual station counts plus geographic indexes and related stations for both
        // routes and groups, matching the four index handlers below.
        result.supportedData.stations.counts.annual = true;
        result.supportedData.routes.index_geo = true;
        result.supportedData.routes.related.stations = true;
        result.supportedData.groups.index_geo = true;
        result.supportedData.groups.related.stations = true;
    }

    @Override
    protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception {
        super.onInit(config, listener); 
        MRWACache splitter = new MRWACache( domainDir );
        if (!splitter.isComplete()) {
            // The site list is requested as page 0 with a page size of 10000 and saved straight
            // into the cache's scratch file.
            simpleWebPageLoader.download(mapUrl.getCountSiteList()+"?pagenum=0&pagesize=10000", splitter.CountSite_GetList,20);
            try {
              splitter.rebuildIndex(listener);
            } catch (Exception ex) {
                // On any failure the downloaded list is deleted before the exception is rethrown,
                // so no half-processed list stays in the scratch area.
                splitter.clearFiles();
                throw ex;
            }
        }
    }


    @Override
    public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf,  GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
        MRWACache splitter = new MRWACache(domainDir);
        geo_response.setRawFile( splitter.getRoutesFile(),true, getCacheID() );
    }

    @Override
    protected void doGetIndex_StationsRelatedToRoute(GCFDomain domain, String routeID, String properties[], GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
        MRWACache splitter = new MRWACache(domainDir);
        geo_response.setRawFile( splitter.getStationsForRoute(routeID), true,getCacheID() );
    }

    @Override
    public void doGetIndex_GeoPrimaryGroup(GCFIndexAllOfTypeUri gcf,  GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
        MRWACache splitter =  new MRWACache(domainDir);
        geo_response.setRawFile( splitter.getGroupsFile(),true,getCacheID() );
    }

    @Override
    protected void doGetIndex_StationsRelatedToGroup(GCFDomain domain, String groupID, String properties[], GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
        MRWACache splitter =  new MRWACache(domainDir);
        geo_response.setRawFile( splitter.getStationsForGroup(groupID),true,getCacheID() );
    }
}
