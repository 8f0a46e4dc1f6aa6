/*
 * Index URI for one object of a given type, answered with the time file type. Its path is
 * index/type/ID, where the ID is the trimmed, uppercased form built by GCFUri, so " ab12" is
 * written as AB12.
 */
package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

// gcf://_domain_/index/GEOTYPE/geo_object_id?
public class GCFIndexCoverageUri extends GCFIndexUri {

	public GCFIndexCoverageUri(GeoType geo_object_type, String geo_object_id) {
		super(geo_object_type, geo_object_id);
	}
	
	@Override
	public GCFUriFileTypeEnum getFileType() { return GCFUriFileTypeEnum.time; }
	
	@Override
	public String toURIPathString() {
		final StringBuilder result = new StringBuilder(INDEX);
		result.append('/');
		result.append(object_type.name());
		result.append('/');
		result.append(object_id_upper); // geo_object_id
		return result.toString();
	}
	
}
