// Small replacement for outside code that no registry serves: written from its callers
// (SimpleWebPageLoader, GCFWebBrowserOptions, Writer_DomainOptions, GCFReaderWebLoader).
package com.vaultagemedia.io;

/**
 * An HTTP proxy: host, port and an optional account. With no host name the proxy is off.
 */
public class ProxyConfiguration {

	/** How the account reaches the proxy: user:password@host, or a Proxy-Authorization header. */
	public enum AuthenticationMethod {
		url_authority, basic
	}

	/** Port used when none is set, as for Java's own http.proxyPort. */
	private static final int DEFAULT_PORT = 80;

	public String hostName;
	public int port = DEFAULT_PORT;
	public String userName;
	public String password;
	public AuthenticationMethod authMethod = AuthenticationMethod.basic;

	public boolean isActive() {
		return hostName != null && !hostName.trim().isEmpty();
	}

	public int getPort() {
		return port > 0 ? port : DEFAULT_PORT;
	}

	public boolean hasUserName() {
		return userName != null && !userName.isEmpty();
	}

	public boolean hasPassword() {
		return password != null && !password.isEmpty();
	}

	public void copyFrom(ProxyConfiguration other) {
		hostName = other.hostName;
		port = other.port;
		userName = other.userName;
		password = other.password;
		authMethod = other.authMethod;
	}

	/** "user:password", or just "user" when there is no password. */
	public String toAuthenticationSection() {
		String user = userName == null ? "" : userName;
		return hasPassword() ? user + ":" + password : user;
	}
}
