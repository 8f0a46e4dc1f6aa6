/*
 * Records, for each object type, which request URIs a data source can answer, and checks a given
 * URI against those flags. Each of the six SupportedObjectType fields holds two index flags, a
 * Counts set and a RelatedData set. canProvide picks the holder by the URI's object type, then
 * reads the flag that matches the URI's class. Domain info requests are always answerable, and any
 * URI class not tested returns false. All flags start false, so nothing is supported until it is
 * set directly or through setAll.
 */
package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

/**
 * Flags describing which kinds of requests can be served for each object type: index queries,
 * related objects and the available count types.
 */
public class GCFUriSupportedData
{
	
	
	/**
	 * Flags for whether objects of each geo type can be listed as related to the viewed object,
	 * keyed by GeoType through setType and getType.
	 */
	public class RelatedData
	{
	    public boolean stations;
	    public boolean segments;
	    public boolean regions;
	    public boolean cities;
	    public boolean routes;
	    public boolean groups;
	    
	    /**
	     * A type outside the six cases matches no branch, so every flag stays unchanged.
	     */
	    public void setType(GeoType objType, boolean val)
	    {
	        switch (objType)
	        {
	            case station:   stations = val; break;
	            case segment:   segments = val; break;
	            case region:    regions = val; break;
	            case city:      cities = val; break;
	            case route:     routes = val; break;
	            case group:     groups = val; break;
	        }
	    }
	    
	    /**
	     * A type without its own flag reads as false, so unknown types count as unsupported.
	     */
	    public boolean getType(GeoType objType)
	    {
	        switch (objType)
	        {
	            case station:   return stations;
	            case segment:   return segments;
	            case region:    return  regions;
	            case city:      return  cities;
	            case route:     return  routes;
	            case group:     return  groups;
	            default: return false;
	        }
	    }
	    
	    public void setAll(boolean val)
	    {
	        this.regions        = val;
	        this.cities         = val;
	        this.groups         = val;
	        this.routes         = val;
	        this.segments       = val;
	        this.stations       = val;
	    }

	}
	
	/**
	 * Flags for each kind of count request; canProvide maps a counts URI subclass onto one of
	 * them, and for selected-period URIs it uses the time period.
	 */
	public class Counts
	{
	    
	    public boolean survey;   // Survey counts
	    public boolean recent;
	    public boolean annual;
	    public boolean year;
	    public boolean month;
	    public boolean day;
	    public boolean content;
	    
	    public void setAll(boolean val)
	    {
	        this.survey     = val;
	        this.recent     = val;
	        this.annual     = val;
	        this.year       = val;
	        this.month      = val;
	        this.day        = val;
	        this.content    = val;
	    }
	    
	    /**
	     * Selected-period URIs are matched by period first, so a month period returns the month
	     * flag. Recent and survey URIs map to their own flags, and any other counts URI returns
	     * false.
	     */
	    public boolean canProvide(GCFCountsBaseUri uri)
	    {
            if ((uri instanceof GCFCountsSelectedPeriodUri))
            {
                GCFCountsSelectedPeriodUri period_uri = (GCFCountsSelectedPeriodUri)uri;
                
                switch (period_uri.getTimePeriod())
                {
                    case annual:    return this.annual;
                    case year:      return this.year;
                    case month:     return this.month;
                    case day:       return this.day;
                }
            }  
            
            if ((uri instanceof GCFCountsRecentUri))
                    return this.recent;
            
            else if ((uri instanceof GCFCountsSurveyUri))
                return this.survey;
        
            
            return false;
	    }

	    
	}
	
	
	/**
	 * Support flags for one viewed object type; the type is kept so setAll can leave it out of its
	 * own related list.
	 */
	public class SupportedObjectType
	{		
        private final GeoType objType;
	    
        private SupportedObjectType(GeoType type)
        {
            this.objType = type;
        }
        
        public boolean index_geo;
        public boolean index_coverage;

        public final Counts         counts  = new Counts();
        public final RelatedData    related = new RelatedData();
	    
	    public void setAll(boolean val)
	    {
	        this.index_geo      = val;
	        this.index_coverage = val;
	        this.counts.setAll(val); 
	        this.related.setAll(val);
	        // An object type is never related to itself: after setAll(true) on stations,
	        // related.getType(station) is false while the other five are true.
	        this.related.setType(objType, false);
	    }
	}
	
	
	public final SupportedObjectType stations  = new SupportedObjectType(GeoType.station);
	public final SupportedObjectType segments  = new SupportedObjectType(GeoType.segment);
	public final SupportedObjectType regions   = new SupportedObjectType(GeoType.region);
	public final SupportedObjectType cities    = new SupportedObjectType(GeoType.city);
	public final SupportedObjectType routes    = new SupportedObjectType(GeoType.route);
	public final SupportedObjectType groups    = new SupportedObjectType(GeoType.group);

	
	public SupportedObjectType getSupportedObjectType(GeoType viewedObjectType)
	{
	    switch (viewedObjectType)
	    {
	      case station:     return stations;
	      case segment:     return segments;
	      case region:      return regions;
	      case city:        return cities;
	      case route:       return routes;
	      case group:       return groups;
        }
	    
        return stations;
	}

    /**
     * Counts, index-all, related and coverage URIs each read one flag from the holder for
     * uri.object_type; related URIs select that flag by their related_object_type.
     */
    public boolean canProvide(GCFUri uri)
    {
    	
    	// Domain info
    	if (uri instanceof GCFDomainInfoUri)
    	{
    		return true;
    	}    
        
        if (uri instanceof GCFCountsBaseUri)
        {
            GCFCountsBaseUri countsUri = (GCFCountsBaseUri)uri;
            SupportedObjectType supportedObjectType = getSupportedObjectType(uri.object_type);
            
            return supportedObjectType.counts.canProvide(countsUri);
        }
        
        if (uri instanceof GCFIndexAllOfTypeUri)
        {
            SupportedObjectType supportedObjectType = getSupportedObjectType(uri.object_type);
            return supportedObjectType.index_geo;
        }
        
        if (uri instanceof GCFIndexRelatedUri)
        {
            GCFIndexRelatedUri relatedUri = (GCFIndexRelatedUri)uri;
            
            SupportedObjectType supportedObjectType = getSupportedObjectType(uri.object_type);
            return supportedObjectType.related.getType(relatedUri.related_object_type);
        }
        
        if (uri instanceof GCFIndexCoverageUri)
        {
            SupportedObjectType supportedObjectType = getSupportedObjectType(uri.object_type);
            return supportedObjectType.index_coverage;
        }
        
        return false;
        
    }
}
