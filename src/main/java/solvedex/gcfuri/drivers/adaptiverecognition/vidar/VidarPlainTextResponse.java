package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

import solvedex.gcfuri.drivers.AbstractHttpResponseData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A plain-text answer of a Vidar module, one name=value pair a line.
 */
public class VidarPlainTextResponse extends AbstractHttpResponseData {

    /**
     * Starts empty, so after an error asProperties gives no entries.
     */
    public String text = "";

    @Override
    public void acceptResult(InputStream inputStream) throws Exception {
        text = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Override
    public void acceptError(InputStream inputStream) throws Exception {
        // the failure is kept in e; an error body carries nothing more to read
    }

    public Properties asProperties() throws Exception {
        Properties result = new Properties();
        // Properties rules apply: lines starting with # or ! are skipped, '=' or ':' separates
        // name and value, and backslash escapes.
        result.load(new StringReader(text));
        return result;
    }
}
