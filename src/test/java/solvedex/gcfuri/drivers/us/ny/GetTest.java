package solvedex.gcfuri.drivers.us.ny;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class GetTest {

    @TempDir
    Path tmp;

    @Test
    void arcgisLayersBecomeAnnualHistoriesAndRegionIndexes() throws Exception {
        try (StandInBrowser b = new StandInBrowser(tmp)) {
            // continuous count layer: the station is CC_ID, AADT from AADT_YEAR/AADT
            String cc = b.raw("gcf://nysdot.supplier/station/cc101");
            assertTrue(cc.contains("SG 42.65,-73.75,"), cc);
            assertTrue(cc.contains("SL s,0,regionname,11"), cc);
            assertTrue(cc.contains("SL s,0,description,Btw Exit 1 and Exit 2"), cc);
            assertTrue(cc.contains("T,2019/01/01,00,0,0;45210"), cc);
            // short duration page 0: the station is RC_ID, AADT from CURRENT_YR/CURRENT_AA
            assertTrue(b.raw("gcf://nysdot.supplier/station/3302").contains("T,2018/01/01,00,0,0;8120"));
            String region = b.raw("gcf://nysdot.supplier/index/region/33/station");
            // The path upper-cases the ID, so cc101 shows as CC101; region 33 holds only the
            // short-duration station.
            assertTrue(region.contains("\"id\": \"3302\"") && !region.contains("CC101"), region);
            // the report document link lies on the same host
            String coverage = b.raw("gcf://nysdot.supplier/index/station/CC101");
            // The JSON writes slashes as \/, which is why the Java string carries \\/.
            assertTrue(coverage.contains("https:\\/\\/gis3.dot.ny.gov\\/tdvpdf\\/1_2019\\/cc101_vol.pdf"), coverage);
        }
    }
}
