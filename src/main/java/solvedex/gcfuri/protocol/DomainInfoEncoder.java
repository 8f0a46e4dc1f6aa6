/*
 * Writes domains and their suppliers as GeoJSON text to a PrintWriter, building each line by
 * string concatenation. A domain becomes a Feature whose properties hold its name, radius,
 * subdomains and a nested array of its suppliers. printGEOJsonStart opens each Feature and leaves
 * its properties object open, and printGEOJsonEnd closes it, so property output must sit between
 * the two calls. Suppliers inside a domain use a short form. Suppliers written to a file add
 * supported-data flags, a per-GeoType data summary, properties and terminology. Each list puts a
 * comma before every element but the first, tracked by a counter.
 */
package solvedex.gcfuri.protocol;

import solvedex.formats.io.ToJSONValue;
import solvedex.traffic.formats.GeoType;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class DomainInfoEncoder {
	public void writeDomainsAsFeatureCollection(Iterable<DomainInfo> domains, PrintWriter out) throws IOException {
		// The features value is the array written by writeDomainsAsArray, and the closing brace
		// completes the collection object.
		out.println("{\"type\": \"FeatureCollection\", \"features\": ");
		writeDomainsAsArray(domains, out);
		out.println('}');
		out.flush();
	}

    public void writeDomainsAsArray(Iterable<DomainInfo> domains, PrintWriter pw) throws IOException {
        pw.println('[');
        int i = 0;
        for (DomainInfo domain : domains) {
        	// A comma is printed only before elements after the first, so an empty iterable yields
        	// just the brackets on separate lines.
        	if (i > 0) {
        		pw.println(',');
        	}
            i++;
            writeDomainInfo(pw, domain);
        }
        pw.println(']');
        pw.flush();
    }

    /**
     * The PrintWriter is closed in finally, so the file handle is released even if writing throws.
     */
    public void writeDomainInfo(File f, DomainInfo info) throws Exception {
    	PrintWriter out = new PrintWriter(f);
    	try {
    		writeDomainInfo(out, info);
    		out.flush();
    	} finally {
    		out.close();
    	}
    }
    
	public static void printGEOJsonStart(PrintWriter out, String ID, double lat, double lng) {
		out.println("{\"id\": \"" + ID + "\",");
		out.println("  \"type\": \"Feature\",");
		out.println("  \"geometry\": {");
		out.println("    \"type\": \"Point\",");
		// GeoJSON puts longitude first: latitude 40.7 and longitude -74.0 give "[-74.0, 40.7]".
		out.println("    \"coordinates\": [" + lng + ", " + lat + "]");
		out.println("  },");
		// The properties object stays open here; the caller writes its members and then calls
		// printGEOJsonEnd.
		out.println("  \"properties\": {");
		out.flush();
	}

	public static void printGEOJsonEnd(PrintWriter out) {
		out.println("  }");
		// print rather than println lets the caller follow the Feature directly with a comma in an
		// array.
		out.print('}');
		out.flush();
	}
    
	public void writeDomainInfo(PrintWriter out, DomainInfo info) {
		printGEOJsonStart(out, info.getId(), info.getCoordinate().getLatitude(), info.getCoordinate().getLongitude());
		// The name goes through toJSONString, while radiuskm is written as a bare number.
		out.println("    \"name\": " + toJSONString.apply(info.getName()) + ",");
		out.println("    \"radiuskm\": " + info.radiusKm + ",");
		out.print("    \"subdomains\": [");
		int i = 0;
		for (String sd : info.subdomains) {
			if (i > 0) {
				out.print(", ");
			}
			i++;
			out.print("\"" + sd + "\"");
		}
		out.println("],");

		out.print("    \"suppliers\": ");
		// The suppliers array is the last property, so no comma follows it before printGEOJsonEnd.
		writeSuppliersAsArray(info.suppliers, out);

		printGEOJsonEnd(out);
	}

    public void writeSuppliersAsFeatureCollection(Iterable<DomainSupplier> suppliers, PrintWriter out) throws IOException {
		out.print("{\"type\": \"FeatureCollection\", \"features\": ");
		writeSuppliersAsArray(suppliers, out);
		out.println('}');
		out.flush();
	}

    public void writeSuppliersAsArray(Iterable<DomainSupplier> suppliers, PrintWriter pw) {
        pw.print('[');
        int i = 0;
        for (DomainSupplier dp : suppliers) {
        	if (i > 0) {
        		pw.println(',');
        	}
            i++;
            // false keeps suppliers inside arrays to the basic fields only.
            writeDomainSupplier(pw, dp, false);
        }
        pw.print(']');
        pw.flush();
    }

    public void writeDomainSupplier(File f, DomainSupplier info) throws Exception {
    	PrintWriter out = new PrintWriter(f);
    	try {
    		// true adds the supported-data, summary, properties and terminology sections to the
    		// file.
    		writeDomainSupplier(out, info, true);
    		out.flush();
    	} finally {
    		out.close();
    	}
    }

    public void writeDomainSupplier(PrintWriter out, DomainSupplier supplier, boolean addExtendedData) {
     	printGEOJsonStart(out, supplier.getId(), supplier.getCoordinate().getLatitude(), supplier.getCoordinate().getLongitude());

		out.print("\"name\": " + toJSONString.apply(supplier.getName()) + ", ");
		out.print("\"operator\": " + toJSONString.apply(supplier.getOperator()) + ", ");
		out.print("\"version\": " + toJSONString.apply(supplier.version) + ",");
    	out.print("\"driverclass\": " + toJSONString.apply(supplier.driverClass) + ", ");
    	out.print("\"driverconfig\": " + toJSONString.apply(supplier.driverConfig) + ", ");
		out.print("\"driverurl\": " + toJSONString.apply(supplier.getDriverUrl()) + ", ");
		out.print("\"publicurl\": " + toJSONString.apply(supplier.getPublicUrl()) + ", ");
		out.print("\"parentdomain\": " + toJSONString.apply(supplier.getRegionDomainID()) + ", ");
		// This is the last basic field, so the comma before the extended sections is printed only
		// when addExtendedData is set.
		out.print("\"publicurliframe\": " + supplier.getPublicUrlCanIFrame());
		if (addExtendedData) {
			out.println(",");
			writeSupportedData(out, supplier.supportedData);
			out.println(",");
			printDataSummary(out, supplier.dataSummary);
			out.println(",");
			printProperties(out, supplier);
			out.println(",");
			printTerminology(out, supplier);
		}
	
		printGEOJsonEnd(out);
	}

    private void printDataSummary(PrintWriter out, DomainInfoDataSummary dataSummary) {
		out.println("    \"datasummary\": {");
		int i = 0;
		// There is one entry per GeoType constant, in declaration order and keyed by the
		// constant's name. The summary values are written as they are.
		for (GeoType geotype : GeoType.values()) {
			if (i > 0) {
				out.println(",");
			}
			i++;
			out.print("\"" + geotype.name() + "\": {");
			out.print("\"number\": " + dataSummary.getNumberOfObjects(geotype));
			out.print(", \"lastaccess\": " + dataSummary.getLastAccessed(geotype));
			out.print(", \"lastupdate\": " + dataSummary.getLastUpdated(geotype) + "}");
		}
		// This ends the last entry's line so the closing brace stands on its own line.
		out.println();
		out.print("    }");
	}

	private void printProperties(PrintWriter out, DomainSupplier supplier) {
		int i = 0;
		out.println("    \"properties\": [");
		for (String prop : supplier.getPropertyKeys()) {
			if (i > 0) {
				out.println(",");
			}
			i++;
			// Both key and value go through toJSONString. The order follows getPropertyKeys, which
			// iterates a HashMap key set, so it is not fixed.
			out.print("{\"key\": " + toJSONString.apply(prop) + ", \"value\": " + toJSONString.apply(supplier.getProperty(prop)) + "}");
		}
		out.println();
		out.print("    ]");
	}

	private void printTerminology(PrintWriter out, DomainSupplier supplier) {
		int i = 0;
		out.println("    \"terminology\": {");
		for (String term : supplier.getTermKeys()) {
			if (i > 0) {
				out.println(",");
			}
			i++;
			out.print("\"" + term + "\": " + toJSONString.apply(supplier.getTerm(term)));
		}
		out.println();
		out.print("    }");
	}

	private void writeSupportedData(PrintWriter out, GCFUriSupportedData supportedData) {
        out.print("    \"supporteddata\": ");
        // A missing supportedData is written as JSON null rather than an empty object.
        if (supportedData == null) {
            out.println("null");
            return;
        }
        out.println("{");

        int i = 0;
        // The flags come from toJSON, whose HashMap gives no fixed key order in the output.
        Map<String, Boolean> suppData = toJSON(supportedData);
        for (Map.Entry<String, Boolean> sde : suppData.entrySet()) {
            if (i > 0) {
                out.println(",");
            }
            i++;
            out.print("    \"" + sde.getKey() + "\": " + String.valueOf(sde.getValue()));
        }
        out.print("    }");
        out.flush();
    }

	/**
	 * This flattens the nested flags into one map keyed like "stations_index_geo". Six object
	 * types times 15 flags each give 90 entries, plus "surveys" for 91.
	 */
	public Map<String, Boolean> toJSON(GCFUriSupportedData data) {
		HashMap<String,Boolean> result = new HashMap<>();
		
		set("stations_", data.stations, result);
		set("segments_", data.segments, result);
		set("regions_",  data.regions, result);
		set("cities_",   data.cities, result);
		set("routes_",   data.routes, result);
		set("groups_",   data.groups, result);
		
		// "surveys" repeats the stations' counts.survey flag under an unprefixed key.
		result.put("surveys", data.stations.counts.survey);
		
		return result;
	}

	/**
	 * Adds the flags of the given object type to the result, each key starting with the prefix.
	 */
	private void set(String prefix, GCFUriSupportedData.SupportedObjectType s, Map<String, Boolean> result) {
		// Each key is the prefix joined to the flag path with underscores, for example "routes_"
		// plus "counts_day" gives "routes_counts_day".
		result.put(prefix + "index_geo", s.index_geo);
		result.put(prefix + "index_coverage", s.index_coverage);
		result.put(prefix + "counts_survey", s.counts.survey);
		result.put(prefix + "counts_recent", s.counts.recent);
		result.put(prefix + "counts_annual", s.counts.annual);
		result.put(prefix + "counts_year", s.counts.year);
		result.put(prefix + "counts_month", s.counts.month);
		result.put(prefix + "counts_day", s.counts.day);
		result.put(prefix + "counts_content", s.counts.content);
		result.put(prefix + "related_stations", s.related.stations);
		result.put(prefix + "related_segments", s.related.segments);
		result.put(prefix + "related_regions", s.related.regions);
		result.put(prefix + "related_cities", s.related.cities);
		result.put(prefix + "related_routes", s.related.routes);	
		result.put(prefix + "related_groups", s.related.groups);
	}

	/**
	 * One ToJSONValue, used as a Function from Object to String, serves every writer method of
	 * this encoder.
	 */
	private Function<Object, String> toJSONString = new ToJSONValue();
}
