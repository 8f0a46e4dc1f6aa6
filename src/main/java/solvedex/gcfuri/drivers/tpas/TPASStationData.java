/*
 * Holds one TPAS station's ID, route, description, two direction names and speeds. It renders that
 * station as a setstationprop command line and as a gcf station URI.
 */
package solvedex.gcfuri.drivers.tpas;

public class TPASStationData 
{
    String stationID,route,description;
    final String[] dirs = new String[2];
    final int[] speedMPH = new int[2];
    
   
    // setstationprop station,10015,ref_roadno=<connectorlink>;ref_description=<description-cdata>
    public String pau_setstationprop()
    {
        StringBuilder result = new StringBuilder("setstationprop station,");
        result.append(stationID); result.append(',');
        result.append("ref_roadno="); result.append(route); result.append(';');
        // Ampersands become "and", so "A & B" turns into "A and B"; a null description throws
        // here.
        result.append("ref_description="); result.append(description.replace("&", "and")); // replace ampersands
        return result.toString();
    }
    
    public String gcf()
    {
       // The station ID goes between the supplier station path and the fixed trailing segments.
       final StringBuilder result = new StringBuilder("gcf://tpas_scdot.supplier/station/"+stationID+"/2018/10");
       return result.toString();
    }
}
