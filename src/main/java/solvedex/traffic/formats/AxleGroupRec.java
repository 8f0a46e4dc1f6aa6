package solvedex.traffic.formats;

/**
 * <p>Axle group record; summarizes a collection of sequential axles
 * which are grouped together, eg a tandem group, or other consecutive
 * axles on the vehicle.  (This is a computed rollup of contained 
 * axles.)</p>
 */
public class AxleGroupRec {

public int 		naxles;

public int naxles() {
	// Attached axles take priority; naxles is only the fallback for groups built without axle
	// detail.
	return axlesInGroup.size() > 0 ? axlesInGroup.size() : naxles;
}

/**
 * Types of groups:<ul>
 * 
 * <li>"110" = single steer
 * <li>"111" = single nonsteer
 * <li>"121" = single dual
 * <li>"221" = tandem dual
 * <li>"211" = tandem single nonsteer
 * <li>"210" = tandem single steer
 * <li>"321" = tridem dual
 * <li>"311" = tridem single
 * <li>"411" = quad single
 * <li>"421" = quad dual
 * </ul>
 */
private AGRecType groupType = AGRecType.UNKNOWN;

public int 		groupTypeID() {
	return groupType.ID;
}

public AGRecType getAxleGroupType() {
	return groupType; 
}

public void setAxleGroupType(final AGRecType t) {
	groupType = t;
}

/**
 * Accepts either a type ID such as 221 or a small index into the enum order.
 */
public void setAxleGroupType(final int value) {
	setAxleGroupType(AGRecType.fromID(value));
}

// extra detail - specific axles

public final AxleRecList axlesInGroup = new AxleRecList();


protected void addAxle(final AxleRec a) {
	axlesInGroup.add(a);
}

public double gspaceMeters() {
	if (axlesInGroup.size() == 0) return 0;
	
	// Group spacing is the spacing stored on its first axle.
	return axlesInGroup.get(0).aspaceMeters;
}

public double massKg() {
	return axlesInGroup.massKg();
}


public boolean setMassKg(final double gmassKg) {
	if (axlesInGroup.size() == 0) return false;
	
	// Spreads the mass evenly, for example 16000 kg over 2 axles sets each to 8000 kg.
	final double amassKg = gmassKg/axlesInGroup.size();
	for (final AxleRec ar : axlesInGroup) {
		ar.amassKg = amassKg;
	}
	return true;
}


@Override
public String toString() {
	return Integer.toString(naxles());
}


public enum AGRecType {
    UNKNOWN(-1),
    SINGLE_STEER(110),
    SINGLE_NONSTEER(111),
    SINGLE_DUAL(121),
    TANDEM_DUAL(221),
    TANDEM_SINGLE_NONSTEER(211),
    TANDEM_SINGLE_STEER(210),
    TRI_DUAL(321),
    TRI_SINGLE(311),
    QUAD_SINGLE(411),
    QUAD_DUAL(421);
    
    public final int ID;
    
    AGRecType(final int id) {
    	ID = id;
    }
    
    /**
     * Exact ID match wins; otherwise 0 to 10 selects by position, so 2 gives SINGLE_NONSTEER, and
     * anything else gives UNKNOWN.
     */
    public static AGRecType fromID(final int value) {
    	
    	for (final AGRecType rt : AGRecType.values())
    		if (rt.ID == value) return rt;

    	// small values are taken as an index into the values
    	if (value >= 0 && value < AGRecType.values().length) 
    		return AGRecType.values()[value];
    	else
    	    return UNKNOWN;
    }
}


}
