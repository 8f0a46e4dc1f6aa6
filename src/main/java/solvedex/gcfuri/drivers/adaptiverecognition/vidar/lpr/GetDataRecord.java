/*
 * Holds one event record as decoded from a getdata reply: a few top-level values plus one
 * sub-record per reply section. Each sub-record is created once and filled in place by the getdata
 * decoder. getTime, the TimedObject method, rebuilds the event time from the text in
 * capture.frametime rather than from capture.frametimems.
 */
package solvedex.gcfuri.drivers.adaptiverecognition.vidar.lpr;

import solvedex.gcfuri.drivers.adaptiverecognition.vidar.ANPRFragment;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GetDataRecord implements TimedObject
{
    
    public String location = null;
    public String cameraid = null;
    public long   ID       = 0;
    public String image_hash = null;
    public String country = null;

    /**
     * These are final so the decoder can pass each sub-record to its parse method and write into
     * it directly; a reply section that is absent leaves its sub-record at field defaults.
     */
    public final ANPRFragment anpr = new ANPRFragment();
    public final ANPRADR adr = new ANPRADR();
    public final ANPRMakeModelR mmr = new ANPRMakeModelR();
    public final ANPRMotdet motdet = new ANPRMotdet();
    public final ANPRTrigger trigger = new ANPRTrigger();
    public final ANPRMisc misc = new ANPRMisc();
    public final ANPRCapture capture = new ANPRCapture();
    public final ANPRHyd hyd = new ANPRHyd();
    public final ANPRImages images = new ANPRImages();
    
    /**
     * Needs capture.frametime to be set in the form noted below; otherwise substring, split or
     * parseInt throws. For example, a time part 13:05:09.250 splits into 13, 05 and 09.250, then
     * 09.250 splits into 09 and 250, giving hour 13, minute 5, second 9 and 250 ms.
     */
    @Override
    public long getTime()
    {
    	
        // frametime format: "yyyy-MM-dd HH:mm:ss.SSS"

        String date = capture.frametime.substring( 0, 10 ); // yyyy-MM-dd
        String time = capture.frametime.substring( 11 ).trim(); // HH:mm:ss.SSS
        String[] timeParts = RawFmtUtils.split( time, ':' );
        String[] sec_msec = RawFmtUtils.split( timeParts[ 2 ], '.' );
        
        // The month is reduced by one, so a month text of 03 is passed as 2. The hour goes into
        // the factory call, and minute, second and millisecond are set on the calendar afterwards.
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar( 
            Integer.parseInt( date.substring( 0, 4 ) ), 
            Integer.parseInt( date.substring( 5, 7 ) ) - 1, 
            Integer.parseInt( date.substring( 8, 10 ) ), 
            Integer.parseInt( timeParts[ 0 ] ) 
        ); 
        gc.set( Calendar.MINUTE, Integer.parseInt( timeParts[ 1 ] ) );
        gc.set( Calendar.SECOND, Integer.parseInt( sec_msec[ 0 ] ) );
        gc.set( Calendar.MILLISECOND, Integer.parseInt( sec_msec[ 1 ] ) );

        return gc.getTimeInMillis();
    }
    
    /**
     * The country is taken from the anpr section, not from the top-level country field.
     */
    public String getCountryCode()
    {
        return anpr.country;
    }
    
    public String getLocation()
    {
        return location;
    }
    
    public static class ANPRTrigger
    {
        public double speed;
        public double speed_limit;
        public int direction;
        
        public int category;
        public int vclass;
        public long timems;
        
        public String hyd;
        public String data;
        
        public String zone_name;
    }
    
    public static class ANPRCapture
    {
        public long frameindex;
        public long frametimems;
        public String frametime;
    }
    
    public static class ANPRMotdet
    {
        public int objectix;
        public int objectid;
        public int confidence;
        public String rect;
    }
    
    public static class ANPRHyd
    {
        public int conf;
        public int isveh;
        public int[] frame;
        public void setFrame( String value )
        {
            
        }
    }
    
    public static class ANPRMisc
    {
        public double gps_lat;
        public double gps_lon;
    }
        
    public static class ANPRADR
    {
        public String text;
        public int type;
        public int[] frame;
        public  void setFrame( String value )
        {
            
        }
    }
        
    public static class ANPRMakeModelR
    {
        public String make;
        public String model;
        public String submodel;
        public String heading;
        public String category;
        public String color;
        public String model_conf;
        public String category_conf;
        public String color_conf;
    }
    
    public static class ANPRImages
    {
        public String normal_img;
        public String lp_img;
        public String aux_img;
        public String strip_img;
    }
    
}
