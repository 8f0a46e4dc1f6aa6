/*
 * Speed report limited to motorcycles, reusing channel_SINGLECLASS_speed with the motorcycle type
 * class and the motorcycles Y axis.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.WKTypeClass;

public class channel_motorcycles_speed extends channel_SINGLECLASS_speed {

    @Override
    protected WKTypeClass getWKTypeClass() { return WKTypeClass.motorcycle; }
    
    @Override
    public WKAxisFieldEnum getYAxis() { return WKAxisFieldEnum.motorcycles; }
}
