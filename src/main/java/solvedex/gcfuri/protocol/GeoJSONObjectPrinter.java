/*
 * Base for the GeoJSON feature printers. printOpenFeature writes a feature's id, type and geometry
 * header up to an open coordinates array, the subclass writes the coordinates, and
 * printPropertiesAndClose finishes the feature. Calls must come in that order or the braces do not
 * balance. The collection open and close helpers wrap several features in one collection.
 */
package solvedex.gcfuri.protocol;

import com.vaultagemedia.io.json.SimpleJSONWriter;

import java.io.PrintWriter;
import java.util.Map;

public abstract class GeoJSONObjectPrinter
{
    private String featureGeometryType;
    protected final PrintWriter out;
    
    protected GeoJSONObjectPrinter(PrintWriter out, String geoType)
    {
        this.featureGeometryType = geoType;
        this.out = out; 
    }

    
    protected final void printOpenFeatureCollection()
    {
        out.print('{');
        out.print("\"type\": \"FeatureCollection\", ");
        out.print("\"features\": [");
    }
    
    protected final void printCloseFeatureCollection()
    {
        out.print("]}");
    }
    
    
    protected final void printOpenFeature(String ID)
    {
        out.print("{");
        // A null ID leaves out the id member. Backslashes are escaped before quotes so that the
        // backslash added for a quote is not doubled: a"b becomes a\"b.
        if (ID != null)
            out.print("\"id\": \""+ID.replace("\\", "\\\\").replace("\"", "\\\"")+"\", ");
        out.print("\"type\": \"Feature\", ");
        out.print("\"geometry\": {");
        out.print(" \"type\": \""+featureGeometryType+"\", ");
        out.print(" \"coordinates\": [");
    }

    
    protected final void printPropertiesAndClose(Map<String,Object> properties)
    {
        // Closes the coordinates array opened by printOpenFeature, then the geometry object.
        out.print("]},");  // Close geometry, coordinates
        out.print("\"properties\": ");
    
        
        try
        {
        	SimpleJSONWriter writer = new SimpleJSONWriter(out);
        	writer.writeObject(properties);
        }
        finally
        {
            // Runs in finally, so the feature's closing brace is written even if the properties
            // writer throws.
            out.print("}"); // closes it off
        }
    }

}
