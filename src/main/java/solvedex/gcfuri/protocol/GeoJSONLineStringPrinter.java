/*
 * Writes one GeoJSON LineString feature, either a two-point segment from two coordinates or a
 * parsed line string. It uses the shared feature header and properties footer from
 * GeoJSONObjectPrinter. Each position is written longitude first, as GeoJSON orders positions.
 */
package solvedex.gcfuri.protocol;

import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.traffic.formats.LatLongCoordinate;

import java.io.PrintWriter;
import java.util.Map;

public class GeoJSONLineStringPrinter extends GeoJSONObjectPrinter
{
    
    public GeoJSONLineStringPrinter(PrintWriter out)
    {
        super(out, "LineString");
    }

    public void print(String ID, LatLongCoordinate from, LatLongCoordinate to, Map<String,Object> properties)
    {
        super.printOpenFeature(ID);
        
        out.print('[');
        out.print(from.getLongitude());
        out.print(", ");
        out.print(from.getLatitude());
        out.print(']');
        
        // This comma separates the two positions inside the coordinates array that
        // printOpenFeature opened.
        out.print(',');
        out.print('[');
        out.print(to.getLongitude());
        out.print(", ");
        out.print(to.getLatitude());
        out.print(']');
        
        super.printPropertiesAndClose(properties);
    }
    
    public void print(String ID, GeoJSONParser.LineString points, Map<String,Object> properties)
    {
        super.printOpenFeature(ID);
        
        printLineCoordinates(out, points.coordinates);
 
        super.printPropertiesAndClose(properties);
    }

    /**
     * Writes positions as [lng, lat] pairs separated by commas, without outer brackets, because
     * the caller's open array supplies them. Index 0 of each double[] is taken as longitude and
     * index 1 as latitude. An empty iterable writes nothing. The MultiPoint and Polygon printers
     * also use this method.
     */
    protected static void printLineCoordinates(PrintWriter out, Iterable<double[]> points_lnglat)
    {
        int coord = 0;
        for (double[] lnglat : points_lnglat)
        {
            if (coord > 0)
                out.print(',');
            coord++;
            
            out.print('[');
            out.print(lnglat[0]);
            out.print(", ");
            out.print(lnglat[1]);
            out.print(']');
        }
    }
    
    
    
}
