package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.HashMap;
import java.util.Map;

public class GCFUriParser implements GCFUriBuilder {
	
	@Override
	public GCFUri toURI(String url) throws Exception {
		return parse(url);
	}
	
	/**
	 * Always throws, so code after each call runs only on valid input; a null errorType becomes
	 * "Cannot parse URI".
	 */
	private static void throwException(String errorType, String message) 
	throws GCFUriException {
		throw new GCFUriException(errorType != null ? errorType : "Cannot parse URI", message);
	}

	public static GCFUri parse(String address) throws Exception {
		// Confirm that the address is valid...
		if (address == null) throwException(null, "null");
		address = address.trim(); 
		if (!address.toLowerCase().startsWith(GCFUri.SCHEME))
			throwException(null, "URI must start with " + GCFUri.SCHEME);
		int endOfDomain = address.indexOf('/', GCFUri.SCHEME.length());
		if (endOfDomain == -1) { // No path: treat the address as ending in '/'
			address += '/';
			endOfDomain = address.length() - 1;
		}
		String domainPart = address.substring(GCFUri.SCHEME.length(), endOfDomain);
		if (domainPart.indexOf(' ') > -1 || domainPart.indexOf(',') > -1)
			throwException("Invalid character in domain", domainPart);
		// An empty domain is the world, with no levels.
		String[] domain_elements = domainPart.length() > 0 ? RawFmtUtils.split(domainPart, '.') : new String[0];
		// Break the rest of the string into a path and optional parameters...
		String paramPart = null;
		String pathPart = null;
		String pathAndParamPart = address.substring(endOfDomain + 1);
		// Only the first '?' splits path from parameters, and a blank parameter string counts as
		// none.
		int paramStart = pathAndParamPart.indexOf('?');
		if (paramStart == -1) {
			pathPart = pathAndParamPart;
		}
		else {
			pathPart = pathAndParamPart.substring(0, paramStart);
			paramPart = pathAndParamPart.substring(paramStart + 1).trim();
			if (paramPart.length() == 0) paramPart = null;
		}
		
		// Construct the URI by 'parsing' the path part...
		final GCFUri result = parsePathAndParams(pathPart, paramPart);
		// Populate the domain...
		for(int i = domain_elements.length-1; i >= 0; i--) {
			// Pushed last to first, so the rightmost dotted part becomes the top level, matching
			// GCFDomain's storage order.
			String subDomain = domain_elements[i];
			result.domain.pushLevel(subDomain);
		}
		
		return result;
	}
	
	// Splits the parameter string into name/value pairs and parses the path part.
	public static GCFUri parsePathAndParams(String pathPart, String paramPart) {
		final HashMap<String, String> params = new HashMap<String, String>();
		
		if (paramPart != null) {
			// Each pair is split on '='; a name without '=' maps to null, and a repeated name
			// keeps its last value.
			final String[] nameValues = RawFmtUtils.split(paramPart, '&');
			for(String nvItem : nameValues) {
				final String[] nameValue = RawFmtUtils.split(nvItem, '=');
				params.put(nameValue[0].trim(), nameValue.length > 1 ? nameValue[1].trim() : null);
			}
		}		
		
		return parsePathAndParams(pathPart, params);
	}
	
