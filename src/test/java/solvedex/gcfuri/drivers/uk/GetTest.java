/*
 * Checks that the dft supplier's region CSVs become a GCF history for count point 6040, with a
 * regionname label, a ten-class TC header and one T record a year, and that the CAMDEN region
 * index lists that count point.
 */
package solvedex.gcfuri.drivers.uk;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class GetTest {

    @TempDir
    Path tmp;

    @Test
    void regionCsvsBecomeCountPointHistoriesWithTenClasses() throws Exception {
        try (StandInBrowser b = new StandInBrowser(tmp)) {
            String gcf = b.raw("gcf://dft.supplier/station/6040");
            assertTrue(gcf.contains("SL s,0,regionname,Camden"), gcf);
            assertTrue(gcf.contains("SL s,0,TC,Unknown/Error,Motorcycles,Cars/Taxis"), gcf);
            // aadt = AllMotorVehicles, truck % = 100*(1-(350+15000)/19350), bikes, then classes 1..10
            assertTrue(gcf.contains("T,2016/01/01,00,0,0;19350,20.672,800;0,350,15000,900,2500,300,50,40,30,60,120"), gcf);
            // Only the first three values of the 2017 record are pinned; worked for 2016,
            // 100*(1-15350/19350) = 100*4000/19350 = 20.672.
            assertTrue(gcf.contains("T,2017/01/01,00,0,0;19250,21.351,820;"), gcf);
            String region = b.raw("gcf://dft.supplier/index/region/CAMDEN/station");
            // The region index JSON has a space after each colon, so the match needs it.
            assertTrue(region.contains("\"id\": \"6040\""), region);
        }
    }
}
