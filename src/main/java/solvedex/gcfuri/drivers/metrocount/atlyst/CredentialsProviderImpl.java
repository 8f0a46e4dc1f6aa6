package solvedex.gcfuri.drivers.metrocount.atlyst;

import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.security.GCCredentials;
import solvedex.security.GCCredentialsSimpleImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.function.Function;

/**
 * Gives the Atlyst credentials that the domain's secure folder holds, in the way of
 * houstonradar/TetryonCredentialsStore: the file credentials_&lt;key&gt;.properties (key lower-cased;
 * credentials.properties without a key) with username and password, the password being the API
 * token. Get loads this class by name and hands it only the URI's security key, so the domain
 * cache is set here, in domainDir (Get.onInit does).
 * Returns null (no token) when no domain is set, the file is missing or its password is empty.
 */
public class CredentialsProviderImpl implements Function<String, GCCredentials> {

	/**
	 * Static, so all instances share one domain, and it must be set before apply is called.
	 */
	public static GCFDomainCache domainDir;

	@Override
	public GCCredentials apply(String securityKey) {
		if (domainDir == null) return null;
		// Lower-cased in the default locale, e.g. key "ABC" reads credentials_abc.properties.
		String name = (securityKey != null && securityKey.length() > 0) ? "credentials_" + securityKey.toLowerCase() + ".properties" : "credentials.properties";
		File f = domainDir.getSecureFile(name);
		if (!f.exists()) return null;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		} catch (Exception e) {
			// A file that exists but cannot be read throws, while a missing file gives null.
			throw new SecurityException(e);
		}
		String password = p.getProperty("password");
		if (password == null || password.length() == 0) return null;
		// username is null when the file has none.
		return new GCCredentialsSimpleImpl("atlyst", p.getProperty("username"), password);
	}
}
