/*
 * Kinds of geographic grouping whose id and description are the constant name. The plural appends
 * "s", except for city, which gives "cities".
 */
package solvedex.traffic.formats;

public enum GeoType implements IdDesc {
	station,
	region,
	route,
	city{@Override public String getPluralTerm() {return "cities";}},
	segment,
	group
	;
	public String getPluralTerm() {return name()+"s";}

	@Override public String getId() {return name();}

	@Override public String getDescription() {return name();}
}
