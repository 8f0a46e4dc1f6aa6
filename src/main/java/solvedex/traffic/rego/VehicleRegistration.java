/*
 * Describes one vehicle's registration: its plate, identity details, fuel, axle data, a status and
 * a last-update time. Setters cover status, colour, make and model, year, VIN, fuel type and
 * description. The plate and axle data can only be read through this interface.
 */
package solvedex.traffic.rego;

import solvedex.traffic.formats.VehicleRec;

/**
 * Purpose: normalized way to store vehicle rego information
 */
public interface VehicleRegistration
{

    VehicleRec.VehicleLicensePlate getLicensePlate();

    String getColor();

    String getMake();

    String getModel();

    int getYear();

    String getVIN();

    VehicleRegistrationStatus getCurrentStatus();
    
    long getLastUpdate();
    
    String getFuelType();
    
    int getNumberOfAxles();
    
    double getWheelbase();
    
    String getDescription();
    
    public void setCurrentStatus(VehicleRegistrationStatus s);
    
    public void setColor(String color);
    
    public void setMakeAndModel(String make, String model);
    
    public void setYear(int value);
    
    public void setVIN(String value);
    
    public void setFuelType(String value);
    
    public void setDescription(String value);

}
