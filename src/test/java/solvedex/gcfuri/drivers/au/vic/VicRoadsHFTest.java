/*
 * Runs the vicroads.supplier driver through StandInBrowser with a temporary cache. It checks the
 * route and segment indexes built from the volume and flow layers, and the GCF file for segment
 * 501. The segment is then requested twice more: once from the cached layers, and once after the
 * cached volume file is deleted so it is downloaded and split again. Each time the test checks
 * that the tally rows are not repeated.
 */
package solvedex.gcfuri.drivers.au.vic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class VicRoadsHFTest {

    /**
     * A new directory for each test, so no cached layers exist before the first request.
     */
    @TempDir
    Path tmp;

    @Test
    void volumeAndFlowLayersGiveSegmentHistoriesAndRoutes() throws Exception {
        try (StandInBrowser b = new StandInBrowser(tmp)) {
            String routes = b.raw("gcf://vicroads.supplier/index/route");
            assertTrue(routes.contains("\"id\": \"2010\""), routes);
            String segments = b.raw("gcf://vicroads.supplier/index/route/2010/segment");
            assertTrue(segments.contains("\"id\": \"501\""), segments);
            // one channel per flow direction; truck % = 100*1500/20000, growth 0.025 -> 2.5 %
            String gcf = b.raw("gcf://vicroads.supplier/segment/501");
            assertTrue(gcf.contains("SL s,0,description,HUME FWY btw A and B"), gcf);
            assertTrue(gcf.contains("T,2019/01/01,00,0,1;20000,2.5,7.5"), gcf);
            assertTrue(gcf.contains("T,2019/01/01,00,0,2;18000,1,5"), gcf);
            // a later request reads the cached layers and does not add the rows again
            String again = b.raw("gcf://vicroads.supplier/segment/501");
            // Splitting on a newline before T counts tally lines: two rows give three pieces, so
            // length minus one is 2; a doubled set would give 4.
            assertEquals(2, again.split("\nT,").length - 1, again);
            // nor does a split of a newly downloaded volume file
            try (Stream<Path> files = Files.walk(b.cache)) {
                // Files.walk finds the volume layer wherever the cache placed it; get() fails the
                // test if no such file was cached.
                Files.delete(files.filter(f -> f.endsWith("TRAFFIC_VOLUME.GEOJSON")).findFirst().get());
            }
            String redownloaded = b.raw("gcf://vicroads.supplier/segment/501");
            assertEquals(2, redownloaded.split("\nT,").length - 1, redownloaded);
        }
    }
}
