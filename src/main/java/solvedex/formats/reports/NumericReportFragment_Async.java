/*
 * Base for fragments that deliver results through a receiver instead of doCreate, which always
 * throws UnsupportedOperationException. newReceiver returns whatever receiver the subclass builds
 * for a file and its options. doInit rejects null data and otherwise asks canWork, using only the
 * data header. Both the key and the computation options come from NumericReportHelper's key for
 * this instance.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.numeric.NumericReportHelper;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

public abstract class NumericReportFragment_Async implements NumericReportFragment {
	@Override
	public final String getKey() {
		return NumericReportHelper.getKey(this);
	}

	/**
	 * Offers no statistics unless a subclass overrides this.
	 */
	@Override
	public NumericDataStatistics[] getAvailableFieldStats() {
        return null;
	}
	@Override
	public NumericDataStatistics[] getAvailableSeriesStats() {
        return null;
	}

	public final NumericReportFragment_AsyncReceiver newReceiver(RawTrafficDataFilename fileName,FragmentComputationOptions opts) {
		return buildReceiver(fileName,opts);
	}

	@Override
	public final FragmentComputationOptions createComputationOptions() {
		return new FragmentComputationOptions(getKey());
	}


	@Override
	public final boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		if (data == null) return false;
		return canWork(fileName,data.header,computationOptions);
	}
	public abstract boolean canWork(RawTrafficDataFilename fileName, RawTrafficDataHeader header, FragmentComputationOptions computationOptions);

	
	@Override
	public final NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
	    throw new UnsupportedOperationException("doCreate");
	}

	protected abstract NumericReportFragment_AsyncReceiver buildReceiver(RawTrafficDataFilename fileName,FragmentComputationOptions opts);




}
