package solvedex.gcfuri.drivers.iteris.vantagelive;

/**
 * A VantageLive Connection.  It isn't like a JDBC connection.
 * There's just a key used to identify each application. 
 */
public class VLConnection
{
    /**
     * This is the application key that needs to be in every URL.
     */
    public String appKey;
}
