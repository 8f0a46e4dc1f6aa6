/*
 * Collects the features sharing one normalized ID and averages their center points into a single
 * latitude and longitude.
 */
package solvedex.gcfuri.drivers;

import com.vaultagemedia.io.json.GeoJSONFeature;

import solvedex.gcfuri.browser.FixIDFactory;

import java.util.ArrayList;

class GeoObjectComp { // Location

    public final String ID;

    final ArrayList<GeoJSONFeature> features = new ArrayList<>();
    private int countCoords;
    private double sum_lat;
    private double sum_lng;

    protected GeoObjectComp(String id) {
        this.ID = FixIDFactory.create().apply(id);
    }

    public double[] toLatLng() {
        double[] result = new double[2];
        if (countCoords > 0) {
            // Plain mean of the kept centers: centers at lat 10, lng 20 and lat 12, lng 22 give
            // [11, 21]; with none kept the result stays [0, 0].
            result[0] = sum_lat / countCoords;
            result[1] = sum_lng / countCoords;
        }
        return result;
    }

    public void add(GeoJSONFeature feature) {
        double[] lnglat = feature.getCenter().toLngLat();
        // Features whose center latitude is exactly 0 are neither counted nor kept.
        if (lnglat[1] == 0) {
            return;
        }
        countCoords++;
        sum_lat += lnglat[1];
        sum_lng += lnglat[0];
        features.add(feature);
    }
}
