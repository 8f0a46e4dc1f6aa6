/*
 * Result of fetching a URI: either an error given at construction, or a raw file together with
 * where it came from and whether it was served from a cache.
 */
package solvedex.gcfuri.protocol;

import java.io.File;

public class GCFUriGetResponse {
	
	private boolean fromCache;
	private String cacheID;
	private File raw;
	public String sourceEndpoint;
	public String sourceURL;
	
	public final Exception error;
	
	public GCFUriGetResponse(Exception ex) {
		this.error = ex;
	}
	public GCFUriGetResponse() { this(null); }
	
	// A missing or empty raw file counts as not found.
	public boolean pageNotFound() { 
		if (raw == null) return true;
		return raw.length() == 0;
	}
	
	public File getRawFile() { return raw; }
	/**
	 * A null or nonexistent file is ignored, leaving the earlier file, cache flag and cache ID
	 * unchanged.
	 */
	public void setRawFile(File value, boolean fromCache, String cacheID) {
		if (value == null) return;
		if (!value.exists()) return;
		this.raw = value;
		this.fromCache = fromCache;
		this.cacheID = cacheID;
	}
	public boolean fromCache() { return fromCache; }
	public String getCacheIDUsed() { return cacheID; }
}
