package solvedex;

import java.util.Map;
import java.util.Properties;

public class SolveDexRawFileConverterOptions {

	
	
	
	/**
	 * false means english units
	 */
	public boolean metricOrUSCustomary = true ;
	/**
	 * 0 or 1 (the way humans like to think!)
	 */
	public boolean channelsStartAt_0_OR_1 = false ;
	
	/**
	 * if the period contained no vehicles, should it send in a blank line or strip last . ... 
	 * (default to no, but a lot of counters do send as will yield to merge)  
	 */
	public boolean stripLastPeriodIfNoData = false ;

	/**
	 * import some header or the whole body 
	 * if true: 
	 * 		  	will supply header and body when exist ... 
	 * 	      	and will attempt league that should have a body
	 * false: 
	 * 		  	will supply header data only
	 * 			but has leeway of guessing - if you attempt league headers etc and it's clearly the whole shebang can manage
	 */
	public boolean convertBodyOrHeaderOnly = true ;
	
	public boolean includeVehicles = true;
	public boolean includeAxles = true;

	
	/**
	 * native options are allowed!	
	 */
	public Map<String, String> getNativeOptions() {
		// Always returns null; the native values live in the private Properties and are read
		// through getNative.
		return null ;
	}
	public void setNative(String field, String value) {
		// A null field is ignored, and a null value removes the entry, so getNative then returns
		// null.
		if (field == null)
			return ;
		
		if (value != null)
			config.setProperty(field, value) ;
		else config.remove(field) ;
	}
	
	public void setNative(String field, int value) {
		setNative(field, Integer.toString(value)) ;
	}
	
	
	public String getNative(String field) {
		return config.getProperty(field) ;
	}
	
	
	
	public final void setDecoderConfig(String value) {
		setNative("decoderconfig",value) ;	
	}
	
	public final String getDecoderConfig() {
		return getNative("decoderconfig") ;
	}
	
	
	public boolean getNativeBoolean(String param, boolean _default) {
		String value = getNative(param) ;
		if (value == null)
			return _default ;
		else try {
			// parseBoolean already ignores case and never throws; any value other than "true"
			// gives false, not the default.
			return Boolean.parseBoolean(value.toLowerCase()) ;
		} catch(Exception ex) {
			return _default ;
		}
	}
	
	public int getNativeInt(String param, int _default) {
		// Casting truncates toward zero, so "2.9" gives 2 and "-2.9" gives -2.
		return (int) getNativeDouble(param,_default) ;
	}
	
	public double getNativeDouble(String param, double _default) {
		try {
			// A missing value makes parseDouble throw on null, so both missing and unparsable
			// values give the default.
			return Double.parseDouble(getNative(param)) ;
		} catch(Exception ex) {
			return _default ;
		}
	}
	

	
	/**
	 * Properties is synchronized, though the other fields here are plain and unguarded.
	 */
	private final Properties config = new Properties() ;	
	
}