	public static GCFUri parsePathAndParams(String pathPart, Map<String, String> params) {
		// An empty path or a lone "/" means the domain info URI; only one leading slash is
		// removed.
		if (pathPart == null || pathPart.length() == 0) pathPart = GCFUri.INDEX;
		else if (pathPart.charAt(0) == '/') {
			pathPart = pathPart.substring(1);
			if (pathPart.length() == 0)
				pathPart = GCFUri.INDEX;
		}
		
		GCFUri result = null;
		final String[] pathComponents = RawFmtUtils.split(pathPart, '/');
		// Is the first component "index"?
		final String index_or_object_type = pathComponents[0].toLowerCase();
		// Dispatches on component count: 1 gives domain info, 2 all of a type, 3 one object's
		// coverage, 4 or more a related-type query with anything past the fourth component
		// ignored.
		if (index_or_object_type.equals(GCFUri.INDEX)) { // gcf://location/index/...
			
			if (pathComponents.length == 1) {
				result = new GCFDomainInfoUri();
			}
			else {
				GeoType object_type_enum = null;
				try {
					// Matching is against the lowercased text, so only GeoType constants with
					// lowercase names can be found.
					object_type_enum = GeoType.valueOf(pathComponents[1].toLowerCase());
				}
				catch(Exception ex) {
					throwException("Invalid object type", pathComponents[1]);
				}
				if (pathComponents.length == 2) {
					result = new GCFIndexAllOfTypeUri(object_type_enum);
					// Only this form and the related form read uri_date here; the coverage form
					// gets no date from the parameters.
					setTime((GCFIndexUri) result, params);
				}
				else if (pathComponents.length == 3) {
					result = new GCFIndexCoverageUri(object_type_enum, pathComponents[2]);
				}
				else {
					GeoType related_object_type = null;
					try {
						related_object_type = GeoType.valueOf(pathComponents[3].toLowerCase());
					}
					catch(Exception ex) {
						throwException("Invalid related object type", pathComponents[3]);
					}
					result = new GCFIndexRelatedUri(object_type_enum, pathComponents[2], related_object_type);
					setTime((GCFIndexUri) result, params);
				}
			}
		}
		else {
			GeoType object_type_enum = null;
			try {
				// Not lowercased again, because index_or_object_type was lowercased when read.
				object_type_enum = GeoType.valueOf(index_or_object_type);
			}
			catch(Exception ex) {
				throwException("Invalid object type", index_or_object_type);
			}
			// RECENT at position 2 is tested before SURVEY at position 1, so t/survey/recent gives
			// a recent URI whose ID is "survey".
			if (pathComponents.length > 2 && pathComponents[2].equalsIgnoreCase(GCFUri.RECENT)) {
				result = new GCFCountsRecentUri(object_type_enum, pathComponents[1]);
			}
			else if (pathComponents.length > 2 && pathComponents[1].equalsIgnoreCase(GCFUri.SURVEY)) {
				result = new GCFCountsSurveyUri(object_type_enum, pathComponents[2]);
			}
			else if (pathComponents.length > 1) {
				GCFCountsSelectedPeriodUri countResult = new GCFCountsSelectedPeriodUri(object_type_enum, pathComponents[1]);
				// Up to three integer time parts follow the ID: t/X1/7/15 sets parts 0 and 1 to 7
				// and 15, and a non-numeric part throws NumberFormatException.
				int timeCompLen = pathComponents.length - 2;
				if (timeCompLen > 3) timeCompLen = 3;
				// Time parts stop at the first empty component
				for (int i = 0; i < timeCompLen && pathComponents[i+2].length() > 0; i++)
					countResult.setTimePart(i, Integer.parseInt(pathComponents[i+2]));
				result = countResult;
			}
			else {
				// A bare type with no ID cannot be resolved into any URI.
				throwException("Missing object ID", index_or_object_type);
			}
		}
		
		// Runs after any date was set; a null map skips both the key and the subclass parameters.
		if (params != null) result.setParams(params);
		return result;
	}
	
	private static void setTime(GCFIndexUri result, Map<String, String> params) {
		// Needs at least ten characters; year, month and day are read from positions 0–3, 5–6 and
		// 8–9, so a YYYY-MM-DD value works, the characters at 4 and 7 are not checked, and
		// anything past ten is ignored.
		if (params == null) return;
		final String date = params.get(GCFUriParams.uri_date.name());
		if (date == null) return;
		if (date.length() < 10) return;
		result.time.setYMD(
			Integer.parseInt(date.substring(0, 4)),
			Integer.parseInt(date.substring(5, 7)),
			Integer.parseInt(date.substring(8, 10))
		);
	}
	
}
