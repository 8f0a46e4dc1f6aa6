package solvedex.gcfuri.drivers.duckwell;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class Drakewell1Test {

    @TempDir
    Path tmp;

    @Test
    void scrapedPagesGiveCountiesAnnualAndHourlyCounts() throws Exception {
        try (StandInBrowser b = new StandInBrowser(tmp)) {
            // the map page's sites array: county from "Co." in the address, route its first word
            String counties = b.raw("gcf://nra.supplier/index/region");
            assertTrue(counties.contains("\"id\": \"CO. KILDARE\""), counties);
            String onRoute = b.raw("gcf://nra.supplier/index/route/N7/station");
            assertTrue(onRoute.contains("\"id\": \"1012\"") && !onRoute.contains("1011"), onRoute);
            // siteDetails table: one yearly AADT tally per year column
            String annual = b.raw("gcf://nra.supplier/station/1011");
            assertTrue(annual.contains("T,2018/01/01,00,0,1;12563"), annual);
            assertTrue(annual.contains("T,2019/01/01,00,0,1;15764"), annual);
            // a month is read day by day from the grid table of hourly totals by direction; days
            // without a page and blank hours are left out
            String day = b.raw("gcf://nra.supplier/station/1011/2020/3");
            assertTrue(day.contains("T,2020/03/02,08,0,1;412"), day);
            assertTrue(day.contains("T,2020/03/02,09,0,1;388"), day);
            assertEquals(2, day.split("\nT,").length - 1, day);
        }
    }
}
