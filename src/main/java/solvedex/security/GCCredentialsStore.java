package solvedex.security;

import java.util.function.Supplier;

/**
 * An API that allows you to get, set and delete specific types of credentials.
 *
  */
public interface GCCredentialsStore extends Supplier<GCCredentials>
{
	/**
	 * The inherited get() supplies the credentials held by this store, which this ID names.
	 */
	public String getStoreID();

	/**
	 * Set the credentials and store them locally (may require permissions)
	 **/
	public void set(GCCredentials gc) throws SecurityException;

	/**
	 * Delete any existing credentials
	 **/
	public boolean delete() throws SecurityException;
}
