/*
 * Represents a property address as a point made of separately parsed parts: a unit within a
 * building, a street number, a road name, a place with a postcode, and a state domain. The nested
 * types split free text at its last space, and compare through GCNetworkObjectSort. setFrom copies
 * every part from another address, and toString joins the parts into one comma-separated line.
 */
package solvedex.traffic.network;

import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Function;
import java.util.function.IntSupplier;

public class GCPropertyAddress extends GCAbstractPoint {
	
	public String regionname;

	public GCPropertyAddress(long value) {
		super(value);
	}

	/**
	 * set copies only the name and the postcode, not the coordinate fields.
	 */
	public static class PlaceInfo extends LatLongCoordinate {
		private static final long serialVersionUID = 1L;

		public String name;
		public String postCode;

		public void set(PlaceInfo other) {
			this.name = other.name;
			this.postCode = other.postCode;
		}

		@Override
		public String toString() {
			StringBuilder res = new StringBuilder();
			if (name != null)
				res.append(name);
			if (postCode != null) {
				if (res.length() > 0)
					res.append(' ');
				res.append(postCode);
			}
			// Returns null rather than an empty string when neither part is set.
			return (res.length() > 0) ? res.toString() : null;
		}
	}

	public final PlaceInfo place = new PlaceInfo();

	public String getCity() {
		return place.name;
	}

	public final GCFDomain state = new GCFDomain();

	public static class PlaceInfoList extends ArrayList<PlaceInfo> {
		private static final long serialVersionUID = 1L;
		public PlaceInfoList sortByName() {
			Collections.sort(this, GCNetworkObjectSort.newComparePlaceInfo());
			return this;
		}
	}

	public final InsideBuildingInfo buildingInfo = new InsideBuildingInfo();


	/** text value whose leading digits give its numeric value */
	public static class TypicallyNumericValue implements IntSupplier, Comparable<TypicallyNumericValue> {
		public String value;

		@Override
		public String toString() {
			return value;
		}

		public boolean isSet() {
			return value != null;
		}

		public void set(String value) {
			this.value = value;
		}

		public void set(int value) {
			set(Integer.toString(value));
		}

		/**
		 * A null suffix stores only the number; otherwise 12 and "B" store "12B".
		 */
		public void set(int value, String suffix) {
			if (suffix == null)  {
				set(value);
				return;
			}
			set(Integer.toString(value) + suffix);
		}

		public String toUpperCase() {
			return (value != null) ? value.toUpperCase() : null; 
		}

		/**
		 * Parses only the leading run of digits: "12A" gives 12, while "A12", an empty string or
		 * null gives 0. A run too long for an int also gives 0, because the parse error is caught.
		 */
		@Override
		public int getAsInt() {
			if (value == null) return 0;
			StringBuilder res = new StringBuilder();
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (!Character.isDigit(c))
					break;
				res.append(c);
			}
			
			try {
				return Integer.parseInt(res.toString());
			} catch (Exception ex) { }
			
			return 0;
		}

