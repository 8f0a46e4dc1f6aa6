/*
 * Contract for one vehicle-record field: it reports its type, reads the field as an object or
 * string in given units, and writes a string value back.
 */
package solvedex.traffic.formats;

public interface ObservationField extends IdDesc {

	public abstract GCFieldType getFieldType();

	public abstract Object getValue(VehicleRec vehicle, UnitsUsed units) throws Exception;

	public abstract String get(VehicleRec vehicle, UnitsUsed units);
	
	public abstract void set(String value, UnitsUsed units, VehicleRec vehicle) throws Exception;

	@Override
	public abstract boolean equals(Object obj);

}
