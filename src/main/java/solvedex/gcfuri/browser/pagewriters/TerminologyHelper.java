package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.traffic.formats.GeoType;

/** Helper class used to look up or assign terminology to use with a supplier */
public class TerminologyHelper {
	
	private final DomainSupplier domainInfo;
	
	protected TerminologyHelper(DomainSupplier d) {
		domainInfo = d;
	}

	/** Get the term (plural or singular used for example in messages) */
	public String getTerm(GeoType key,boolean singularOrPlural,String defaultValue) {
		// The flag selects singular when true: key "ROAD"-style name versus its plural term.
		return getTerm(singularOrPlural?key.name() : key.getPluralTerm(),defaultValue);
	}
	
	/** Get the term for usage.   Returns the default value if no custom value is assigned. */
	public String getTerm(String key,String defaultValue) {
		// With no default given, the key itself is returned when no custom term exists.
		if (defaultValue==null) defaultValue = key;
		if (domainInfo==null) { 
			return defaultValue;
		} else {
			// A supplier term overrides the default only when it is non-null.
			String result = domainInfo.getTerm(key);
			return result!=null ? result : defaultValue;
		}

	}
}
