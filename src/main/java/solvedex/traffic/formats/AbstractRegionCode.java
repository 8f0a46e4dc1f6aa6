/*
 * Region code contract that joins a coordinate with an id and a description.
 */
package solvedex.traffic.formats;

public interface AbstractRegionCode extends CoordinateObject, IdDesc {
}
