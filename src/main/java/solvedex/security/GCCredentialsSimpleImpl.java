/*
 * Holds one set of credentials: store ID, account ID and password are fixed when built, while
 * update time, description and address are public fields set directly.
 */
package solvedex.security;

/**
 * Simple implementation of the GCCredentials
 *
 */
public class GCCredentialsSimpleImpl implements GCCredentials
{
	private final String storeID, name, pw;
	public long lastUpdateTime;
	public String	description;
	public String	address;

	public GCCredentialsSimpleImpl(String storeID, String id, String password)
	{
		this.storeID = storeID;
		this.name = id;
		this.pw = password;
	}

	@Override
	public String getStoreID()
	{
		return this.storeID;
	}

	@Override
	public String getId()
	{
		return this.name;
	}

	@Override
	public String getDescription()
	{
		return this.description;
	}

	@Override
	public String getAddress()
	{
		return this.address;
	}

	@Override
	public String getPassword()
	{
		return this.pw;
	}

	@Override
	public long getUpdateTime()
	{
		return this.lastUpdateTime;
	}

	@Override
	public String toString()
	{
		// Leaves out the account ID and password, and an unset description shows as null.
		return storeID+":"+description;
	}
}
