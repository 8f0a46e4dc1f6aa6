package solvedex.traffic.network;

public class GCNetworkSegmentTrafficAnnualSummary extends GCNetworkStatistic {

	/** percent commercial vehicles */
	public double pctcv;

	/** 85th percentile speed */
	public double speed85pct;
	
	public double adtChange;
	public double pctcvChange;
	
	/** average daily traffic = value */
	public int adt() {
		// Truncates toward zero rather than rounding.
		return (int)value;
	}

	/** average daily truck traffic = adt * pctcv / 100 */
	public int adtt() {
		// Rounds half to even, e.g. adt 1000 and pctcv 12.5 gives 125.
		return (int)Math.rint(pctcv*value/100d);
	}

	public GCNetworkSegmentTrafficAnnualSummary() {}

	public void setFrom(GCNetworkSegmentTrafficAnnualSummary source) {
		// Copies base date and value first, then the summary fields.
		super.setFrom(source);
		this.pctcv = source.pctcv;
		this.adtChange = source.adtChange;
		this.pctcvChange = source.pctcvChange;
		this.speed85pct = source.speed85pct;
	}
}
