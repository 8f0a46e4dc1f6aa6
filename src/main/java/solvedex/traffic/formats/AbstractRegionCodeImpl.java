/*
 * Minimal region code whose id and description are both the raw code string, with its own
 * coordinate object created for each instance.
 */
package solvedex.traffic.formats;

class AbstractRegionCodeImpl implements AbstractRegionCode {

	private final String code;
	/**
	 * getCoordinate returns this same instance on every call rather than a new one.
	 */
	private final LatLongCoordinate coordinate = new LatLongCoordinate();

	AbstractRegionCodeImpl(final String code) {
		this.code = code;
	}
	

	@Override
	public LatLongCoordinate getCoordinate() {
		return coordinate;
	}


	@Override
	public String getId() {
		return code;
	}


	@Override
	public String getDescription() {
		return code;
	}

	
	public static AbstractRegionCodeImpl valueOf(final String code) {
		return new AbstractRegionCodeImpl(code);
	}

}
