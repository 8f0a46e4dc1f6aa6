/*
 * Writes one GeoJSON MultiPoint feature; its point list has the same comma-separated [lng, lat]
 * form as a line string, so it reuses the LineString coordinate writer.
 */
package solvedex.gcfuri.protocol;

import java.io.PrintWriter;
import java.util.Map;

public class GeoJSONMultiPointPrinter extends GeoJSONObjectPrinter
{
    
    public GeoJSONMultiPointPrinter(PrintWriter out)
    {
        super(out, "MultiPoint");
    }

    
    public void print(String ID, Iterable<double[]> points_lnglat, Map<String,Object> properties)
    {
        super.printOpenFeature(ID);
        
        GeoJSONLineStringPrinter.printLineCoordinates(out, points_lnglat);
        
        super.printPropertiesAndClose(properties);
    }

    
    
}
