/*
 * Metadata property with an ID and a description that can hold child properties, forming a tree.
 * addItem and addOption each create a child, append it and return it, so callers can keep adding
 * levels below it. Iteration and size cover only direct children, in insertion order.
 */
package solvedex.traffic.network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GCNetworkAdditionalMetaDataProperty
	implements GCNetworkAdditionalMetaData {
	private String id, desc;
	private final List<GCNetworkAdditionalMetaDataProperty> items;
	public GCNetworkAdditionalMetaDataProperty(String id, String de) {
		this.id = id;
		this.desc = de;
		this.items = new ArrayList<>();
	}
	public static GCNetworkAdditionalMetaDataProperty create(String name, String d) {
		return new GCNetworkAdditionalMetaDataProperty(name, d);
	}
	public GCNetworkAdditionalMetaDataProperty addItem(String value, String desc) {
		GCNetworkAdditionalMetaDataProperty result = GCNetworkAdditionalMetaDataProperty.create(value, desc);
		// Duplicates are not checked, so adding the same value twice yields two children.
		this.items.add(result);
		return result;
	}
	public GCNetworkAdditionalMetaDataProperty addOption(String value, String desc) {
		GCNetworkAdditionalMetaDataProperty result = GCNetworkAdditionalMetaDataProperty.create(value, desc);
		this.items.add(result);
		return result;
	}
	public GCNetworkAdditionalMetaDataProperty addOption(int value, String desc) {
		// An int option is stored by its decimal text, so 5 becomes the ID "5".
		return addOption(Integer.toString(value), desc);
	}
	@Override
	public String getId() {
		return this.id;
	}
	@Override
	public String getDescription() {
		return this.desc;
	}
	@Override
	public Iterator<GCNetworkAdditionalMetaDataProperty> iterator() {
		return this.items.iterator();
	}
	@Override
	public int size() {
		return this.items.size();
	}
}
