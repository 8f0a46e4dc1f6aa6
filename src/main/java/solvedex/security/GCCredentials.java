package solvedex.security;

import solvedex.traffic.formats.IdDesc;

/**
 * Generic interface that provides the Credentials to gain access to a service.  This wraps an accountID (username) and password
 * which can be used for any purpose.
 *
 */
public interface GCCredentials extends IdDesc
{

	/**
	 * Identifier of the store that holds these credentials; the account name comes from getId.
	 */
	public String getStoreID();
	
	/**
	 * Obtain the URL or some other descriptive information to know what these credentials are linked to
	 **/
	public String getAddress();

	/**
	 * Get the Password
	 **/
	public String getPassword();

	/**
	 * Get the last time these credentials were updated (as a millisecondDateTime)
	 **/
	public long getUpdateTime();
}
