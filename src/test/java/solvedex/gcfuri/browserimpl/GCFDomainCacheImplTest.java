/*
 * Checks where a per-domain cache puts its files and what clear removes. A cache is made over a
 * folder named for the domain, and parsed GCF addresses are compared with the files the cache maps
 * them to. The test then writes a survey file, a secure file and an options file, and checks that
 * clear deletes only the survey file.
 */
package solvedex.gcfuri.browserimpl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFUriParser;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.WKTimelessFileID;

class GCFDomainCacheImplTest {

    @TempDir
    Path tmp;

    @Test
    void filesLiveUnderTheUpperCasedUriPathAndParams() throws Exception {
        File d = tmp.resolve("acme.supplier").toFile();
        GCFDomainCacheImpl cache = new GCFDomainCacheImpl(d);
        // The domain is taken from the folder name.
        assertEquals("acme.supplier", cache.getDomain().toString());
        assertEquals(new File(d, "countserver/info.geojson"), cache.getDomainInfo());
        // The provider info file is the same whatever driver id is passed.
        assertEquals(new File(d, "driver/info.geojson"), cache.getProviderInfoFile("any"));

        GCFCountsSelectedPeriodUri day = (GCFCountsSelectedPeriodUri) GCFUriParser.parse("gcf://acme.supplier/station/s1/2024/3/5");
        // The path parts are upper-cased ("station/s1" becomes STATION/S1), then come year, month
        // and day. The file name joins the station, the date 20240305 with month and day
        // zero-padded, "0000" and the parameters' hash code.
        assertEquals(new File(d, "countserver/STATION/S1/2024/3/5/S1_20240305_0000_" + day.getParamsHashCode() + ".txt"), cache.getGCF(day));
        // '&', '=' and '/' of the parameters become '_' in a folder; the survey file keeps its name
        GCFCountsSurveyUri survey = (GCFCountsSurveyUri) GCFUriParser.parse("gcf://acme.supplier/station/survey/am?uri_response_td=hr");
        File surveyFile = cache.getGCF(survey, "S1_20240305_0800_0.txt");
        // The parameter "uri_response_td=hr" becomes the folder uri_response_td_hr.
        assertEquals(new File(d, "countserver/STATION/SURVEY/AM/uri_response_td_hr/S1_20240305_0800_0.txt"), surveyFile);
        // Coverage files sit under INDEX, then the geo type and station id.
        assertEquals(new File(d, "countserver/INDEX/STATION/S1/coverage.geojson"), cache.getCoverageFile(new GCFIndexCoverageUri(GeoType.station, "S1")));
        // A station address with no period maps to a file with an all-zero date and the
        // annual-history ID.
        assertEquals(new File(d, "countserver/STATION/S1/S1_00000000_0000_" + WKTimelessFileID.annualhistory.ID + ".txt"),
                cache.getGCF(new GCFCountsSelectedPeriodUri(GeoType.station, "s1")));

        // clear empties the domain and driver folders but keeps the secure files and options
        Files.writeString(surveyFile.toPath(), "x");
        Files.writeString(cache.getSecureFile("key").toPath(), "k");
        Files.writeString(cache.getOptionsFile().toPath(), "a=b");
        // Only the survey file counts as a domain file; the secure file and the options file do
        // not.
        assertEquals(1, cache.getSize().domainFileCount);
        // clear returns the number of files it deleted, here 1.
        assertEquals(1, cache.clear());
        assertFalse(surveyFile.exists());
        assertTrue(cache.getSecureFile("key").exists() && cache.getOptionsFile().exists());
    }
}
