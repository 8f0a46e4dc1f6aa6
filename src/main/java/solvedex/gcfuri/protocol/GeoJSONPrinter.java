/*
 * Writes GeoJSON FeatureCollections. An instance writes the collection header when built, adds
 * point or line features with a comma before all but the first, and writes the footer on close.
 * Static helpers write single features or whole lists and hand each geometry to the point, line or
 * polygon printer. The printFeatures overload that takes a null-island policy writes features at
 * 0,0 after all the others, then drops them, prints them at 0,0, or spreads them along a diagonal.
 */
package solvedex.gcfuri.protocol;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.traffic.formats.LatLongCoordinate;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;

public class GeoJSONPrinter implements Closeable 
{
	private final PrintWriter out;
	private final boolean shouldClose;
	
	/**
	 * Count of features written so far; it is used only to place the comma separator.
	 */
	private int i=0;
	
	public GeoJSONPrinter(PrintWriter pw, boolean shouldClose) throws Exception
	{
		this.out = pw;
		this.shouldClose = shouldClose;
		out.println("{\"type\": \"FeatureCollection\", \"features\": [");
	}
	
	public GeoJSONPrinter(File f) throws Exception
	{
		// This printer owns the file writer, so close also closes it.
		this(new PrintWriter(f), true);
	}
	
	public void printLineFeature(String ID, LatLongCoordinate from, LatLongCoordinate to, 
			Map<String, Object> properties)
	{
		if (i > 0)
			out.println(",");
		i++;
		
		printLineFeature(out, ID, from, to, properties);
	}

	public void printFeature(String ID, Number lat, Number lng, Map<String, Object> properties)
	{
		if (i > 0)
			out.println(",");
		i++;
		
		// A null coordinate becomes 0, which places the feature on the null island.
		double _lat = lat != null ? lat.doubleValue() : 0;
		double _lng = lng != null ? lng.doubleValue() : 0;
		printPointFeature(out, ID, _lat, _lng, properties);
	}

    /**
     * Writes a single feature to the file, not a collection, using the feature's center as a
     * point.
     */
    protected static void printFeature(File file, GeoJSONFeature f) throws Exception
    {
        PrintWriter out = new PrintWriter(file);
        
        try
        {
            // Latitude is read from index 1 and longitude from index 0 of this array.
            double[] lnglat = f.getCenter().toLngLat(); 
            
            Map<String, Object> properties = f.copyProperties();
            
            printPointFeature(out, f.getID_AsString(), lnglat[1], lnglat[0], properties);
        }
        finally
        {
            out.close();
        }
    }

    
    /**
     * Chooses how printFeatures treats features with no geometry or centered at 0,0: hide drops
     * them, print keeps them at 0,0, and explode moves each to its own offset point.
     */
    public enum NullIslandBehavior
    {
        hide,
        print,
        explode;
        
        /**
         * A null geometry counts as null island and a polygon never does; any other geometry does
         * when its center is exactly 0 in both coordinates.
         */
        public static boolean isNullIsland(GeoJSONFeature f)
        {
            if (f.geometry == null)
                return true; 
            
            if (f.geometry instanceof GeoJSONParser.Polygon)
                return false;
            
            double[] lnglat = f.getCenter().toLngLat(); 
            return lnglat[1] == 0 && lnglat[0] == 0;
        }
    }
    
