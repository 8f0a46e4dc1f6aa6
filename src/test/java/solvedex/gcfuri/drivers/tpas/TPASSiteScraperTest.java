package solvedex.gcfuri.drivers.tpas;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;

class TPASSiteScraperTest {

    @TempDir
    Path tmp;

    @Test
    void dailyRealTimePageBecomesQuarterHourCountsForBothDirections() throws Exception {
        File html = new File(getClass().getResource("daily-realtime.html").toURI());
        RawTrafficData data = new TPASSiteScraper().convertDailyRealTime(html);
        assertEquals(TallyDurationEnum.fromMinutes(15), data.header.T.TD);
        // a blank east-bound cell gives no tally: 3 west-bound and 2 east-bound
        assertEquals(5, data.numberOfTallies());

        File gcf = tmp.resolve("0022.txt").toFile();
        RawTrafficDataFileTXTEncoder.writeData(gcf, data);
        String text = Files.readString(gcf.toPath());
        assertTrue(text.contains("SL s,0,description,I-20 at S-625 Gilbert (MP 44.19 - MP 50.96)"), text);
        // rows give the end of each quarter hour, so 00:15 is the first quarter of hour 0; the
        // range ends one interval after the start of the last row with data (00:30)
        assertTrue(text.contains("SR 2020-03-02T00:00:00.000,2020-03-02T00:45:00.000"), text);
        // speeds in mph become km/h: 68 mph = 109.435 km/h
        assertTrue(text.contains("T,2020/03/02,00,1,1;20,109.435"), text);
        assertTrue(text.contains("T,2020/03/02,00,3,1;11,104.607"), text);
        assertFalse(text.contains("T,2020/03/02,00,3,2;"), text);
    }

    @Test
    void monthPageBecomesDailyCountsForBothDirections() throws Exception {
        File html = new File(getClass().getResource("monthly.html").toURI());
        RawTrafficData data = new TPASSiteScraper().convertMonth(html);
        File gcf = tmp.resolve("0022-month.txt").toFile();
        RawTrafficDataFileTXTEncoder.writeData(gcf, data);
        String text = Files.readString(gcf.toPath());
        // one daily tally per direction with a count; a blank cell gives none
        assertTrue(text.contains("TD day"), text);
        assertTrue(text.contains("T,2020/03/01,00,0,1;20410\nT,2020/03/01,00,0,2;19877\nT,2020/03/02,00,0,1;21002"), text);
        assertEquals(3, data.numberOfTallies());

        // a saved page without the data grid gives no data
        File noGrid = Files.writeString(tmp.resolve("error.html"), "<html><body><p>Site not found</p></body></html>").toFile();
        assertNull(new TPASSiteScraper().convertMonth(noGrid));
    }
}
