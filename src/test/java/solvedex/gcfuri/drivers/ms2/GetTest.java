package solvedex.gcfuri.drivers.ms2;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class GetTest {

    @TempDir
    Path tmp;

    @Test
    void stationFileGivesRegionIndexesAndClassPagesGiveADayOfClassCounts() throws Exception {
        try (StandInBrowser b = new StandInBrowser(tmp)) {
            // classes without a count answer with a page without data rows
            Path graph = tmp.resolve("served/txdot.ms2soft.com/tcds/graph");
            for (int c = 1; c <= 14; c++) {
                // A page's file name is its path and query with "?" written as %3F. Classes 1 to
                // 14 are covered.
                Path page = graph.resolve("tcds_vgcs_24hr.aspx%3Ft=c&a=128&i=S1&sdate=2024-03-05&class=" + c);
                // Pages that already exist in the copy are left as they are.
                if (!Files.exists(page))
                    Files.writeString(page, "<html><body>no data</body></html>\n");
            }
            // the station index of the supplier (served from the name server's host) is split by region
            String regions = b.raw("gcf://ms2.supplier/index/region");
            assertTrue(regions.contains("\"id\": \"SEDGWICK\"") && regions.contains("\"id\": \"SHAWNEE\""), regions);
            String inRegion = b.raw("gcf://ms2.supplier/index/region/Sedgwick/station");
            assertTrue(inRegion.contains("\"id\": \"S1\"") && !inRegion.contains("S2"), inRegion);

            // the count type selector offers CLASS, so the day is read class by class; the
            // directional columns are kept and the total column dropped
            String day = b.raw("gcf://ms2.supplier/station/S1/2024/3/5");
            assertTrue(day.contains("SL s,0,regionname,Sedgwick"), day);
            assertTrue(day.contains("SL s,0,pathid,K-96"), day);
            // The total after ";" is the sum of the class values: 10 + 2 = 12.
            assertTrue(day.contains("T,2024/03/05,00,0,1;0,0,10,2,0,0,0,0,0,0,0,0,0,0,0;12"), day);
            // Likewise 15 + 4 = 19 for hour 01 on channel 2.
            assertTrue(day.contains("T,2024/03/05,01,0,2;0,0,15,4,0,0,0,0,0,0,0,0,0,0,0;19"), day);
            // Six tally lines in all, across both channels.
            assertEquals(6, day.split("\nT,").length - 1, day);
        }
    }
}