		/**
		 * Orders by the numeric prefix only, so "12" and "12A" compare equal.
		 */
		@Override
		public int compareTo(TypicallyNumericValue o) {
			return getAsInt() - o.getAsInt();
		}
	}
	
	public final TypicallyNumericValue streetNumber = new TypicallyNumericValue();

	public static class InsideBuildingInfo implements Comparable<InsideBuildingInfo> {
		public String type;
		public final TypicallyNumericValue name = new TypicallyNumericValue();

		public boolean isSet() {
			return name.isSet();
		}

		public void setFrom(InsideBuildingInfo other) {
			type = other.type;
			name.set(other.name.value);
		}

		/**
		 * Clears both parts, then splits the trimmed text at its last space: "Unit 4" gives type
		 * "Unit" and name "4", and text with no space becomes the name alone. Null input keeps the
		 * old values.
		 */
		public void set(String text) {
			if (text == null) return;
			type = null;
			name.value = null;
			text = text.trim();
			int pos = text.lastIndexOf(' ');
			if (pos > -1) {
				type = text.substring(0, pos);
				name.value = text.substring(pos+1); 
			} else {
				name.value = text; 
			}
		}

		@Override
		public String toString() {
			if (name.value == null)
				return null;
			StringBuilder res = new StringBuilder();
			if (type != null)
				res.append(type).append(' ');
			res.append(name.value);
			return res.toString();
		}

		@Override
		public int compareTo(InsideBuildingInfo o) {
			return GCNetworkObjectSort.compareInsideBuildingInfo(this, o);
		}
	}

	public static class RoadName implements Comparable<RoadName> {
		public String name;
		public String type;

		public boolean isSet() {
			return name != null;
		}

		public final void set(RoadName other) {
			this.name = other.name;
			this.type = other.type;
		}

		/**
		 * The word after the last space becomes the type: "Main Street" gives name "Main" and type
		 * "Street". Nothing is cleared first, so a one-word text keeps any earlier type.
		 */
		public void set(String text) {
			if (text == null) return;
			text = text.trim();
			int pos = text.lastIndexOf(' ');
			if (pos > -1) {
				name = text.substring(0, pos);
				type = text.substring(pos+1); 
			} else {
				name = text; 
			}
		}

		@Override
		public String toString() {
			if (name == null)
				return null;
			StringBuilder res = new StringBuilder(name);
			if (type != null)
				res.append(' ').append(type);
			return res.toString();
		}

		@Override
		public int compareTo(RoadName o) {
			return GCNetworkObjectSort.compareRoadName(this, o);
		}
	}

	public final RoadName path = new RoadName();
	
	public String getStreetName() {
		return path.name;
	}
	
	/**
	 * The road names must compare equal, and so must the numeric parts of the street numbers, so
	 * "12" and "12A" on the same road match.
	 */
	public boolean matchesStreetAddress(GCPropertyAddress other) {
		if (this.path.compareTo(other.path) != 0)
			return false;
		return this.streetNumber.compareTo(other.streetNumber) == 0;
	}

	public String getPostCode() {
		return place.postCode;
	}

	@Override
	public void setFrom(GCNetworkObject from) {
		super.setFrom(from);
		if (from instanceof GCPropertyAddress) {
			GCPropertyAddress source = (GCPropertyAddress) from;
			this.regionname = source.regionname;
			place.set(source.place);
			source.state.copyTo(state);
			this.buildingInfo.setFrom(source.buildingInfo);
			// The number is copied through its text, so an unset source number leaves this one
			// unset.
			this.streetNumber.set(source.streetNumber.toString());
			this.path.set(source.path);
		}
	}

	@Override
	public String toString() {
		return GCPropertyAddressAusFormat.toString(this);
	}

	public static class GCPropertyAddressAusFormat implements Function<GCPropertyAddress, String> {
		@Override
		public String apply(GCPropertyAddress t) {
			return toString(t);
		}
		
		/**
		 * Builds up to four parts, in this order: unit, street number with road, city, and state
		 * with postcode. Each pair is joined by a space when both halves are set, and the half
		 * that is set is listed alone otherwise. Example: "Unit 4", "12", "Main St", a city, "nsw"
		 * and a postcode give "Unit 4, 12 Main St, city, NSW postcode".
		 */
		public static String toString(GCPropertyAddress address) {
			ArrayList<String> fields = new ArrayList<String>();
			if (address.buildingInfo.isSet())
				fields.add(address.buildingInfo.toString());

			if (address.streetNumber.isSet() && address.path.isSet()) {
				fields.add(address.streetNumber.toString() +' '+ address.path.toString());
			} else {
				if (address.streetNumber.isSet())
					fields.add(address.streetNumber.toString());
				if (address.path.isSet())
					fields.add(address.path.toString());
			}
			
			if (address.place.name != null)
				fields.add(address.place.name);
			
			String stateStr = null;
			// The state is the domain's bottom level in upper case, and is left out when the
			// domain has no levels.
			if (address.state.numberOfLevels() > 0) 
				stateStr = address.state.getBottomLevel().toUpperCase();

			if (stateStr != null && address.place.postCode != null) {
				fields.add(stateStr +' '+ address.place.postCode);
			} else {
				if (address.place.postCode != null)
					fields.add(address.place.postCode);
				if (stateStr != null)
					fields.add(stateStr);
			}
			
			StringBuilder res = new StringBuilder();
			for (String s : fields) {
				if (res.length() > 0)
					res.append(", ");
				res.append(s);
			}
			return res.toString();
		}

	}

}
