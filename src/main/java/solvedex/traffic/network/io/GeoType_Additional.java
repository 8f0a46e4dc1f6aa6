package solvedex.traffic.network.io;

import solvedex.traffic.formats.IdDesc;

/**
 * Geotypes in addition to the ones defined in GeoType.
 */
public enum GeoType_Additional implements IdDesc {
    network,
    point,
    intersection,
    /**
     * Stored and written by its constant name, which also serves as its description.
     */
    address; // Always a point

    @Override
    public String getId() {return name();}

    @Override
    public String getDescription() {return name();}

}
