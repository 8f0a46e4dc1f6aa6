package solvedex.traffic.formats;

/**
 * The speed bins that tallies count by (header record TS). Bin 0 runs from the lower speed for
 * the first step, each following bin one other step further, and bin numberOfBins holds every
 * speed above the last step; a tally holds a count for each of the numberOfBins + 1 bins.
 * E.g. lower 0, steps 10 and 5 kph, 3 bins: [0,10) [10,15) [15,20) and 20 up.
 * <p>
 * Layout: {@code TS name,lowerKph,firstBinStepKph,otherBinStepKph,numberOfBins}, e.g.
 * {@code TS 10kph,0,10,10,15}; the name may be empty.
 */
public class ClassifiedSpeedDef extends RawTrafficDataHeaderElement {

	private final TallyRecordsDef parent;
	private String name;
	private double lowerKph;
	private double firstBinStepKph;
	private double otherBinStepKph;
	/** the bins within the range; 0 when no speed bins are recorded */
	public int numberOfBins;

	ClassifiedSpeedDef(TallyRecordsDef parent) {
		this.parent = parent;
	}

	/**
	 * Sets numberOfBins bins of binWidthKph from 0 kph, and puts the TS part in the tally part
	 * order (takes it out when numberOfBins is 0 or less).
	 */
	public void setFrom(String name, int numberOfBins, double binWidthKph) {
		this.name = name;
		// setFrom always starts at 0 kph with equal first and other steps.
		this.lowerKph = 0;
		this.firstBinStepKph = binWidthKph;
		this.otherBinStepKph = binWidthKph;
		// Negative counts become 0, so isRecording is false and resetCounts still makes the one
		// top bin.
		this.numberOfBins = Math.max(numberOfBins, 0);
		if (isRecording()) parent.TO.addPart(TallyPartOrderEnum.TS);
		else parent.TO.removePart(TallyPartOrderEnum.TS);
	}

	public boolean isRecording() { return numberOfBins > 0; }

	public String getName() { return name; }

	public double getLower() { return lowerKph; }

	public double getFirstBinStepKph() { return firstBinStepKph; }

	public double getOtherBinStepKph() { return otherBinStepKph; }

	/** the bin above the range, so bins run 0..getMaximumBin() */
	public int getMaximumBin() { return numberOfBins; }

	/** the lowest speed of a bin in kph */
	public double getBinLower(int bin) {
		if (bin <= 0) return lowerKph;
		// E.g. lower 0, steps 10 and 5: bin 2 starts at 0 + 10 + 5 = 15 kph.
		return lowerKph + firstBinStepKph + (bin - 1) * otherBinStepKph;
	}

	/** the bin of a speed in kph; speeds below the lower speed fall in bin 0 */
	public int getBin(double speedKph) {
		// A step of 0 or less would divide by zero or count backwards, so every speed then falls
		// in bin 0.
		if (speedKph < lowerKph + firstBinStepKph || otherBinStepKph <= 0) return 0;
		// Kept as a long until min, so very high speeds do not overflow int; e.g. steps 10 and 5,
		// 3 bins: 17 kph gives floor(7 / 5) + 1 = 2, and 25 kph gives 4, capped to 3.
		long bin = (long) Math.floor((speedKph - lowerKph - firstBinStepKph) / otherBinStepKph) + 1;
		return (int) Math.min(bin, numberOfBins);
	}

	/** the bin of the vehicle's speed, whatever its direction */
	public int getBin(VehicleRec veh) { return getBin(veh.getSpeedKph()); }

	/** true when both have the same bins, whatever their names */
	public boolean matches(ClassifiedSpeedDef other) {
		// Exact double comparisons; the names are left out.
		return lowerKph == other.lowerKph
				&& firstBinStepKph == other.firstBinStepKph
				&& otherBinStepKph == other.otherBinStepKph
				&& numberOfBins == other.numberOfBins;
	}

	/** gives the tally a zero count for every bin */
	public void resetCounts(VehicleTallyRec rec) {
		// One more than numberOfBins, for the top bin above the range.
		rec.countsSpeed = new int[numberOfBins + 1];
	}

	@Override
	public void clear() {
		name = null;
		lowerKph = 0;
		firstBinStepKph = 0;
		otherBinStepKph = 0;
		numberOfBins = 0;
	}

	public void copyFrom(ClassifiedSpeedDef other) {
		name = other.name;
		lowerKph = other.lowerKph;
		firstBinStepKph = other.firstBinStepKph;
		otherBinStepKph = other.otherBinStepKph;
		numberOfBins = other.numberOfBins;
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.TS; }

	/** null when no bins are recorded */
	@Override
	public String[] write() {
		if (!isRecording()) return null;
		return new String[] {name == null ? "" : name,
				RawFmtUtils.checkInt(lowerKph).toString(),
				RawFmtUtils.checkInt(firstBinStepKph).toString(),
				RawFmtUtils.checkInt(otherBinStepKph).toString(),
				Integer.toString(numberOfBins)};
	}

	/** needs the five fields; puts the TS part in the tally part order */
	@Override
	protected void read(String[] data) {
		// Fewer than five fields throws ArrayIndexOutOfBoundsException, bad numbers
		// NumberFormatException.
		clear();
		String n = data[0].trim();
		name = n.isEmpty() ? null : n;
		lowerKph = Double.parseDouble(data[1].trim());
		firstBinStepKph = Double.parseDouble(data[2].trim());
		otherBinStepKph = Double.parseDouble(data[3].trim());
		numberOfBins = Integer.parseInt(data[4].trim());
		// Only adds the part; a line with 0 bins leaves the tally part order as it was.
		if (isRecording()) parent.TO.addPart(TallyPartOrderEnum.TS);
	}
}
