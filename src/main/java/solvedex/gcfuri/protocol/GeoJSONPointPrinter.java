/*
 * Writes GeoJSON Point features; the parameters take latitude first, but the output puts longitude
 * first, as GeoJSON orders positions. newMultiple returns a receiver that wraps successive points
 * in one FeatureCollection, opened when it is built and closed by close().
 */
package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.LatLongCoordinate;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Map;

public class GeoJSONPointPrinter extends GeoJSONObjectPrinter
{
	
	public GeoJSONPointPrinter(PrintWriter out)
	{
		super(out, "Point");
	}

    
    public void print(String ID, LatLongCoordinate coordinate, Map<String,Object> properties)
    {
    	// Passes latitude and then longitude, matching the parameter order of the overload below.
    	print(ID, coordinate.getLatitude(), coordinate.getLongitude(), properties);
    }
    
    public void print(String ID, double lat, double lng, Map<String,Object> properties)
    {
    	super.printOpenFeature(ID);
        
        // Written as a bare pair inside the coordinates array, which for a Point is the position
        // itself.
        out.print(lng);
        out.print(", ");
        out.print(lat);
        
        super.printPropertiesAndClose(properties);
   }
	
    /**
     * Being AutoCloseable, it works in try-with-resources, so the collection footer is written
     * when the block ends.
     */
    public interface GeoJSONPointPrinterMultiplePointReceiver extends AutoCloseable
    {
        /** Prints a single point */
        public void print(String ID, LatLongCoordinate coordinate, Map<String,Object> properties);
    }
    
    /**
     * Writes the collection header on construction and the footer on close, with a comma
     * between points.
     */
    private static class GeoJSONPointPrinterMultiplePointReceiverImpl implements GeoJSONPointPrinterMultiplePointReceiver
    {
        private final PrintWriter pw;
        private final GeoJSONPointPrinter p;
        /**
         * Drives the separator: a comma goes before every point except the first, so none is left
         * before the footer.
         */
        private boolean first = true;
        
        public GeoJSONPointPrinterMultiplePointReceiverImpl(Writer out)
        {
            // A PrintWriter is used as it is; any other Writer is wrapped.
            this.pw = out instanceof PrintWriter ? (PrintWriter)out : new PrintWriter(out);
            this.p = new GeoJSONPointPrinter(this.pw);
            
            // init
            this.pw.println("{\"type\": \"FeatureCollection\", \"features\": ["); 
        }
        
        @Override
        public void print(String ID, LatLongCoordinate coordinate, Map<String, Object> properties)
        {
            if (!first)
                pw.println(",");
            first = false;
            p.print(ID, coordinate, properties);
        }

        @Override
        public void close()
        {
            // Writes only the footer; the writer is not closed here.
            this.pw.println("]}");
        }
        
    }
    
    public static GeoJSONPointPrinterMultiplePointReceiver newMultiple(Writer out)
    {
        return new GeoJSONPointPrinterMultiplePointReceiverImpl(out);
    }
}
