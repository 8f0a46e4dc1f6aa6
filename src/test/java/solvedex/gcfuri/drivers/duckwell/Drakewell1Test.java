package solvedex.gcfuri.drivers.duckwell;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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
            // Only 1012 has N7 as the first word of its address.
            assertTrue(onRoute.contains("\"id\": \"1012\"") && !onRoute.contains("1011"), onRoute);
            // siteDetails table: one yearly AADT tally per year column
            String annual = b.raw("gcf://nra.supplier/station/1011");
            // The 2018 and 2019 columns each give a tally at 1 January.
            assertTrue(annual.contains("T,2018/01/01,00,0,1;12563"), annual);
            assertTrue(annual.contains("T,2019/01/01,00,0,1;15764"), annual);
            // a month is read day by day from the grid table of hourly totals by direction; days
            // without a page and blank hours are left out
            String day = b.raw("gcf://nra.supplier/station/1011/2020/3");
            assertTrue(day.contains("T,2020/03/02,08,0,1;412"), day);
            assertTrue(day.contains("T,2020/03/02,09,0,1;388"), day);
            // Only hours 08 and 09 of 2 March have counts, so exactly two tally lines remain.
            assertEquals(2, day.split("\nT,").length - 1, day);
        }
    }

    @Test
    void sitesArrayOnOneLineGivesItsSites() throws Exception {
        // the whole array and the script after it on the line of "var sites"
        File html = tmp.resolve("gmapbasic.html").toFile();
        // After "];" more script follows on the same line, so the parser has to stop at the end of
        // the array.
        Files.writeString(html.toPath(), "<html><head><script>var sites = [{\"siteId\":\"1011\",\"name\":\"M7 Naas\",\"lat\":53.2,\"lng\":-6.7},"
                + " {\"siteId\":\"1012\",\"name\":\"N7 Kill\",\"lat\":53.4,\"lng\":-6.5}]; var zoom = 8;</script></head>\n<body></body></html>\n");
        List<DWSite> sites = new DuckwellScraper(new DWSiteFactory()).parseStationsInHomepage(html);
        assertEquals(2, sites.size());
        assertEquals("N7 Kill", sites.get(1).getName());
    }
}
