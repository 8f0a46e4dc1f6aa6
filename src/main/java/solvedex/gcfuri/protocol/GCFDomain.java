/*
 * Holds a dotted domain name as up to four levels stored top level first, the reverse of the
 * written order, so levels[0]="supplier" and levels[1]="acme" print as "acme.supplier". parse and
 * pushLevel fill the levels, toString writes them back in dotted form, and getParent and the
 * supplier helpers build or rewrite whole domains. Equality and hashing both go through toString,
 * while ordering goes through toReverse, which feeds the levels in stored, top-first order.
 */
package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.operators.DelimitedLineBuilder;

import java.io.Serializable;
import java.util.function.Consumer;

public class GCFDomain implements Comparable<GCFDomain>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static final String SUPPLIER_DOMAIN = "supplier";
	
	/**
	 * Number of filled slots; pushLevel writes at this index and then advances it.
	 */
	private int countLevels = 0;
	/**
	 * Fixed capacity of four: a fifth pushLevel without a reset throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final String[] levels = new String[4];
	
	public String getTopLevel() { return levels[0]; }
	public String getBottomLevel() {
		if (countLevels == 0) return null;
		return levels[countLevels-1];
	}
	/**
	 * An index outside 0–3 is caught and gives null instead of throwing.
	 */
	public String getLevel(int i) {
		try {
			return levels[i];
		}
		catch(Exception ex) {
			return null;
		}
	}
	public int numberOfLevels() { return countLevels; }
	public void pushLevel(String s) { levels[countLevels++] = s; }
	public void copyTo(GCFDomain other) { other.copyFrom(this); }
	/**
	 * Resets the count and overwrites slots 0 and 1, so the domain becomes exactly supplier plus
	 * the lowercased ID; a null ID throws NullPointerException after slot 0 is written.
	 */
	public void setAsSupplier(String ID) {
		countLevels = 0;
		pushLevel(SUPPLIER_DOMAIN);
		pushLevel(ID.toLowerCase());
	}
	
	public void clear() {
		for(int i = 0; i < levels.length; i++)
			levels[i] = null;
	}
	/**
	 * Copies the first src.countLevels slots and the count; every slot is nulled first so none of
	 * this domain's old levels remain past the new count.
	 */
	public void copyFrom(GCFDomain src) {
		clear();
		for(int i = 0; i < src.countLevels; i++)
			levels[i] = src.levels[i];
		countLevels = src.countLevels;
	}
	
	/**
	 * Walks from the bottom level down to levels[1], appending each with a trailing dot, then the
	 * top level; a fresh empty domain gives "".
	 */
	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		for(int i = countLevels -1; i >= 1; i--) {
			result.append(levels[i]);
			result.append('.');
		}
		result.append(
			levels[0] != null ? levels[0] : ""
		);	
		return result.toString();
	}
	
	public String toDirectories() { return toReverse('/'); }
	public String toReverse(char delim) {
		final Consumer<String> result = DelimitedLineBuilder.createCountedFrom(delim);
		
		for(int i = 0; i < countLevels; i++) 
			result.accept(levels[i]);
	
		return result.toString();
	}
	/**
	 * Drops the bottom level: a domain printing as acme.supplier gives a new domain printing as
	 * supplier; one or zero levels have no parent.
	 */
	public GCFDomain getParent() {
		if (countLevels <= 1) return null;
		final GCFDomain result = new GCFDomain();
		for(int i = 0; i < countLevels - 1; i++)
			result.pushLevel(levels[i]);
		return result;
	}

	/**
	 * A null value gives an empty domain; the pieces are pushed last to first, so the rightmost
	 * dotted part becomes the top level.
	 */
	public static GCFDomain parse(String value) {
		final GCFDomain result = new GCFDomain();
		if (value == null) return result;

		final String[] domain_elements = RawFmtUtils.split(value, '.');
		for(int i = domain_elements.length-1; i >= 0; i--)
			result.pushLevel(domain_elements[i]);
			
		return result;
	}
	public static GCFDomain createSupplierDomain(String countryCode, String supplierID) {
		final GCFDomain result = new GCFDomain();
		result.pushLevel(SUPPLIER_DOMAIN);
		result.pushLevel(supplierID);
		return result;
	}
	/**
	 * Orders by the top-first toReverse('.') strings, not by the dotted toString form that equals
	 * uses.
	 */
	@Override
	public int compareTo(GCFDomain other) { return toReverse('.').compareTo(other.toReverse('.')); }
	
	/**
	 * True only when levels[0] is exactly "supplier", case-sensitive; any other domain, including
	 * an empty one, counts as a region.
	 */
	public boolean isSupplier() { return countLevels > 0 && levels[0].equals(SUPPLIER_DOMAIN); }
	public boolean isRegion() { return !isSupplier(); }
	
	// Hashing and equality are based on the string representation of the domain.
	@Override
	public int hashCode() { return toString().hashCode(); }
	@Override
	public boolean equals(Object other) { 
		if (other == null) return false;
		if (other instanceof GCFDomain) return toString().equals(other.toString());
		return false;
	}

}
