// Small replacement for outside code that no registry serves: written from its caller
// (OSMLoader): an OpenStreetMap way, its node references and, once linked, its nodes.
package org.osm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OSMWay extends OSMRecord {
	/** The file the way was read from. */
	public File source;
	private final List<Long> refs = new ArrayList<>();
	private final List<OSMNode> nodes = new ArrayList<>();

	void addRef(long nodeID) {
		refs.add(nodeID);
	}

	/** The IDs of the way's nodes, in order, as the file lists them. */
	public Iterable<Long> refs() {
		return refs;
	}

	public void addNode(OSMNode node) {
		nodes.add(node);
	}

	public int getNumberOfNodes() {
		return nodes.size();
	}

	public boolean contains(long nodeID) {
		return refs.contains(nodeID);
	}

	/** Drops the node (reference and linked node); true when the way held it. */
	public boolean removeNode(long nodeID) {
		boolean removed = refs.removeIf(r -> r == nodeID);
		removed |= nodes.removeIf(n -> n.ID == nodeID);
		return removed;
	}
}
