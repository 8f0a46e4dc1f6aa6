/*
 * Builds a day-of-week by vehicle-class count report, either from time-stamped tallies or from
 * individual vehicle records. Both paths set up one series per day, ordered by dayorder, and a
 * vehicle-class X axis built from the header's classification. Each record's Sunday-equals-1
 * weekday is then mapped to a series index through dayorder before its counts are added. Call
 * setDayOrderSundayAt before creating a report, because both creation paths and isSeriesIDAWeekday
 * read the same dayorder field.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WeekDayHelper;

/**
 * create a report with numeric data parsed from the numeric (count data) portion
 * of the FHWA tolerant time format.
 *
 */
public class dow_count_vclass extends channel_count_vclass {    
    /**
     * Puts Sunday last unless setDayOrderSundayAt(true) is called.
     */
    WeekDayHelper.DayOrderEnum dayorder = WeekDayHelper.DayOrderEnum.sunday_end;  
    
    /**
     * true puts Sunday first in the series order and false puts it last; it affects reports built
     * after the call.
     */
    public void setDayOrderSundayAt(boolean startorEnd) {
        dayorder = startorEnd ?
                WeekDayHelper.DayOrderEnum.sunday_start :
                WeekDayHelper.DayOrderEnum.sunday_end;
    }
    
    @Override
    public NumericReportData doCreateFromTallies(RawTrafficDataFilename fileName, RawTrafficData raw_tolerantData) throws Exception
    {
        NumericReportHelper.DOWSeries seriesData = new NumericReportHelper.DOWSeries(dayorder.getIDs());
        AxisNumericData XAxis = AxisFactory.createVClassAxis(raw_tolerantData.header.T.TC);      
        NumericReportData result = new NumericReportData(getKey(),fileName.getStationID(), XAxis, WKAxisFieldEnum.count,
                                    seriesData );
        for(VehicleTallyRec tally : raw_tolerantData.tallies())
        {
            int dowSunEq1 = RawFmtUtils.getDOW(tally.getTime());
            int seriesID = dayorder.getIndexFromDayID(dowSunEq1); //0-6
            // The upper bound is inclusive because getMaximumBin is a bin index: a maximum bin of
            // 13 gives 14 addValue calls for each tally.
            for (int vc = 0; vc <= raw_tolerantData.header.T.TC.getMaximumBin(); vc++)
                result.addValue(seriesID, vc, tally.countsVehType.getDouble(vc));
        }
        return result;
    }
    
    @Override
    public NumericReportData doCreateFromVehicles(RawTrafficDataFilename fileName, RawTrafficData raw_tolerantData) throws Exception
    {
        NumericReportHelper.DOWSeries seriesData = new NumericReportHelper.DOWSeries(dayorder.getIDs());
        AxisNumericData XAxis = AxisFactory.createVClassAxis(raw_tolerantData.header.T.TC);      
        NumericReportData result = new NumericReportData(getKey(),fileName.getStationID(), XAxis, WKAxisFieldEnum.count,
                                    seriesData );
        for(VehicleRec veh : raw_tolerantData.observations() )
        {
            int dowSunEq1 = RawFmtUtils.getDOW(veh.getTime());
            int seriesID = dayorder.getIndexFromDayID(dowSunEq1);
            try {
                // Each vehicle adds one count to the cell for its day and its class.
                result.addValue(seriesID,veh.getTCValue(),1.0);
            }
            catch(ArrayIndexOutOfBoundsException e) {
                // vehicles with a class outside the axis are skipped
                continue;
            }
        }
        return result;
    }
    
    /**
     * Answers using the current dayorder, so it matches a report's series only if the order has
     * not changed since that report was built.
     */
    public boolean isSeriesIDAWeekday(int seriesID) {
        return dayorder.isIndexWeekdayOrWeekend(seriesID);
    }
    
}
