/*
 * Index URI for objects of a second type related to one anchor object, written as
 * index/type/ID/related-type with the ID uppercased, and answered with the geo file type.
 */
package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

// gcf://_domain_/index/geo_object_type/geo_object_id/related_object_type
public class GCFIndexRelatedUri extends GCFIndexUri {

	public final GeoType related_object_type;
	
	public GCFIndexRelatedUri(GeoType geo_object_type, String geo_object_id, GeoType related_object_type) {
		super(geo_object_type, geo_object_id);
		this.related_object_type = related_object_type;
	}
	
	@Override
	public GCFUriFileTypeEnum getFileType() { return GCFUriFileTypeEnum.geo; }
	public String getRelatedObjectName() { return related_object_type.name(); }

	/**
	 * Returns the related type rather than the anchor type that GCFUri returns, so callers asking
	 * for the effective type see the type named last in the path.
	 */
	@Override
	public GeoType getEffectiveGEO() { return related_object_type; }
	
	@Override
	public String toURIPathString() {
		StringBuilder result = new StringBuilder(INDEX);
		result.append('/');
		result.append(getObjectName());
		result.append('/');
		result.append(object_id_upper); // geo_object_id
		result.append('/');
		result.append(getRelatedObjectName()); // related_object_type
		return result.toString();
	}
}
