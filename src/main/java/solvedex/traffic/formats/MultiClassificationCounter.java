package solvedex.traffic.formats;

/**
 * Hold a set of Vehicle Type IDs
 * You can test that an ID is in the set and get a count
 *
 */
public class MultiClassificationCounter implements SpecialClassificationCounter {


	private final int[] Classes;
	
	private TallyCountField tallyCountField;
	

	/**
	 * The ID array is kept as given, so later changes to the caller's array change what is
	 * counted.
	 */
	public MultiClassificationCounter(WKTypeClass typeClass, int... IDs) {
		this.Classes=IDs;
		tallyCountField = typeClass.getTallyCountField();
	}

	/* (non-Javadoc)
	 * @see solvedex.traffic.formats.SpecialClassificationCounter#getIDs()
	 */
	@Override
	public int[] getIDs() {
		return Classes;
	}
	
	/* (non-Javadoc)
	 * @see solvedex.traffic.formats.SpecialClassificationCounter#isCounted(int)
	 */
	@Override
	public boolean isCounted(int classID) {
		for (int vc:Classes)
			if (vc == classID)
				return true;
		return false;
	}
	
	/* (non-Javadoc)
	 * @see solvedex.traffic.formats.SpecialClassificationCounter#getCountFromTC(solvedex.traffic.formats.VehicleTallyRec)
	 */
	@Override
	public Number getCountFromTC(VehicleTallyRec t) {
		// Classes whose lookup throws add nothing, so unknown IDs give a partial sum rather than
		// an error.
		double result=0;
		for (int vc:Classes)
			try {
				result += t.countsVehType.getDouble(vc);
			} catch (Exception e) {
				
			}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see solvedex.traffic.formats.SpecialClassificationCounter#getCount(solvedex.traffic.formats.VehicleTallyRec, solvedex.traffic.formats.UnitsUsed)
	 */
	@Override
	public Number getCount(VehicleTallyRec t, UnitsUsed units) {
		// Returns null when the type class has no tally count field.
		return tallyCountField != null ? tallyCountField.get(t, units) : null;
	}
		
}
