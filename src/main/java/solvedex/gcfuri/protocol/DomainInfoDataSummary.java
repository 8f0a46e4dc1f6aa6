package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

import java.util.HashMap;

public class DomainInfoDataSummary {

    private final HashMap<GeoType,GeoObjectSummary> byobject=new HashMap<GeoType,GeoObjectSummary>();
    
    /** 
     * Creates a summary entry for every geotype
     */
    public DomainInfoDataSummary() {
        // Every geotype gets an entry up front so the getters and setters never see a missing key.
        for(GeoType geotype:GeoType.values()) byobject.put(geotype, new GeoObjectSummary(geotype));
    }
    
    public int getNumberOfObjects(GeoType geotype) { return byobject.get(geotype).number; }
    public void setNumberOfObjects(GeoType geotype, int value) { byobject.get(geotype).number=value; }

    public long getLastAccessed(GeoType geotype) { return byobject.get(geotype).lastaccessed; }
    public void setLastAccessed(GeoType geotype, long value) { byobject.get(geotype).lastaccessed=value; }
    public void setLastAccessed(GeoType geotype) { this.setLastAccessed(geotype,System.currentTimeMillis()); }
    
    public long getLastUpdated(GeoType geotype) { return byobject.get(geotype).lastupdated; }
    public void setLastUpdated(GeoType geotype, long value) { byobject.get(geotype).lastupdated=value; }
    public void setLastUpdated(GeoType geotype) { this.setLastUpdated(geotype,System.currentTimeMillis()); }
    
    /**
     * Copies the per-geotype summaries of another instance
     * @param value 
     */
    public void copyFrom(DomainInfoDataSummary value) { 
        // Copies the values of the other instance's summary objects rather than sharing them, so later setters
        // change only this instance.
        for(GeoType key:GeoType.values()) {
            GeoObjectSummary src=value.byobject.get(key), dst=byobject.get(key);
            dst.number=src.number; dst.lastaccessed=src.lastaccessed; dst.lastupdated=src.lastupdated;
        }
    }
    
    public static class GeoObjectSummary {
        public final GeoType geotype;    
        private GeoObjectSummary(GeoType geotype) { this.geotype=geotype; }
        
        /**
         * -1 marks a count or time that has not been set.
         */
        public int number=-1;
        
        /** The last time anything was accessed in the system */
        public long lastaccessed=-1;
        
        /** The last time anything was updated in the system */
        public long lastupdated=-1;
    }
}
