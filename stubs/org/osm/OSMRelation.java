// Small replacement for outside code that no registry serves: written from its caller
// (OSMLoader): an OpenStreetMap relation and its members.
package org.osm;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OSMRelation extends OSMRecord implements Iterable<OSMRelation.OSMRelationMember> {

	public static class OSMRelationMember {
		/** "node", "way" or "relation". */
		public final String type;
		public final long ref;
		public final String role;

		OSMRelationMember(String type, long ref, String role) {
			this.type = type;
			this.ref = ref;
			this.role = role;
		}
	}

	/** The file the relation was read from. */
	public File source;
	private final List<OSMRelationMember> members = new ArrayList<>();

	void addMember(OSMRelationMember m) {
		members.add(m);
	}

	@Override
	public Iterator<OSMRelationMember> iterator() {
		return members.iterator();
	}

	public void removeMember(String type, long ref) {
		members.removeIf(m -> m.ref == ref && m.type.equals(type));
	}
}
