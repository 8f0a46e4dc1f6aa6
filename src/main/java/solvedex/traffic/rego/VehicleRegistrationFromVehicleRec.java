/*
 * Adapts a VehicleRec to VehicleRegistration. Plate, colour, axle count and wheelbase come from
 * the record's own fields. Make, model, year, VIN, fuel type and description are stored as strings
 * in rec.userdefined under "reg_" keys. Status and last update live only in this object.
 */
package solvedex.traffic.rego;

import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

public class VehicleRegistrationFromVehicleRec implements VehicleRegistration
{
    private VehicleRec rec;
    private long lastUpdate;
    /**
     * A new registration counts as valid until told otherwise.
     */
    private VehicleRegistrationStatus status = VehicleRegistrationStatus.valid; // default
    
    public VehicleRegistrationFromVehicleRec( VehicleRec v )
    {
        rec = v;
    }
    
    public VehicleRegistrationFromVehicleRec()
    {
        // Builds a blank record so the setters have something to write into.
        this( VehicleRec.createNoTZ(0, 0L));
    }
    
    public void set( VehicleRec.VehicleLicensePlate lp, String color, Integer year, String vin, String make, String model )
    {
        set( lp.region, lp.value, color, year, vin, make, model );
    }
    
    public void set( String region, String lp, String color, Integer year, String vin, String make, String model )
    {
        // The plate and colour are always overwritten, even by null. The other arguments pass
        // through put, so a null one leaves the existing entry alone.
        rec.setLicensePlate( region, lp );
        rec.color = color;
        put( "reg_vin", vin );
        if( year != null )
            put( "reg_year", year.toString() );
        put( "reg_make", make );
        put( "reg_model", model );
    }
    
    public void setAxleInfo(int naxles, double wheelbaseMeters)
    {
        rec.naxles = naxles;
        rec.wheelbaseMeters = wheelbaseMeters;
    }
    
    private void put( String name, String value )
    {
        // Null values are ignored, which means the setters cannot clear an entry once it is
        // stored.
        if( value == null ) return;
        rec.userdefined.put(name, value);
    }
    
    private String get( String name )
    {
        return rec.userdefined.get(name);
    }

    @Override
    public VehicleRec.VehicleLicensePlate getLicensePlate()
    {
        return rec.getLicensePlate();
    }

    @Override
    public String getColor()
    {
        return rec.color;
    }

    @Override
    public String getMake()
    {
        return get( "reg_make" );
    }

    @Override
    public String getModel()
    {
        return get( "reg_model" );
    }

    @Override
    public int getYear()
    {
        String y = get( "reg_year" );
        // The year is stored as text. A missing entry reads as 0, and a non-numeric entry makes
        // parseInt throw NumberFormatException.
        return y != null ? Integer.parseInt( y ) : 0;
    }

    @Override
    public String getVIN()
    {
        return get( "reg_vin" );
    }
    
    @Override
    public String getFuelType()
    {
        return get( "reg_fueltype" );
    }
    
    @Override
    public String getDescription()
    {
        return get( "reg_description" );
    }
    
    @Override
    public int getNumberOfAxles()
    {
        return rec.naxles();
    }
    
    @Override
    public double getWheelbase()
    {
        // The wheelbase is read through VehicleFieldsEnum.wbase rather than directly from
        // rec.wheelbaseMeters.
        return VehicleFieldsEnum.wbase.getNumber(rec).doubleValue();
    }

    @Override
    public VehicleRegistrationStatus getCurrentStatus()
    {
        return status;
    }
    
    /**
     * This writes the same field as setCurrentStatus.
     */
    public void setStatus(VehicleRegistrationStatus value)
    {
        this.status = value;
    }

    @Override
    public long getLastUpdate()
    {
        return lastUpdate;
    }
    
    public void setLastUpdate(long value)
    {
        this.lastUpdate = value;
    }

    @Override
    public void setCurrentStatus(VehicleRegistrationStatus s)
    {
        status = s;
    }

    @Override
    public void setColor(String value)
    {
        rec.color = value;
    }
    
    @Override
    public void setMakeAndModel(String make, String model)
    {
        this.put( "reg_make", make );
        this.put( "reg_model", model );
    }

    @Override
    public void setYear(int value)
    {
        // setYear(0) stores "0", which getYear cannot tell apart from a missing year.
        put( "reg_year", Integer.toString(value) );
    }

    @Override
    public void setVIN(String value)
    {
        put( "reg_vin", value );
    }
    
    @Override
    public void setFuelType(String value)
    {
        put( "reg_fueltype", value );
    }
    
    @Override
    public void setDescription(String value)
    {
        put( "reg_description", value );
    }

    @Override
    public String toString()
    {
        // Without a plate, toString returns null.
        return rec.hasLicensePlate() ? rec.getLicensePlate().toString() : null;
    }
    
}
