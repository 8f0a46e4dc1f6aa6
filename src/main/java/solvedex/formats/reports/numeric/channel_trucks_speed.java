/*
 * Narrows the single-class speed report to the truck class and labels its value axis as trucks.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.WKTypeClass;

public class channel_trucks_speed extends channel_SINGLECLASS_speed {
    
    @Override
    protected WKTypeClass getWKTypeClass(){
        return WKTypeClass.truck;
    }

    @Override
    public WKAxisFieldEnum getYAxis() {
        return WKAxisFieldEnum.trucks;
    }
    
}
