package solvedex.gcfuri.drivers.duckwell;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class Drakewell2Test {

    @TempDir
    Path tmp;

    @Test
    void sitesFileIsSplitIntoCountiesCitiesAndRoutes() throws Exception {
        try (StandInBrowser b = new StandInBrowser(tmp)) {
            // init downloads the sites file and splits it: counties from "county", a site
            // without a location at 0,0
            String counties = b.raw("gcf://gdot.supplier/index/region");
            assertTrue(counties.contains("{\"id\": \"FULTON\", \"type\": \"Feature\", \"geometry\": { \"type\": \"Point\",  \"coordinates\": [-84.39, 33.78]}"), counties);
            assertTrue(counties.contains("\"id\": \"COBB\"") && counties.contains("[0.0, 0.0]"), counties);
            String city = b.raw("gcf://gdot.supplier/index/city/Atlanta/station");
            assertTrue(city.contains("\"id\": \"121-5505\"") && city.contains("\"route\":\"SR 9\"") && city.contains("\"segment\":\"1000900\""), city);
            assertFalse(city.contains("067-0123"), city);
            assertTrue(b.raw("gcf://gdot.supplier/index/route").contains("\"id\": \"I-75\""));
            // the annual request posts for the station's site id from the sites file, and
            // convertAADT puts nothing into the data it returns: a file with a header and no tallies
            String annual = b.raw("gcf://gdot.supplier/station/121-5505");
            assertTrue(annual.startsWith("FV ") && annual.contains("TD off"), annual);
            assertFalse(annual.contains("\nT,"), annual);
            // a station the sites file does not hold has no site to ask for
            assertNull(b.fetch("gcf://gdot.supplier/station/999-9999").response.getRawFile());
        }
    }

    @Test
    void aFailedAadtDownloadLeavesNoSitesFileSoTheNextStartIndexes() throws Exception {
        try (StandInBrowser b = new StandInBrowser(tmp)) {
            Path aadt = tmp.resolve("served/gdottrafficdata.drakewell.com/dataserver/public/gdot/aadt");
            Files.delete(aadt);
            assertNotNull(b.fetch("gcf://gdot.supplier/index/region").response.error);
            Files.writeString(aadt, "[]");
            assertTrue(b.raw("gcf://gdot.supplier/index/region").contains("\"id\": \"FULTON\""));
        }
    }
}
