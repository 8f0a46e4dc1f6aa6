/*
 * Identified, described collection of metadata properties that reports its size.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.IdDesc;

public interface GCNetworkAdditionalMetaData extends IdDesc, Iterable<GCNetworkAdditionalMetaDataProperty> {
	int size();
}
