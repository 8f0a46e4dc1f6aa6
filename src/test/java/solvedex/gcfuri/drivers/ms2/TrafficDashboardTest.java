package solvedex.gcfuri.drivers.ms2;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

/**
 * Runs the ms2 driver on a StandInBrowser rooted in the temporary folder, and reads back the files
 * it writes under its cache.
 */
class TrafficDashboardTest {

    @TempDir
    Path tmp;

    @Test
    void dashboardRecordsBecomeRegionsOfDailyPercentChangesPerState() throws Exception {
        try (StandInBrowser b = new StandInBrowser(tmp)) {
            // the region index request downloads the page, writes one file per state and indexes them
            String regions = b.raw("gcf://ms2dashboard.supplier/index/region");
            assertTrue(regions.contains("{\"id\": \"KS\", \"type\": \"Feature\", \"geometry\": { \"type\": \"Point\",  \"coordinates\": [-98.0, 38.5]}"), regions);
            assertTrue(regions.contains("\"id\": \"GUAM\""), regions);
            Path gcf;
            // Files.walk keeps directory handles open until its stream is closed, hence the try
            // block.
            try (Stream<Path> files = Files.walk(b.cache)) {
                // The GCF folder is searched for because its depth under the cache is not fixed by
                // this test; orElseThrow fails the test when no such folder was written.
                gcf = files.filter(f -> f.getFileName().toString().equals("GCF") && Files.isDirectory(f)).findFirst().orElseThrow();
            }
            // one file of daily percent changes per state; the truck field only where a record has it
            String ks = Files.readString(gcf.resolve("KS_00000000_0000_3.txt"));
            assertTrue(ks.contains("FV 1.52,SOLVEDEX Web Crawler,www.ms2soft.com/traffic-dashboard") && ks.contains("SI KS,region"), ks);
            assertTrue(ks.contains("SG 38.5,-98.0,"), ks);
            assertTrue(ks.contains("TF aadtpctchange,aadttpctchange"), ks);
            assertTrue(ks.contains("T,2020/04/14,00,0,0;-38.5,-12.25"), ks);
            // The day's value ends in a bare comma: this record has no truck field, so that column
            // stays empty rather than zero.
            assertTrue(ks.contains("T,2020/04/15,00,0,0;-36,"), ks);
            // a name that is no state code gets no coordinates
            String guam = Files.readString(gcf.resolve("Guam_00000000_0000_3.txt"));
            // The leading newline makes only a line that starts with SG count.
            assertFalse(guam.contains("\nSG "), guam);
            assertTrue(guam.contains("TF aadtpctchange\n") && guam.contains("T,2020/04/15,00,0,0;-20"), guam);
        }
    }
}
