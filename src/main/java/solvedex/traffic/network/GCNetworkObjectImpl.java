/*
 * Base implementation holding the shared network object fields and a two-level map of extra info,
 * from category to attribute to value. The add and set methods create that map lazily, so the
 * getters return null until one of them runs. setFrom copies fields from any network object and
 * copies its coordinate into this object's coordinate when both exist.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.HashMap;
import java.util.Map;

public abstract class GCNetworkObjectImpl implements GCNetworkObject {
	public long owner;
	private int level;

	@Override
	public long getOwner() {
		return this.owner;
	}

	@Override
	public long getCreated() {
		return this.created;
	}

	public long created;
	protected long ID;

	public final void setID(long value) {
		this.ID = value;
	}

	@Override
	public final long getAsLong() {
		return ID;
	}

	public final String getIDAsString() {
		return Long.toString(ID);
	}

	public String sourceID;

	@Override
	public String getSourceID() {
		return sourceID;
	}

	@Override
	public String toString() {
		// For example, ID 42 with source "a" prints as 42 [a], and with no source ID as 42.
		if (this.sourceID != null)
			return this.getIDAsString() + " [" + sourceID + "]";
		else
			return this.getIDAsString();
	}
	/**
	 * length in meters
	 */
	@Override
	public long lengthM() {
		// Returns zero unless a subclass overrides it.
		return 0;
	}
	public int getLevel() {
		return this.level;
	}
	public void setLevel(int value) {
		this.level = value;
	}
	private Map<String, Map<String, Object>> addInfo;

	@Override
	public Map<String, Map<String, Object>> getAdditionalInfo() {
		return addInfo;
	}
	public Object getAdditionalInfo(String categoryID, String attrName) {
		if (this.addInfo == null) { return null; }
		Map<String, Object> category = this.addInfo.get(categoryID);
		if (category == null) { return null; }
		return category.get(attrName);
	}
	public Map<String, Object> getAdditionalInfo(String categoryID) {
		// Returns null both when there is no info at all and when the category is missing.
		return (this.addInfo == null) ? null : this.addInfo.get(categoryID);
	}
	public void setAdditionalInfo(Map<String, Map<String, Object>> value) {
		// Stores the caller's map itself, so later changes on either side are shared.
		this.addInfo = value;
	}
	public void addAdditionalInfo(String categoryID, Map<String, Object> info) {
		if (this.addInfo == null) { this.addInfo = new HashMap<String, Map<String, Object>>(); }
		Map<String, Object> category = this.addInfo.get(categoryID);
		// An existing category is merged, with keys from info overwriting; otherwise the given map
		// itself becomes the category and stays shared with the caller.
		if (category != null)
			category.putAll(info);
		else
			this.addInfo.put(categoryID, info);
	}
	public void setAdditionalInfo(String categoryID, String attrName, Object value) {
		if (this.addInfo == null) { this.addInfo = new HashMap<String, Map<String, Object>>(); }
		Map<String, Object> category = this.addInfo.get(categoryID);
		if (category == null) {
			// A missing category is created, so single values can be set without preparing a map.
			category = new HashMap<String, Object>();
			this.addInfo.put(categoryID, category);
		}
		category.put(attrName, value);
	}
	/**
	 * move this object the given distance in the given direction
	 */
	public abstract void moveTo(ChannelDirEnum dir, int meters);
	public void setFrom(GCNetworkObject from) {
		// ID is written directly rather than through setID.
		this.ID = from.getAsLong();
		this.owner = from.getOwner();
		this.sourceID = from.getSourceID();
		this.level = from.getLevel();
		this.created = from.getCreated();
		// The coordinate is copied into the existing object rather than replaced, since point
		// subclasses keep a final coordinate object. Extra info is not copied.
		LatLongCoordinate thisCoord = this.getCoordinate();
		if (thisCoord != null) {
			LatLongCoordinate fromCoord = from.getCoordinate();
			if (fromCoord != null)
				thisCoord.setFrom(fromCoord);
		}
	}
}
