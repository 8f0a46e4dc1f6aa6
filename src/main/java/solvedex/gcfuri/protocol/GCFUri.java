package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

import java.util.Map;

public abstract class GCFUri {
	
	/**
	 * Replaces this URI's domain with exactly two levels, tld on top, then subdomain;
	 * redirect("supplier", "acme") makes the domain print as acme.supplier. Returns this for
	 * chaining.
	 */
	public GCFUri redirect(String tld, String subdomain) {
		GCFDomain newDomain = new GCFDomain();
		newDomain.pushLevel(tld);
		newDomain.pushLevel(subdomain);
		newDomain.copyTo(domain);
		return this;
	}

	public final static String SCHEME = "gcf://";
	public static final String INDEX = "index";
	public static final String SURVEY = "survey";
	public static final String RECENT = "recent";
	
	/**
	 * The reference is final, so domain changes go through copyFrom or pushLevel on this same
	 * object.
	 */
	public final GCFDomain domain = new GCFDomain();
	public final GeoType object_type;
	private String uriproperties;
	public final String object_id;
	/**
	 * Uppercased form that subclasses write into their paths.
	 */
	protected final String object_id_upper;
	private String securityKey;
	
	
	public void copyDomainAndPortFrom(GCFUri src) {
		this.domain.copyFrom(src.domain);
	}
	
	public String getObjectName() { return object_type.name(); }
	
	public String[] getPropertiesAsArray() {
		if (uriproperties != null)
			return new String[] { uriproperties };
		return new String[0];
	}
	public void setProperties(String value) { uriproperties = value; }
	public boolean hasProperties() { return uriproperties != null; }
	public String getPropertiesAsString() { return uriproperties; }
	
	public GeoType getEffectiveGEO() { return object_type; }

	public String getObjectID() { return object_id; }
	
	/**
	 * The ID is trimmed before both forms are stored; a null ID leaves both null.
	 */
	protected GCFUri(GeoType geo_object_type, String geo_object_id) {
		this.object_type = geo_object_type;
		if (geo_object_id != null) {
			this.object_id = geo_object_id.trim();
			this.object_id_upper = this.object_id.toUpperCase();
		}
		else {
			this.object_id = null;
			this.object_id_upper = null;
		}
	}
	public abstract GCFUriFileTypeEnum getFileType();
	public abstract boolean getReturnsFilename();
	/**
	 * The copy holds only what toString writes, so state a subclass does not put into its path or
	 * parameters is lost, and a string the parser rejects throws.
	 */
	public GCFUri copy() throws Exception { return GCFUriParser.parse(this.toString()); }
	
	/**
	 * Null and empty strings both leave no key.
	 */
	public void setSecurityKey(String value) { 
		securityKey = null;
		if (value == null) return;
		if (value.length() == 0) return;
		securityKey = value;
	}
	public String getSecurityKey() { return securityKey; }
	public final boolean hasSecurityKey() { return securityKey != null; }
	
	protected StringBuilder startURI() {
		return startURI(':');
	}
	protected StringBuilder startURI(char portDelim) {
		final StringBuilder result = new StringBuilder();
		result.append(SCHEME);
		result.append(domain.toString());
		result.append('/');
		return result;
	}
	
	@Override
	public String toString() { 
		final StringBuilder result = startURI(':');
		result.append(toURIPathString(true));
		return result.toString();
	}
	public abstract String toURIPathString();
	public final String toURIPathString(boolean addParams) { 
		if (addParams) {
			String params = getParams();
			if (params != null)
				return toURIPathString() + "?" + params;
		}
		return toURIPathString(); 
	}
	// No query parameters by default; subclasses may override.
	public String getParams() {
		return null; 
	}
	
	/**
	 * A uri_key entry is stored directly, without setSecurityKey's empty check, and a name given
	 * without a value sets the key to null; all other names are left to the subclass.
	 */
	public final void setParams(Map<String, String> params) {
		if (params.containsKey(GCFUriParams.uri_key.name()))
			securityKey = params.get(GCFUriParams.uri_key.name());
		doSetParams(params);
	}
	protected abstract void doSetParams(Map<String, String> params);
	
	/**
	 * Key first, then properties; subclasses push after these, and the builder's length tells them
	 * whether anything was added.
	 */
	protected UriParamStringBuilder newUriParamStringBuilder() {
		UriParamStringBuilder result = new UriParamStringBuilder();
		
		if (hasSecurityKey())
			result.push(GCFUriParams.uri_key, getSecurityKey());
		
		if (hasProperties())
			result.push(GCFUriParams.uri_response_properties, getPropertiesAsString());
		
		return result;
	}
	
	protected static class UriParamStringBuilder {
		private final StringBuilder buffer;
		
		private UriParamStringBuilder() { buffer = new StringBuilder(); }
		
		/**
		 * Separates pairs with '&' and uses getID as the name; a null value still writes "name=".
		 */
		public void push(GCFUriParams name, Object value) {
			if (buffer.length() > 0) buffer.append('&');
			buffer.append(name.getID());
			buffer.append('=');
			if (value != null)
				buffer.append(value.toString());
		}
		public int length() { return buffer.length(); }
		@Override
		public String toString() { return buffer.toString(); }
	}
}
