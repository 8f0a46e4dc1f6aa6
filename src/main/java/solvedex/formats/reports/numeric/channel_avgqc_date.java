/*
 * Averages the qc value of individual vehicle records by date, using the date-averaging logic of
 * the parent class. This class supplies only the usability test, the y axis and an IncludedValue
 * that reads qc. A qc of zero is replaced by changeZeroForValue, and the tally getter returns
 * null.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.Compute24Hours;

public class channel_avgqc_date extends channel_avgabstract_date {

	/**
	 * Reported in place of a qc of 0; it is 100 when the no-argument constructor is used.
	 */
	public final int changeZeroForValue;

	public channel_avgqc_date() {
		this(100);
	}

	public channel_avgqc_date(int value) {
		changeZeroForValue = value;
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		// Usable only when vehicle records carry qc and there is at least one observation.
		return data.header.VV.contains(VehicleFieldsEnum.qc)
		&& data.numberOfObservations() > 0
		;
	}

	@Override protected WKAxisFieldEnum getYAxis() {
		return WKAxisFieldEnum.values;
	}

	@Override
	protected Compute24Hours.IncludedValue createIncludedValue() {
		return new IncludeQC(this);
	}

	static class IncludeQC implements Compute24Hours.IncludedValue {

		channel_avgqc_date parent;

		private IncludeQC(channel_avgqc_date channel) {
			this.parent = channel;
		}

		@Override
		public Number get(VehicleTallyRec rec, UnitsUsed units) {
			return null;
		}

		@Override
		public Number get(VehicleRec rec, UnitsUsed units) {
			// A qc of 0 yields changeZeroForValue, for example 100; a qc of 57 yields 57.
			return rec.otherClassifications.qc == 0 ? parent.changeZeroForValue : rec.otherClassifications.qc;
		}

		@Override
		public double correctedValue(double value) {
			return value;
		}
	}

}
