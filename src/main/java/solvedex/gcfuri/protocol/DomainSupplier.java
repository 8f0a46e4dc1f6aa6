package solvedex.gcfuri.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * A data supplier described by its own domain path and by the region domain it covers.
 */
public class DomainSupplier extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    /**
	 * The domain path for this domain supplier.
	 */
	public final GCFDomain domain;

	/**
	 * The geographic region spanned by this service's domain.
	 */
	private final GCFDomain region = new GCFDomain();

	/**
     * The driver used to fetch traffic count information. This string may point to a URL or an object
     * depending on the application. If it points to an object, it should have the
     * form com.foo.classname, and be accessible from the classpath of the application running the domain collector.
     */
    public String driverUrl, driverClass, driverConfig;

	/**
	 * The version string.
	 */
    public String version;

	/**
	 * The entity operating this domain.
	 */
    public String operator;

    /**
     * The ID of the project associated with the supplier providing the data.
     * This value is transient. It is <code>null</code> if the supplier is
     * not associated with project.
     */
    public transient String projectID;

	/**
     * The URL for the service's user interface.
     */
	private String publicurl;
	private boolean publicurl_caniframe;

	/**
	 * Copies only the domain, region, properties and terminology; the driver, version, operator,
	 * URL and icon fields are left unchanged.
	 */
	public void copyFrom(DomainSupplier value) {
		domain.copyFrom(value.domain);
		region.copyFrom(value.region);
		properties.clear();
		properties.putAll(value.properties);
		terminology.clear();
		terminology.putAll(value.terminology);
	}
    
    public String icon32, icon192, icon512;
	
    protected DomainSupplier(String domainid) {
    	domain = GCFDomain.parse(domainid);
	}
    
	/**
	 * Creates a domain supplier using the specified serviceID string for its domain.
	 * @param serviceID the service ID; a trailing "supplier" and the character before it are removed.
	 * @return the new domain supplier.
	 */
	public static DomainSupplier create(String serviceID) {
		// The character before "supplier" is cut too, so "us.ny.ndot.supplier" becomes
		// "us.ny.ndot".
		if(serviceID.endsWith("supplier")) 
			serviceID = serviceID.substring(0, serviceID.length() - "supplier".length() - 1);
		DomainSupplier result = new DomainSupplier();
		result.domain.setAsSupplier(serviceID);
		return result;
	}
	
	public DomainSupplier() {
		domain = new GCFDomain();
	}

	/**
	 * For convenience, this returns the service's domain path.
	 * @return the service's domain path.
	 */
	@Override
	public String getId() {
		return domain.toString();
	}
	
	/**
	 * For convenience, this sets the domain path based on the specified service ID.
	 * @param serviceID the base domain path for this service provider.
	 */
	public void setID(String serviceID) {
		// Goes through create so that a trailing "supplier" is stripped the same way.
		this.domain.copyFrom(create(serviceID).domain);
	}
    
    public String getDriverUrl() {
    	return driverUrl;	
    }
    
    public final String getOperator() {
    	return operator;
    }
    
    public void setOperator(String value) {
    	operator = value;
    }

    public String getPublicUrl() {
    	return publicurl;	
    }

    public boolean getPublicUrlCanIFrame() {
    	return publicurl_caniframe;	
    }
    
    public void setPublicUrl(String value, boolean canIFrame) {
    	publicurl = value;
    	publicurl_caniframe = canIFrame;
    }

	/**
	 * Sets the region domain that this service spans. For example, an NDOT would set "us.ny.ny".
	 * @param value the domain path for the domain spanned by this service.
	 */
    public void setRegionDomain(String value) {
    	region.copyFrom(GCFDomain.parse(value));
    }

    /**
     * Returns the domain path for the region domain that this service spans, if any.
     * @return the domain path for the domain that this service spans, or <code>null</code> if the
     * domain is not known.
     */
    public String getRegionDomainID() {
    	// An empty region is reported as null instead of an empty path.
    	return region.numberOfLevels() > 0 ? region.toString() : null;
    }
    
    /**
     * Returns the country code for the region spanned by this service, if known.
     * This is the top level of the region domain.
	 * 
	 * @return the country code of this service, or <code>null</code> if the service's region is unknown.
     */
    public String getCountryCode() {
    	return region.numberOfLevels() > 0 ? region.getTopLevel() : null;
    }
    
    public boolean isGlobalOrLocalRef = true;
    
    public final DomainInfoDataSummary dataSummary = new DomainInfoDataSummary();
    
	private final Map<String, String> properties = new HashMap<>();
    
    private final Map<String, String> terminology = new HashMap<>();
    
    public Iterable<String> getPropertyKeys() {
    	return properties.keySet();
    }

    public String getProperty(String key) {
    	return properties.get(key);
    }

    public void setProperty(String key, String value) {
    	// Null keys or values are dropped without notice, so the maps never hold nulls.
    	if(key != null && value != null) properties.put(key, value);
	}
    
    public Iterable<String> getTermKeys() {
    	return terminology.keySet();
    }

    public String getTerm(String key) {
    	return terminology.get(key);
    }

    public void setTerm(String key, String value) {
    	// Same null rule as setProperty.
    	if(key != null && value != null) terminology.put(key, value);
	}

	public final GCFUriSupportedData supportedData = new GCFUriSupportedData();
	
	@Override
	public String toString() {
		return getId();
	}
}
