/*
 * Index URI naming every object of one GeoType in a domain, with no object ID; its path is
 * "index/" plus the type's enum name, and it answers with the geo file type.
 */
package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

// gcf://_domain_/index/GEOTYPE?   (no geo_object_id...)
public class GCFIndexAllOfTypeUri extends GCFIndexUri {
	
	public GCFIndexAllOfTypeUri(GeoType geo_object_type) {
		super(geo_object_type, null);
	}
	
	@Override
	public GCFUriFileTypeEnum getFileType() { return GCFUriFileTypeEnum.geo; }
	
	@Override
	public String toURIPathString() {
		final StringBuilder result = new StringBuilder(INDEX);
		result.append('/');
		result.append(object_type.name());
		return result.toString();
	}
	
}
