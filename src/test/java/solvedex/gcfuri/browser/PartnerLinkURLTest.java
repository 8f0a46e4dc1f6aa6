/*
 * Tests that a shared traffic web link for a supplier station and month becomes a selected-period
 * GCF address with a supplier domain, year and month.
 */
package solvedex.gcfuri.browser;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFUri;

class PartnerLinkURLTest {

    @Test
    void sharedTrafficLinkBecomesSupplierUri() throws Exception {
        String url = "https://trafficdata.example/traffic/p/acme/station/S1/2021/5";
        // getFromUrl returns null for links it does not recognise, so non-null means this form was
        // matched.
        PartnerLinkURL link = PartnerLinkURL.getFromUrl(url);
        assertNotNull(link);
        // The same URL is passed again to build the address.
        GCFUri uri = link.toGCFUri(url);
        GCFCountsSelectedPeriodUri p = assertInstanceOf(GCFCountsSelectedPeriodUri.class, uri);
        // The "acme" part of the link becomes the supplier domain's bottom level.
        assertTrue(p.domain.isSupplier());
        assertEquals("acme", p.domain.getBottomLevel());
        assertEquals(2021, p.getYear());
        assertEquals(5, p.getMonth());
    }
}
