package solvedex.traffic.network;

import solvedex.formats.units.EnumSpeedUnit;

public class GCNetworkSegmentAttributes
{
    /**
     * metropolitan level jurisdictional region. ex Clark County, WASHINGTON USA
     */
    public String regionname;   
    /**
     * City or county path name ex "NE GALE BLVD"
     */
    public String pathname;
    /**
     * segment description
     */
    public String description;
    /**
     * path ID
     */
    public String pathid;
    /**
     * number of lanes 
     */
    public int lanes;
    /**
     * speed limit in kph
     */
    public double speedlimit_kph;
    /**
     * speed limit in mph 
     */
    public final double speedlimit_mph()
    {
        // The stored value is in km/h. The mph value is always derived from it and never stored.
        return EnumSpeedUnit.mph.toNative(speedlimit_kph);
    }

    /**
     * ex "asphalt concrete"
     */
    public String surfaceType;
    /**
     * distance in meters between nearest curbs or edge of surface where no curbs exist
     */
    public int surfaceWidth;
    
    /**
     * The OSM identifier is reported by GCNetworkSegment.getOSM().
     */
    public long OSM;
    
    public final GCNetworkSegmentTrafficAnnualSummary count = new GCNetworkSegmentTrafficAnnualSummary();

    /**
     * Strings are copied by reference. The count summary is copied into the existing final
     * instance.
     */
    public void setFrom(GCNetworkSegmentAttributes other)
    {
        regionname = other.regionname;
        pathname = other.pathname;
        description = other.description;
        pathid = other.pathid;
        lanes = other.lanes;
        speedlimit_kph = other.speedlimit_kph;
        surfaceType = other.surfaceType;
        surfaceWidth = other.surfaceWidth;
        OSM = other.OSM;
        count.setFrom(other.count);
    }
        
}
