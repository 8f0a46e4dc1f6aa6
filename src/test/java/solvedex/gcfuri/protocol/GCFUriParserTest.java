package solvedex.gcfuri.protocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.GeoType;

class GCFUriParserTest {

    @Test
    void periodPathGivesDomainInDnsOrderTimePartsAndKey() throws Exception {
        // ny.us is read DNS-style, so us is the top level and ny the bottom; 2020/3 after the ID
        // selects a month period, and uri_key sets the security key.
        GCFUri uri = GCFUriParser.parse("gcf://ny.us/station/s12/2020/3?uri_key=k1");
        GCFCountsSelectedPeriodUri p = assertInstanceOf(GCFCountsSelectedPeriodUri.class, uri);
        assertEquals("us", p.domain.getTopLevel());
        assertEquals("ny", p.domain.getBottomLevel());
        assertEquals(GeoType.station, p.object_type);
        assertEquals(2020, p.getYear());
        assertEquals(3, p.getMonth());
        assertEquals(GCFCountsSelectedPeriod.month, p.getTimePeriod());
        assertEquals("k1", p.getSecurityKey());
        // the path upper-cases the object ID
        assertEquals("gcf://ny.us/station/S12/2020/3?uri_key=k1", p.toString());
    }

    @Test
    void indexPathsGiveDomainInfoGeoIndexCoverageAndRelated() throws Exception {
        assertInstanceOf(GCFDomainInfoUri.class, GCFUriParser.parse("gcf://us"));
        // A trailing slash after the host gives the same kind.
        assertInstanceOf(GCFDomainInfoUri.class, GCFUriParser.parse("gcf://us/"));
        // The type name is matched regardless of case: Station gives the station index.
        assertInstanceOf(GCFIndexAllOfTypeUri.class, GCFUriParser.parse("gcf://us/index/Station"));
        assertInstanceOf(GCFIndexCoverageUri.class, GCFUriParser.parse("gcf://us/index/station/S1"));
        // For route/R1/station the effective type is station, the last segment, not route.
        GCFIndexRelatedUri related = assertInstanceOf(GCFIndexRelatedUri.class, GCFUriParser.parse("gcf://us/index/route/R1/station"));
        assertEquals(GeoType.station, related.getEffectiveGEO());
    }

    @Test
    void emptyDomainIsTheWorld() throws Exception {
        // An empty host gives a domain with zero levels rather than an error.
        GCFUri home = GCFUriParser.parse("gcf://");
        assertInstanceOf(GCFDomainInfoUri.class, home);
        assertEquals(0, home.domain.numberOfLevels());
        GCFUri worldIndex = GCFUriParser.parse("gcf:///index");
        assertEquals(0, worldIndex.domain.numberOfLevels());
        // Printing the world index and parsing it again keeps the zero-level domain.
        assertEquals(0, GCFUriParser.parse(worldIndex.toString()).domain.numberOfLevels());
    }

    @Test
    void recentIsCheckedBeforeSurvey() throws Exception {
        assertInstanceOf(GCFCountsRecentUri.class, GCFUriParser.parse("gcf://us/station/survey/recent"));
        GCFCountsSurveyUri survey = assertInstanceOf(GCFCountsSurveyUri.class, GCFUriParser.parse("gcf://us/station/survey/77"));
        // Any other word after survey is taken as the object ID.
        assertEquals("77", survey.getObjectID());
    }

    @Test
    void urisBuiltByThePageWritersPrintAsAddressesThatParseBack() throws Exception {
        GCFCountsSelectedPeriodUri day = new GCFCountsSelectedPeriodUri(GeoType.station, "S1");
        // setAsSupplier prints the name lower-cased under the supplier level: Acme becomes
        // acme.supplier.
        day.domain.setAsSupplier("Acme");
        day.setMonth(2024, 3);
        // setTimePart(2, 5) sets day 5, which narrows the month period to a day, as the period
        // parsed back shows.
        day.setTimePart(2, 5);
        assertEquals("gcf://acme.supplier/station/S1/2024/3/5", day.toString());
        GCFCountsSelectedPeriodUri back = (GCFCountsSelectedPeriodUri) GCFUriParser.parse(day.toString());
        assertEquals(GCFCountsSelectedPeriod.day, back.getTimePeriod());
        assertEquals(5, back.getDay());

        GCFCountsSurveyUri survey = new GCFCountsSurveyUri(GeoType.station, "PEAK");
        survey.copyDomainAndPortFrom(day);
        // The survey URI prints uri_response_td=hr without it being set here, and the ID is still
        // read back from the path.
        assertEquals("gcf://acme.supplier/station/survey/PEAK?uri_response_td=hr", survey.toString());
        assertEquals("PEAK", ((GCFCountsSurveyUri) GCFUriParser.parse(survey.toString())).getSurveyID());

        GCFIndexCoverageUri coverage = new GCFIndexCoverageUri(GeoType.station, "S1");
        coverage.copyDomainAndPortFrom(day);
        assertEquals("gcf://acme.supplier/index/station/S1", coverage.toString());
        // A domain-info URI prints with a trailing slash.
        assertEquals("gcf://vic.au/", new GCFDomainInfoUri(GCFDomain.parse("vic.au")).toString());
    }

    @Test
    void badAddressesAreRejected() {
        // Four rejections: a scheme other than gcf, a space in the host, an unknown object type
        // after the host, and an unknown type after index.
        assertThrows(GCFUriException.class, () -> GCFUriParser.parse("http://us/index"));
        assertThrows(GCFUriException.class, () -> GCFUriParser.parse("gcf://u s/index"));
        assertThrows(GCFUriException.class, () -> GCFUriParser.parse("gcf://us/lamppost/1"));
        assertThrows(GCFUriException.class, () -> GCFUriParser.parse("gcf://us/index/lamppost"));
    }
}
