/*
 * Receives the description of one geo point: its region, route, city, path and narrative
 * relationships, named attributes, and a count summary with a typical label.
 */
package solvedex.countserver.spi;

public interface GeoPoint {

    public void setGeoRelationships(String region, String route,
                                    String city, String pathname,
                                    String narrative);

    public void setAttribute(String name, Object value);
    public void setCountSummary(int countsDefinedFor, String typicalLabel, Number counts);

}
