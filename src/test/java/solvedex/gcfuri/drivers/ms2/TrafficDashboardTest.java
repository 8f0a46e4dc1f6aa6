package solvedex.gcfuri.drivers.ms2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class TrafficDashboardTest {

    @TempDir
    Path tmp;

    @Test
    void dashboardRecordsBecomeDailyPercentChangesPerState() throws Exception {
        Path json;
        try (StandInBrowser b = new StandInBrowser(tmp)) {
            // the region index request downloads the page and keeps its records line as JSON
            b.fetch("gcf://ms2dashboard.supplier/index/region");
            try (Stream<Path> files = Files.walk(b.cache)) {
                json = files.filter(f -> f.getFileName().toString().equalsIgnoreCase("trafficdashboard.html.json")).findFirst().orElseThrow();
            }
        }
        File out = tmp.resolve("gcf").toFile();
        new TrafficDashboard().convertToGCF(json.toFile(), out, false);
        // one file of daily percent changes per state; the truck field only where a record has it
        String ks = Files.readString(out.toPath().resolve("KS_00000000_0000_3.txt"));
        assertTrue(ks.contains("SG 38.5,-98.0,"), ks);
        assertTrue(ks.contains("TF aadtpctchange,aadttpctchange"), ks);
        assertTrue(ks.contains("T,2020/04/14,00,0,0;-38.5,-12.25"), ks);
        assertTrue(ks.contains("T,2020/04/15,00,0,0;-36,"), ks);
        // a name that is no state code gets no coordinates
        String guam = Files.readString(out.toPath().resolve("Guam_00000000_0000_3.txt"));
        assertFalse(guam.contains("\nSG "), guam);
        assertTrue(guam.contains("TF aadtpctchange\n") && guam.contains("T,2020/04/15,00,0,0;-20"), guam);
    }
}
