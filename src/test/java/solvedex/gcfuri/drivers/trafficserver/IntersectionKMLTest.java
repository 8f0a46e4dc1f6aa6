/*
 * Reads intersections from KML and checks the GeoJSON turn paths that IntersectionGeoJSONWriter
 * makes from them. SingleIntersectionKMLFile takes one intersection per file, with one turn per
 * LineString placemark. MultiIntersectionKMLFile reads many sites from one file and builds their
 * turns from approach letters in ExtendedData. Output is checked as text with contains and
 * matches, so the tests pin exact JSON spellings such as number formats and key order.
 */
package solvedex.gcfuri.drivers.trafficserver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.traffic.formats.Intersection;

class IntersectionKMLTest {

    @TempDir
    Path tmp;

    @Test
    void turnPathsOfAKMLFileAreWrittenAsGeoJSONLines() throws Exception {
        // one placemark per turn, named by its code (approach * 10 + depart: s=5, n=1, e=3)
        File kml = tmp.resolve("4711.kml").toFile();
        // The placemark names are turn codes: 51 runs south to north and 53 south to east. KML
        // coordinates are lng,lat pairs.
        Files.writeString(kml.toPath(), "<kml xmlns='http://www.opengis.net/kml/2.2'><Document>"
                + "<Placemark><name>51</name><LineString><coordinates>144.90,-37.82 144.90,-37.80</coordinates></LineString></Placemark>"
                + "<Placemark><name>53</name><LineString><coordinates>144.90,-37.82 144.90,-37.81 144.92,-37.81</coordinates></LineString></Placemark>"
                + "</Document></kml>");
        Intersection intersection = SingleIntersectionKMLFile.load(kml);
        // The ID 4711 comes from the file name 4711.kml without its extension.
        assertEquals("4711", intersection.getID());

        File out = tmp.resolve("turns.geojson").toFile();
        // setAddCentroid(true) puts a Point feature for the intersection before the turn lines;
        // storeTurnPaths writes to a file, while toTurnPaths returns the text.
        IntersectionGeoJSONWriter.create(intersection).setAddCentroid(true).storeTurnPaths(out);
        String json = Files.readString(out.toPath());
        // the centroid of all way points first, then one line per turn, lng before lat
        assertTrue(json.contains("{\"type\":\"Feature\",\"id\":\"4711\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[144.904,-37.812]}"), json);
        assertTrue(json.contains("\"id\":\"53\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[144.9,-37.82],[144.9,-37.81],[144.92,-37.81]]}"), json);
        // Turn 53 is split back into its letters: approach 5 is s and depart 3 is e.
        assertTrue(json.contains("\"depart\":\"e\"") && json.contains("\"approach\":\"s\""), json);
        // turns read from a KML file count no channel
        assertTrue(json.contains("\"channelid\":\"-1\""), json);
    }

    @Test
    void placemarksWithApproachLettersBecomeIntersectionsWithAChannelPerTurn() throws Exception {
        File kml = tmp.resolve("sites.kml").toFile();
        Files.writeString(kml.toPath(), "<kml xmlns='http://www.opengis.net/kml/2.2'><Document>"
                + "<Placemark><name>Main St</name><ExtendedData><Data name='approach'><value>NS</value></Data></ExtendedData>"
                + "<Point><coordinates>144.90,-37.81</coordinates></Point></Placemark>"
                + "<Placemark><name>No legs</name><Point><coordinates>144.91,-37.81</coordinates></Point></Placemark>"
                + "</Document></kml>");
        List<Intersection> all = MultiIntersectionKMLFile.load(kml);
        // The placemark without approach data gives no intersection, so only Main St remains.
        assertEquals(1, all.size());
        Intersection main = all.get(0);
        // The space in the placemark name becomes a hyphen in the ID.
        assertEquals("Main-St", main.getID());
        // The approach value NS gives two legs, one per letter.
        assertEquals(2, main.numberOfLegs());
        // with no depart letters every approach goes to every other leg: n to s, s to n
        String json = IntersectionGeoJSONWriter.create(main).toTurnPaths();
        assertTrue(json.contains("\"id\":\"15\""), json);
        // (?s) lets .* cross line breaks, so this needs channelid 2 somewhere after turn 51 in the
        // output.
        assertTrue(json.matches("(?s).*\"id\":\"51\".*\"channelid\":\"2\".*"), json);
    }
}
