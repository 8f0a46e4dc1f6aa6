/*
 * Common view of network objects: location, ID as a long, owner, source ID, level, creation time,
 * length in meters and categorized extra info.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.CoordinateObject;

import java.util.Map;
import java.util.function.LongSupplier;

public interface GCNetworkObject extends CoordinateObject,LongSupplier{
	long getOwner();
	String getSourceID();
	int getLevel();
	long getCreated();
	long lengthM();
	Map<String,Map<String,Object>> getAdditionalInfo();
}
