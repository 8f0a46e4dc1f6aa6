/*
 * Holds surface, air and cabinet temperature readings. Each reading starts unset and is stored as
 * whole degrees Celsius.
 */
package solvedex.traffic.formats;

public class VehicleRecTemperature
{
    public VehicleRecTemperature.TemperatureReading surface = new VehicleRecTemperature.TemperatureReading();
    
    public VehicleRecTemperature.TemperatureReading air = new VehicleRecTemperature.TemperatureReading();
    
    public VehicleRecTemperature.TemperatureReading cabinet = new VehicleRecTemperature.TemperatureReading();
    
    
    public static class TemperatureReading
    {
        /**
         * Short.MIN_VALUE marks a reading as unset, so storing that value reads back as unset.
         */
        public short C = Short.MIN_VALUE;
        
        public boolean isSet() { return C != Short.MIN_VALUE; }
        
        public void unset() { C = Short.MIN_VALUE; }
        
        public void set(int celcius) { C = (short)celcius; }
        
        /**
         * The cast truncates toward zero, so 21.7 stores 21 and -3.9 stores -3.
         */
        public void set(double celcius) { C = (short)celcius; }
        
        /**
         * C = 21 gives 189 / 5.0 = 37.8, plus 32 is 69.8, which rounds to 70.
         */
        public int F() {
            return (int)Math.rint(C * 9 / 5.0 + 32);
        }
    }
}
