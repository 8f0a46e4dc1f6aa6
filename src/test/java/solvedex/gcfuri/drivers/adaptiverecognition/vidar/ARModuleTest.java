/*
 * Checks that the ARM_cff and ARM_users camera modules fetch their answers over HTTP and parse
 * them into event and user records. An OutsideServersProxy serves files from the standin resource
 * folder, and the JVM's http.proxyHost and http.proxyPort are pointed at it. Both modules then
 * share one ARModule.Service addressed at camera.test. The finally block puts back the earlier
 * proxy properties and stops the proxy, so later tests see the JVM as before.
 */
package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.lpr.ARM_cff;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.setup.ARM_users;
import standin.OutsideServersProxy;

class ARModuleTest {

    @TempDir
    Path tmp;

    @Test
    void modulesQueryTheCameraAndParseItsAnswers() throws Exception {
        // the camera's CGI answers come from the stand-in; SimpleWebPageLoader.GET takes the JVM proxy
        File served = new File(StandInBrowser.class.getResource("standin").toURI());
        OutsideServersProxy proxy = new OutsideServersProxy(served, 0, tmp.resolve("trust.p12").toFile());
        proxy.start();
        // The earlier values are saved before being overwritten; either may be null when the
        // property was never set.
        String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port comes from the started proxy through getPort(), so start() must run before this
        // line.
        System.setProperty("http.proxyPort", Integer.toString(proxy.getPort()));
        try {
            ARModule.Service camera = new ARModule.Service(new ARModule.Addressing("http://camera.test/"));

            ARM_cff cff = new ARM_cff();
            cff.service = camera;
            // With a null argument, the served answer yields exactly two event rows, checked field
            // by field below.
            List<DBEventRec> rows = cff.querydb(null);
            assertEquals(2, rows.size());
            assertEquals(41, rows.get(0).ID);
            assertEquals(1700000000123L, rows.get(0).FRAMETIMEMS);
            assertEquals("XYZ789", rows.get(1).ANPR_TEXT);
            assertEquals(6100, rows.get(1).TRIGGER_SPEED);

            ARM_users users = new ARM_users();
            users.service = camera;
            List<VidarUser> all = users.getall(new WFilter(3));
            assertEquals(2, all.size());
            assertEquals("op", all.get(1).nickname);
            assertEquals("Night Operator", all.get(1).fullname);
            assertEquals(3, all.get(0).getRole());
        } finally {
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
            proxy.stop();
        }
    }

    /**
     * A null saved value means the property was unset, so it is cleared: System.setProperty throws
     * NullPointerException on a null value.
     */
    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }
}
