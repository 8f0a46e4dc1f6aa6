/*
 * Builds the traffic map service URLs; apply ignores its coordinate and returns the map page,
 * while getCountSiteList gives the site-list endpoint.
 */
package solvedex.gcfuri.drivers.au.wa;

import solvedex.traffic.formats.LatLongCoordinate;

import java.util.function.Function;

public class MRWATrafficMapUrl implements Function<LatLongCoordinate, String> {
   public static final String serviceUrl = "https://trafficmap.mainroads.wa.gov.au";

    @Override
    public String apply(LatLongCoordinate t) {
        return serviceUrl+"/map";
    }

    public String getCountSiteList() {
        return serviceUrl+"/CountSite/GetList";
    }
}
