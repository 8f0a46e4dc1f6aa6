package solvedex.gcfuri.drivers;

import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;

import java.io.File;

/**
 * Drivers are set up through init before use.
 */
public interface GCFUriDriver {

    /**
     * Used to initialize the driver.
     *
     * @param domain
     * @param uriCache
     * @param listener
     * @param loader
     * @throws Exception
     */
    public void init(DomainSupplier domain,
            GCFDomainCache uriCache, GCFUriGetListener listener,
            SimpleWebPageLoader loader) throws Exception;

    /**
     * OSGeo, CartoDB etc.
     *
     * @return the driver ID
     */
    public String getDriverID();

    /**
     * Save driver information (e.g. API keys, username).
     *
     * @return file to serialized file
     * @throws Exception
     */
    public File storeProviderInfo() throws Exception;
}
