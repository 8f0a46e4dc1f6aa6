/*
 * A base for traffic records that carry a calendar time and a state code. Its getters read date
 * parts from that time, with the month returned as 1 to 12.
 */
package solvedex.traffic.formats.operators.usa;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class TMGTrafficRecord {
	
    public abstract String getStationID();
	
	public GregorianCalendar time;
	
	public int statecode;
	
    public int get4DYear() { 
    	int value = time.get(Calendar.YEAR);
        return value;
    }
    
    /**
     * Years below 1000 give 0. Otherwise the third and fourth decimal digits are returned; for
     * example, 2022 gives 22.
     */
    public int get2DYear() { 
    	int value = time.get(Calendar.YEAR);
    	if (value < 1000) {
    		return 0;
    	} 
    	
    	String dig4DatePart = Integer.toString(value);
    	
    	return Integer.parseInt(dig4DatePart.substring(2, 4));
    }
	
    public int getMonth() {
    	return time.get(Calendar.MONTH)+1;
    }
    
    public int getDate() {
    	return time.get(Calendar.DATE);
    }
	
	/**
	 * This uses Calendar numbering, from Sunday = 1 to Saturday = 7.
	 */
	public int getDayOfWeek() {
		return time.get(Calendar.DAY_OF_WEEK);
	}

}
