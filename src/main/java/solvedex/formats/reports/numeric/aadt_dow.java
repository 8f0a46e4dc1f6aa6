/*
 * Reports average daily traffic for each day of the week by reusing dow_aadt_month. Init and
 * create are passed to that delegate first. The daily averages are then read from a byhr_result
 * built from the same data, and each one is written as a single "motorized" series on a
 * day-of-week axis.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

//=================================================================================================
public class aadt_dow implements NumericReportFragment
{
	@Override
	public String getKey()
	{	
		return NumericReportHelper.getKey(this);
	}
	
	@Override
	public NumericDataStatistics[] getAvailableFieldStats() { return null; }

	@Override
	public NumericDataStatistics[] getAvailableSeriesStats() { return null; }

	@Override
	public FragmentComputationOptions createComputationOptions()
	{
		return new FragmentComputationOptions(getKey());
	}

	//=============================================================================================
	private final dow_aadt_month delegate = new dow_aadt_month();
	//---------------------------------------------------------------------------------------------
	public aadt_dow() { }
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions)
	{
		// Init succeeds exactly when the delegate's init does.
		return delegate.doInit(fileName, data, computationOptions);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
	{
		// The delegate's returned report is not used; the call only has to come before byhr_result
		// is built from the data.
		delegate.doCreate(fileName, data);
		
		dow_aadt_month.byhr_result r = new dow_aadt_month.byhr_result(data);

		AxisNumericData X = AxisFactory.createDOWAxis();

		// There is a single series at index 0, which the loop below fills.
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(),X, "motorized","Motorized");
		
		// Day index d is 0-based on the axis, while getADT takes 1-based days, so d+1 is passed.
		// A day of week with no hours gives null and is left unset.
		for(int d = 0; d < 7; d++) {
			Double adt = r.getADT(d+1);
			if (adt != null) result.setValue(0, d, adt);
		}
		
		return result;
	}
	//=============================================================================================
}
