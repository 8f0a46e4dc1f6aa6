/*
 * Statistics of one x interval taken across series. Most read each series from
 * opts.seriesFilter().getSeriesForComputation(data) at xIntervalID and skip null values. fraction,
 * average24 and pct build on sum, average and fraction, while factor and pct2 work from series 0.
 * sum, average, min and max return null when no series has a value, but count returns 0.
 */
package solvedex.formats.reports;

public enum XAxisDataStatisticEnum implements XAxisDataStatistics {

	sum ("Sum") {

		// Values 3, null and 5 give 8.0; all nulls give null, not 0.
		public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {
			double result = 0;
			int countNumbers = 0;

			for (NumericDataSeries s : opts.seriesFilter().getSeriesForComputation(data)) {
				Number n = s.getValue(xIntervalID);
				if (n != null) {
					result += n.doubleValue();
					countNumbers ++;
				}

			}
			return countNumbers > 0 ? result : null;
		}
	},
	count ("Count") {

		// Values 3, null and 5 give the Integer 2.
		public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {
			int result = 0;
			for (NumericDataSeries s : opts.seriesFilter().getSeriesForComputation(data)) {
				Number n = s.getValue(xIntervalID);
				if (n != null) {
					result ++;
				}
			}
			return result;
		}
	},
	average ("Average") {
		// Values 3, null and 5 give 4.0.
		public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {
			int count = 0;
			double sum = 0;
			for (NumericDataSeries s : opts.seriesFilter().getSeriesForComputation(data)) {
				Number n = s.getValue(xIntervalID);
				if (n != null) {
					count++;
					sum += n.doubleValue();
				}
			}
			return count > 0 ? (sum / count) : null;
		}
	},
		fraction ("Fraction") {
		public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {
			// A sum of 8 over a total of 40 gives 0.2. If the total exists but no series has a
			// value, the result is the Integer 0.
			Number allTotal = data.getTotal(opts);
			if (allTotal == null) {
				return null;
			}
			Number seriesTotal = sum.getValue(data, opts, xIntervalID);
			if (seriesTotal != null) {
				return (seriesTotal.doubleValue() / allTotal.doubleValue());
				
			}

			return 0;
		}
	},
	average24 ("Average 24") {
		
		
		public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {
			// An average of 4.0 gives 96.0.
			Number _avg = average.getValue(data, opts, xIntervalID);
			if (_avg == null) {
				return null;
			}
			return _avg.doubleValue() * 24;
		}
	},
	pct ("Percent") {
		public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {
			// 0.2 becomes 20.0, and a fraction of 0 becomes 0.0.
			Number result = fraction.getValue(data, opts, xIntervalID);
			return result != null ? Double.valueOf(result.doubleValue() * 100) : null;
		}
	},
	factor ("Factor") {
		public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {
			// Uses series 0 only, whatever the series filter selects.
			NumericDataStatistic_SeriesFactor sf = new NumericDataStatistic_SeriesFactor(data.getSeries(0));
			return sf.getXIntervalValue(opts, xIntervalID);
		}
	},
	min ("Min") {
		public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {
			// MAX_VALUE marks "no value yet": 3, null and 5 give 3.0, and no values give null.
			double result = Double.MAX_VALUE;
			for (NumericDataSeries s : opts.seriesFilter().getSeriesForComputation(data)) {
				Number n = s.getValue(xIntervalID);
				if (n != null) {
					if (n.doubleValue() < result) {
						result = n.doubleValue();
					}
				}

			}
			return (result != Double.MAX_VALUE) ? result : null;
		}
	},
	max ("Max") {
		public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {
			// -MAX_VALUE serves as the start, because Double.MIN_VALUE is the smallest positive
			// double, not the most negative.
			double result = - Double.MAX_VALUE;
			for (NumericDataSeries s : opts.seriesFilter().getSeriesForComputation(data)) {
				Number n = s.getValue(xIntervalID);
				if (n != null) {
					if (n.doubleValue() > result) {
						result = n.doubleValue();
					}
				}

			}
			return (result != - Double.MAX_VALUE) ? Double.valueOf(result) : null;
		}
	},
	pct2 ("Percent") {
		public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {
			// Returns the first non-null filtered value as a percentage of series 0's average: 5
			// against an average of 20 gives 25.0. All nulls give 0.
			Number allTotal = NumericDataStatisticEnum.average.getValue(data.getSeries(0), opts);
			NumericDataStatistic_SeriesFactor sf = new NumericDataStatistic_SeriesFactor(data.getSeries(0));
			sf.getSeriesValue(opts);
			for (NumericDataSeries s : opts.seriesFilter().getSeriesForComputation(data)) {
				Number n = s.getValue(xIntervalID);
				if (n != null) {
					return n.doubleValue() / allTotal.doubleValue() * 100d;
				}
			}
			return 0;
		}
	};

	private final String label;
	XAxisDataStatisticEnum(String label) {
		this.label = label;
	}

	/**
	 * The ID is the constant's name, e.g. "average24", while pct and pct2 share the label
	 * "Percent".
	 */
	public String getID() {
		return name();
	}

	public String getLabel() {
		return label;
	}
}
