/*
 * Defines the built-in statistics, each computed from a NumericDataSeries' yValues, either over
 * all slots or over an interval range, always skipping empty slots. sum, count, average, min and
 * max loop over the values directly. fraction, pct, average24 and factor build on sum, average,
 * the report total from series.data, or NumericDataStatistic_SeriesFactor. getID returns the
 * constant's name, which is the key ComputedStats uses.
 */
package solvedex.formats.reports;

public enum NumericDataStatisticEnum
         implements NumericDataStatistics
{
    sum("Sum")
    {
        // The range is inclusive at both ends, as in every range overload here, and is not
        // bounds-checked. For example, with values null, 2, 5, null, 4, the range from 1 to 3 sums
        // to 7.
        public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts)
        {
            double result = 0;
            int countNumbers = 0;
            for (int xIntervalID = fromIntervalID; xIntervalID <= toIntervalID; xIntervalID++)
            {
                Number n = series.yValues[xIntervalID];
                if (n != null)
                {
                    countNumbers++;
                    result += n.doubleValue();
                }
            }
            // Null, not 0, when no slot in the range holds a value.
            return countNumbers > 0 ? result : null;
        }

        // Same rule as the range form, but over every slot of yValues.
        public Number getValue(NumericDataSeries series, ReportDisplayOptions opts)
        {
            double result = 0;
            int countNumbers = 0;
            for (Number n : series.yValues)
                if (n != null)
                {
                    result += n.doubleValue();
                    countNumbers++;
                }
            return countNumbers > 0 ? result : null;
        }
    },
    count("Count")
    {
      // Unlike the other statistics, count returns 0 rather than null when no slot holds a value.
      public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts)
        {
            int result = 0;
            for (int xIntervalID = fromIntervalID; xIntervalID <= toIntervalID; xIntervalID++)
            {
                Number n = series.yValues[xIntervalID];
                if (n != null)
                {
                    result++;
                }
            }
            return result;
        }

        public Number getValue(NumericDataSeries series, ReportDisplayOptions opts)
        {
            int result = 0;
            for (Number n : series.yValues)
                if (n != null)
                {
                    result++;
                }
            return result;
        }
    },
    average("Average")
    {
        public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts)
        {
            int count = 0;
            double sum = 0.0;
            for (int xIntervalID = fromIntervalID; xIntervalID <= toIntervalID; xIntervalID++)
            {
                Number n = series.yValues[xIntervalID];
                if (n != null)
                {
                    count++;
                    sum += n.doubleValue();
                }
            }
            // Divides by the number of non-empty slots, not by the range length: values 2 and 4
            // with one empty slot between give 3.
            return count > 0 ? sum / count : null;
        }

        public Number getValue(NumericDataSeries series, ReportDisplayOptions opts)
        {
            int count = 0;
            double sum = 0.0;
            for (Number n : series.yValues)
                if (n != null)
                {
                    count++;
                    sum += n.doubleValue();
                }
            return count > 0 ? sum / count : null;
        }
    },
    fraction("Fraction")
    {
        public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts)
        {
            // Divides the series sum by the report-wide total over the same range. A null total
            // gives null, while a series with no values gives 0.
            Number allTotal = series.data.getTotal(fromIntervalID, toIntervalID, opts);
            if (allTotal == null) return null;
            Number seriesTotal = sum.getValue(series, fromIntervalID, toIntervalID, opts);
            if (seriesTotal != null)
                return seriesTotal.doubleValue() / allTotal.doubleValue();
            else
                return 0;
        }

        public Number getValue(NumericDataSeries series, ReportDisplayOptions opts)
        {
            // Same as the range form, but using the report total over all intervals.
            Number allTotal = series.data.getTotal(opts);
            if (allTotal == null) return null;
            Number seriesTotal = sum.getValue(series, opts);
            if (seriesTotal != null)
                return seriesTotal.doubleValue() / allTotal.doubleValue();
            else return 0;
        }
    },
    average24("Average 24")
    {
        public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts)
        {
            // Scales the average by 24, so an average of 1.5 gives 36; null when the average is
            // null.
            Number _avg = average.getValue(series, fromIntervalID, toIntervalID, opts);
            if (_avg == null) return null;
            return _avg.doubleValue() * 24;
        }

        public Number getValue(NumericDataSeries series, ReportDisplayOptions opts)
        {
            Number _avg = average.getValue(series, opts);
            if (_avg == null) return null;
            return _avg.doubleValue() * 24;
        }
    },
    pct("Percent")
    {
        public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts)
        {
            // Fraction times 100, so 0.25 becomes 25; null passes through.
            Number result = fraction.getValue(series, fromIntervalID, toIntervalID, opts);
            return result != null ? (result.doubleValue() * 100) : null;
        }
        public Number getValue(NumericDataSeries series, ReportDisplayOptions opts)
        {
            Number result = fraction.getValue(series, opts);
            return result != null ? (result.doubleValue() * 100) : null;
        }
    },
    factor("Factor")
    {
        public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts)
        {
            // A fresh helper is built on each call; nothing is cached.
            NumericDataStatistic_SeriesFactor sf = new NumericDataStatistic_SeriesFactor(series);
            return sf.getSeriesValue(fromIntervalID, toIntervalID, opts);
        }
        public Number getValue(NumericDataSeries series, ReportDisplayOptions opts)
        {
            NumericDataStatistic_SeriesFactor sf = new NumericDataStatistic_SeriesFactor(series);
            return sf.getSeriesValue(opts);
        }
    },
    min("Min")
    {
        public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts)
        {
            // Double.MAX_VALUE is a sentinel meaning no value was seen; if it survives the loop,
            // the result is null.
            double result = Double.MAX_VALUE;
            for (int xIntervalID = fromIntervalID; xIntervalID <= toIntervalID; xIntervalID++)
            {
                Number n = series.yValues[xIntervalID];
                if (n != null && n.doubleValue() < result)
                {
                    result = n.doubleValue();
                }
            }
            return (result == Double.MAX_VALUE) ? null : result;
        }

        public Number getValue(NumericDataSeries series, ReportDisplayOptions opts)
        {
            double result = Double.MAX_VALUE;
            for (Number n : series.yValues)
                if (n != null && n.doubleValue() < result)
                {
                    result = n.doubleValue();
                }
            return (result == Double.MAX_VALUE) ? null : result;
        }
    },
    max("Max")
    {
        public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts)
        {
            // -Double.MAX_VALUE plays the same sentinel role for max.
            double result = -Double.MAX_VALUE;
            for (int xIntervalID = fromIntervalID; xIntervalID <= toIntervalID; xIntervalID++)
            {
                Number n = series.yValues[xIntervalID];
                if (n != null && n.doubleValue() > result)
                {
                    result = n.doubleValue();
                }
            }
            return (result == -Double.MAX_VALUE) ? null : result;
        }

        public Number getValue(NumericDataSeries series, ReportDisplayOptions opts)
        {
            double result = -Double.MAX_VALUE;
            for (Number n : series.yValues)
                if (n != null && n.doubleValue() > result)
                {
                    result = n.doubleValue();
                }
            return (result == -Double.MAX_VALUE) ? null : result;
        }
    };

    private final String label;

    private NumericDataStatisticEnum(String label)
    {
        this.label = label;
    }

    /**
     * The enum name, such as "average24", is the ID, while getLabel gives display text such as
     * "Average 24".
     */
    public String getID()
    {
        return name();
    }

    public String getLabel()
    {
        return label;
    }
}
