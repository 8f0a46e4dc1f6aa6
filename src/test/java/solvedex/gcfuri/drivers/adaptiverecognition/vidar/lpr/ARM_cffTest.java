/*
 * Feeds XML answers to the Vidar LPR response readers and checks what they collect.
 * VidarXMLResponse_DBEventRec turns each results row into one DBEventRec, taking each field from
 * the value attribute of the child element with the same name. VidarXMLResponse_GetID reads the id
 * from an ans block. A negative ecode makes acceptResult throw, with the estr text as the message.
 */
package solvedex.gcfuri.drivers.adaptiverecognition.vidar.lpr;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import solvedex.gcfuri.drivers.adaptiverecognition.vidar.DBEventRec;

class ARM_cffTest {

    /**
     * Encodes as UTF-8, which matches XML declarations that name no encoding.
     */
    private static ByteArrayInputStream xml(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void querydbReplyGivesOneRecordPerRow() throws Exception {
        ARM_cff.VidarXMLResponse_DBEventRec r = new ARM_cff.VidarXMLResponse_DBEventRec();
        r.acceptResult(xml("<?xml version=\"1.0\"?><cff><results>\n"
                + " <row><ID value=\"41\"/><FRAMETIMEMS value=\"1700000000123\"/><ANPR_TEXT value=\"ABC123\"/>"
                + "<TRIGGER_SPEED value=\"5400\"/><EXTRA value=\"x\"/></row>\n"
                + " <row><ID value=\"42\"/></row>\n"
                + "</results></cff>"));
        // EXTRA has no matching field, yet the first row still parses. The second row, holding
        // only ID, is still kept, so unknown or missing columns do not drop a row.
        assertEquals(2, r.rows.size());
        DBEventRec first = r.rows.get(0);
        assertEquals(41, first.ID);
        assertEquals(1700000000123L, first.FRAMETIMEMS);
        assertEquals("ABC123", first.ANPR_TEXT);
        assertEquals(5400, first.TRIGGER_SPEED);
        assertEquals(42, r.rows.get(1).ID);
    }

    @Test
    void negativeAnswerCodeIsAnErrorAndGetIdDefaultsToMinusOne() throws Exception {
        ARM_cff.VidarXMLResponse_DBEventRec r = new ARM_cff.VidarXMLResponse_DBEventRec();
        // An ecode of -3 is below zero, so the answer is treated as a failure instead of being
        // read for data.
        RuntimeException ex = assertThrows(RuntimeException.class,
                () -> r.acceptResult(xml("<cff><ans><ecode value=\"-3\"/><estr value=\"bad sql\"/></ans></cff>")));
        assertEquals("bad sql", ex.getMessage());

        ARM_cff.VidarXMLResponse_GetID id = new ARM_cff.VidarXMLResponse_GetID();
        id.acceptResult(xml("<cff><ans><ecode value=\"0\"/></ans></cff>"));
        // An ans block with ecode 0 but no id element leaves id at -1. The same reader then takes
        // further answers, and each one overwrites the last: 77, then 78.
        assertEquals(-1, id.id);
        id.acceptResult(xml("<cff><ans><ecode value=\"0\"/><id value=\"77\"/></ans></cff>"));
        assertEquals(77, id.id);
        // the DTD that an answer names is not fetched, so a missing one does not stop the read
        id.acceptResult(xml("<!DOCTYPE cff SYSTEM \"cff.dtd\"><cff><ans><ecode value=\"0\"/><id value=\"78\"/></ans></cff>"));
        assertEquals(78, id.id);
    }
}
