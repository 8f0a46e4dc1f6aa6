/*
 * Tests that GCURLEncoder.apply encodes text as a UTF-8 form value and that createBufferedReader
 * reads a byte stream as UTF-8 lines.
 */
package solvedex.gcfuri.drivers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class GCURLEncoderTest {

    @Test
    void encodesQueryTextAsUtf8FormValue() {
        GCURLEncoder enc = new GCURLEncoder();
        // Spaces become '+' and '>' becomes %3E.
        assertEquals("SELECT+ID+FROM+t+WHERE+ID+%3E+5", enc.apply("SELECT ID FROM t WHERE ID > 5"));
        // '&', '=', '?' and the apostrophe are all percent-encoded.
        assertEquals("a%26b%3Dc%3Fd%27", enc.apply("a&b=c?d'"));
        // 'ü' is encoded as its two UTF-8 bytes.
        assertEquals("M%C3%BCnchen", enc.apply("München"));
        // null is returned as null, not thrown on.
        assertNull(enc.apply(null));
    }

    @Test
    void readerDecodesUtf8Lines() throws Exception {
        byte[] body = "{\"site\": \"Zürich\"}\nnext".getBytes(StandardCharsets.UTF_8);
        try (BufferedReader br = GCURLEncoder.createBufferedReader(new ByteArrayInputStream(body))) {
            // 'ü' survives, so the reader decodes UTF-8 rather than the platform charset.
            assertEquals("{\"site\": \"Zürich\"}", br.readLine());
            // A last line with no newline is still returned.
            assertEquals("next", br.readLine());
            assertNull(br.readLine());
        }
    }
}
