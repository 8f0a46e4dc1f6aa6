/*
 * Turns a report's values into a histogram. It finds the minimum and maximum over every series and
 * x interval and splits that span into the requested number of equal-width intervals. It then
 * counts, for each series, how many values fall in each interval.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.XAxisData;
import solvedex.formats.reports.algorithms.MinMaxDouble;

import java.util.function.UnaryOperator;

public class TransformToFrequencyDomain implements UnaryOperator<NumericReportData>
{
	final int points;

	private final String key;
	private final String stationID;
	
	public TransformToFrequencyDomain(final String k, final String sid, final int pts) 
	{
		this.key = k;
		this.stationID = sid;
		this.points = pts;
	}
	
	@Override
	public NumericReportData apply(NumericReportData nrd)
	{
		MinMaxDouble domain = getDomain(nrd);
		
		double intervalWidth = domain.getSpread()/points;
		
		// One extra interval is added so the maximum, at min plus points times width, has a
		// bucket. With min 0, max 100 and 10 points, the width is 10 and there are 11 intervals
		// starting at 0.
		XAxisData resultXAxis = new AxisNumericData(nrd.Y.getTitle(), domain.min, points+1, intervalWidth, DimensionScale.Ratio);
		
		NumericReportData result = new NumericReportData(key, stationID, resultXAxis, DimensionScale.Ratio, nrd.getSeriesIDs(), nrd.getSeriesTitles());
		
    	for(int seriesID = 0; seriesID < nrd.numberOfSeries(); seriesID++)
    	{
    		for(int x = 0; x < nrd.X.numberOfIntervals(); x++)
    		{
    			Number value = nrd.getValue(seriesID, x);
    			
    			if (value != null)
    			{
    				AxisInterval interval = resultXAxis.getAtValue(value);
    				
    				// Values that map to no interval are skipped rather than counted.
    				if (interval != null)
    					result.incValue(seriesID, interval.intervalID);
    			}
    		}
    	}

		return result;
	}
	
	private MinMaxDouble getDomain(NumericReportData nrd)
	{
		// The range starts inverted, so the first value sets both the minimum and the maximum.
		MinMaxDouble result = new MinMaxDouble(Double.MAX_VALUE, -Double.MAX_VALUE);
		
    	for(int seriesID = 0; seriesID < nrd.numberOfSeries(); seriesID++)
    	for(int xIntervalID = 0; xIntervalID < nrd.X.numberOfIntervals(); xIntervalID++)
    	{
    		Number value = nrd.getValue(seriesID, xIntervalID);
    		
    		if (value != null)
    			result.expand(value.doubleValue());
    	}
		
		return result;
	}
}
