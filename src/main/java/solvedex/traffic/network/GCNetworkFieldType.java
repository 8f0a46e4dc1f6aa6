/*
 * Field types whose IDs are their enum names, except Geometry, which appends its SRID.
 */
package solvedex.traffic.network;

/**
 * field type declarations
 *
 */
public enum GCNetworkFieldType {
  String,  
  Integer,
  Float,
  Geometry{
  	@Override
		public String getID() {
			return "Geometry:srid=4326";
		}
  };
  public String getID(){ return this.name(); }
}