    public static void printFeatures(PrintWriter out, 
                                     Iterable<? extends GeoJSONFeature> features, 
                                     NullIslandBehavior nullIslandBehavior) throws Exception
    {
        // A null policy defaults to print.
        if (nullIslandBehavior == null)
            nullIslandBehavior = NullIslandBehavior.print;
        
        ArrayList<GeoJSONFeature> featuresOnNullIsland = new ArrayList<GeoJSONFeature>();
        
        int i=0;
        out.println("{\"type\": \"FeatureCollection\", \"features\": [");
        
        for (GeoJSONFeature f : features)
        {
            // Null-island features are held back and written after every located one.
            if (NullIslandBehavior.isNullIsland(f))
            {
                featuresOnNullIsland.add(f);
                continue;
            }
            
            if (i > 0)
                out.println(",");
            i++;
            
            Map<String, Object> properties = f.copyProperties();
            
            if (f.geometry instanceof GeoJSONParser.Polygon)
            {
                printPolygonFeature(out, f.getID_AsString(), (GeoJSONParser.Polygon)f.geometry, properties);
            }
            else
            {
                double[] lnglat = f.getCenter().toLngLat(); 
                printPointFeature(out, f.getID_AsString(), lnglat[1], lnglat[0], properties);
            }
            
            // Flushed after each feature, so a reader of the stream sees each one as soon as it is
            // written.
            out.flush();
            
            
        }
        
        // Append null island entries
        int nullIslandCount = 0;
        for (GeoJSONFeature f : featuresOnNullIsland)
        {
            // Hidden entries must not leave a dangling separator
            if (nullIslandBehavior == NullIslandBehavior.hide)
                continue;
            
            if (i > 0)
                out.println(",");
            i++;
            
            // The counter is 1 for the first shown null-island feature, so explode never places
            // one at 0,0.
            nullIslandCount++;
            
            Map<String, Object> properties = f.copyProperties();
            
            switch (nullIslandBehavior)
            {
                case print:
                    printPointFeature(out, f.getID_AsString(), 0, 0, properties);
                    break;
                case explode:
                    // Each step moves 0.001 further south and east: the first feature goes to lat
                    // -0.001, lng 0.001, the second to -0.002, 0.002.
                    printPointFeature(out, f.getID_AsString(), -nullIslandCount * 0.001, nullIslandCount * 0.001, properties);
                    break;
                case hide:
                default:
                    // Skip it
                    break;
            }
        }
        
        
        // Closes the features array and the collection; the writer is flushed but not closed.
        out.print("]}");
        
        
        out.flush();
    }
	
	/**
	 * Writes every feature as a point at its center, without null-island handling; the finally
	 * block writes the footer and closes the file even if a feature fails.
	 */
	public static void printFeatures(File file, Iterable<? extends GeoJSONFeature> features) throws Exception
	{
		GeoJSONPrinter out = new GeoJSONPrinter(file); 
		
		try
		{
			for (GeoJSONFeature f : features)
			{
				double[] lnglat = f.getCenter().toLngLat(); 
				
				Map<String, Object> properties = f.copyProperties();
				
				out.printFeature(f.getID_AsString(), lnglat[1], lnglat[0], properties);
			}
		}
		finally
		{
			out.close();
		}
	}

	public static void printPointFeature(File file, String ID, Number lat, Number lng, Map<String, Object> properties) throws Exception 
	{
		PrintWriter out = new PrintWriter(file);
		try
		{
			printPointFeature(out, ID, lat, lng, properties);
		}
		finally
		{
			out.close();
		}
	}

	public static void printPointFeature(PrintWriter out, String ID, Number lat, Number lng, Map<String, Object> properties) 
	{
		GeoJSONPointPrinter pointOut = new GeoJSONPointPrinter(out);
		// A null lat or lng throws here, while printFeature maps nulls to 0.
		pointOut.print(ID, lat.doubleValue(), lng.doubleValue(), properties);
	}
	
	public static void printLineFeature(PrintWriter out, String ID, LatLongCoordinate from, LatLongCoordinate to,  
			Map<String, Object> properties)
	{
		GeoJSONLineStringPrinter lineOut = new GeoJSONLineStringPrinter(out);
		lineOut.print(ID, from, to, properties);
	}
	
	protected static void printPolygonFeature(PrintWriter out, String ID, GeoJSONParser.Polygon polygon,
	        Map<String, Object> properties)
	{
	    GeoJSONPolygonPrinter poly = new GeoJSONPolygonPrinter(out);
	    poly.print(ID, polygon, properties);
	}

	@Override
	public void close() throws IOException
	{
		// Ends the collection; the writer is closed only when this printer was told it owns it.
		out.println("]}");
		out.flush();
        if (this.shouldClose)
            out.close();
	}
	
}
