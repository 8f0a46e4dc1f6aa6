/*
 * Driver that hands domain information to the given DomainSupplier.
 */
package solvedex.countserver.spi;

import solvedex.gcfuri.protocol.DomainSupplier;

public interface GetDomainInfo {

    public void get(DomainSupplier supplier) throws Exception;

}
