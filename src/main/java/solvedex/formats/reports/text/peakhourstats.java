/*
 * Reports peak hour statistics for a count file, with one series per direction option of the peak
 * hour factor computation. doInit decides whether the report applies to the data. doCreate runs
 * the computation and, for each direction, writes one named cell for every peak time period
 * combined with every Stat value.
 */
package solvedex.formats.reports.text;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.TextReportData;
import solvedex.formats.reports.TextReportFragment;
import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.operators.ComputePeakHourFactor;

public class peakhourstats implements TextReportFragment {
	@Override
	public String getKey() {
		return "peakhourstats";
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName,
			RawTrafficData countdata,
			FragmentComputationOptions computationOptions) {
		ComputePeakHourFactor compute = new ComputePeakHourFactor();
		compute.field = TrafficMonitoringTallyFieldNamespace.motorized;
		// Tally data qualifies only when TF contains the motorized field and TD gives at least one
		// period per hour. Data with no tallies qualifies whenever it has observations. Here the
		// compute object only supplies the field name.
		if (countdata.numberOfTallies() > 0) {
			if (countdata.header.T.TF.contains(compute.field)
					&& countdata.header.T.TD.periodsPerHour() >= 1) {
				return true;
			}

		} else if (countdata.numberOfObservations() > 0) {
			return true;
		}

		return false;
	}

	@Override
	public TextReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData countdata) throws Exception {
		ComputePeakHourFactor compute = new ComputePeakHourFactor();
		compute.operate(countdata);
		// No computation result means no report, so callers get null rather than an empty table.
		if (compute.result == null)
			return null;

		// Both arrays are indexed by enum ordinal, so each direction's key and title sit at its
		// ordinal position.
		String[] seriesKeys = new String[ComputePeakHourFactor.DirOptions
				.values().length];
		String[] seriesTitles = new String[seriesKeys.length];
		for (ComputePeakHourFactor.DirOptions dir : ComputePeakHourFactor.DirOptions
				.values()) {
			seriesKeys[dir.ordinal()] = dir.name();
			seriesTitles[dir.ordinal()] = dir.getDescription();
		}

		TextReportData result = new TextReportData(getKey(),
				"Peak Hour Statistics", seriesKeys, seriesTitles);

		for (ComputePeakHourFactor.DirOptions series : ComputePeakHourFactor.DirOptions
				.values()) {
			ComputePeakHourFactor.DirPeakHourData phd = series
					.getDir(compute.result);

			for (PeakHourDayData.PeakTimePeriod time : PeakHourDayData.PeakTimePeriod
					.values()) {
				for (Stat stat : Stat.values()) {
					// The cell name is the period name, an underscore, then the stat name. The
					// count stat, for example, gives a name ending in "_count".
					String name = time.name() + "_" + stat.name();
					Object value = stat.getValue(time
							.getPeakHourData(phd.PEAK));
					result.putComputed(series.ordinal(), name, value, null);
				}
			}
		}

		return result;
	}

	/**
	 * Each constant extracts one value from a peak hour record. The constant's name becomes part
	 * of the cell key, so renaming a constant changes the report output.
	 */
	enum Stat {
		date {
			@Override
			public Object getValue(PeakHourDayData.PeakHourData data) {
				return RawFmtUtils.ISO8601_DATEONLY_format(data.getDay()
						.getTime());
			}
		},

		time {
			@Override
			public Object getValue(PeakHourDayData.PeakHourData data) {
				return RawFmtUtils.formatHHmm(data.hour, data.minute);
			}
		},

		count {
			@Override
			public Object getValue(PeakHourDayData.PeakHourData data) {
				// The cast truncates the value to an int, dropping any fraction.
				return (int) data.value;
			}
		},

		phf {
			@Override
			public Object getValue(PeakHourDayData.PeakHourData data) {
				return data.PHF;
			}
		};

		public abstract Object getValue(PeakHourDayData.PeakHourData data);

		public String getDescription() {
			return name();
		}
	}
}
