/*
 * Checks that CredentialsProviderImpl turns a key into credentials read from the domain's secure
 * folder. With no domain set, or no file for the key, apply returns null. Once
 * credentials_site7.properties exists, key Site7 gives its username and password, so the key
 * reaches the file name in lower case.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.browserimpl.GCFDomainCacheImpl;
import solvedex.security.GCCredentials;

class CredentialsProviderImplTest {

    @TempDir
    Path tmp;

    @AfterEach
    void clear() {
        // domainDir is static and shared by every provider, so it is reset after each test.
        CredentialsProviderImpl.domainDir = null;
    }

    @Test
    void keyNamesTheCredentialsFileOfTheSecureFolder() throws Exception {
        CredentialsProviderImpl provider = new CredentialsProviderImpl();
        assertNull(provider.apply("Site7"), "no domain set");

        GCFDomainCacheImpl domain = new GCFDomainCacheImpl(tmp.toFile());
        CredentialsProviderImpl.domainDir = domain;
        assertNull(provider.apply("Site7"), "no file");

        Files.writeString(domain.getSecureFile("credentials_site7.properties").toPath(), "username=ops\npassword=tok-123\n");
        Files.writeString(domain.getSecureFile("credentials.properties").toPath(), "username=ops\npassword=\n");
        GCCredentials creds = provider.apply("Site7");
        assertEquals("ops", creds.getId());
        assertEquals("tok-123", creds.getPassword());
        // an empty password gives no token
        assertNull(provider.apply(null));
    }
}
