/*
 * Writes GeoJSON Polygon features with each ring as its own bracketed coordinate list, and prints
 * a multipolygon as a FeatureCollection of separate polygon features that have no ids.
 */
package solvedex.gcfuri.protocol;

import com.vaultagemedia.io.json.GeoJSONParser;

import java.io.PrintWriter;
import java.util.Map;

public class GeoJSONPolygonPrinter extends GeoJSONObjectPrinter
{
    public GeoJSONPolygonPrinter(PrintWriter out)
    {
        super(out, "Polygon");
    }
    
    public void print(String ID, GeoJSONParser.Polygon polygon, Map<String,Object> properties)
    {
        super.printOpenFeature(ID);
        
        try
        {
            int lines = 0;
            // Rings are separated by commas, so two rings give [[ring1],[ring2]] once the
            // coordinates array from the header is counted.
            for (GeoJSONParser.LineString ls : polygon)
            {
                if (lines > 0)
                    out.print(',');
                lines++;
                
                printLineCoordinates(ls);
            }
        }
        finally
        {
            // In finally, so the geometry and the feature are closed even if writing a ring
            // throws.
            super.printPropertiesAndClose(properties);
        }
    }
    
    public void print(GeoJSONParser.MultiPolygon polygons)
    {
        super.printOpenFeatureCollection();
        
        try
        {
            int count = 0;
            for (GeoJSONParser.Polygon polygon : polygons)
            {
                if (count > 0)
                    out.println(',');
                // Each polygon becomes its own feature, with no id and null properties.
                this.print(null, polygon, null);
                count++;
            }
        }
        finally
        {
            this.printCloseFeatureCollection();
        }
    }
    
    
    /**
     * Adds the brackets around one ring that the shared line writer leaves out.
     */
    private void printLineCoordinates(GeoJSONParser.LineString ls)
    {
        out.print('[');
        GeoJSONLineStringPrinter.printLineCoordinates(out, ls.coordinates);
        out.print(']');
    }
    
    

}
