/*
 * Tabulates each recorded vehicle as one row of numbers, one series per vehicle field listed in
 * the header. doInit accepts data only when the header records vehicles; doCreate refills the
 * field list from that header on each call and fills the table row by row.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;

/**
 * Just general pvr - ie the Y axis is by vehicle
 */
public final class vv_pvr extends pvr {

    protected final PVRTableOptions options = new PVRTableOptions();

    @Override
    public PVRTableOptions getOptions() {
        return options;
    }

    // Check if data is good and determine how to generate this
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData countdata,
            FragmentComputationOptions computationOptions) {
        return countdata.header.VV.isRecording();
    }

    @Override
    public final NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData countdata) {

        // Fields are reset and refilled from this file's header on each call, so the series follow
        // this file's vehicle fields.
        options.resetFields(true);
        options.addFields(countdata.header.VV);

        NumericReportData result = options.createNumericReportData(getKey(), fileName.getStationID(),
                countdata.numberOfObservations());

        // X position of each vehicle in iteration order; it advances even when every field of that
        // vehicle fails.
        int vindex = 0;
        for (VehicleRec veh : countdata.observations()) {
            // iterate thru fields and populate ...
            for (int seriesID = 0; seriesID < options.fields.size(); seriesID++) {
                try {
                    String value = options.fields.get(seriesID).get(veh, options.units);
                    // Text that does not parse as a number throws, is caught below, and leaves
                    // that cell unset.
                    double valued = Double.parseDouble(value);
                    result.addValue(seriesID, vindex, valued);
                } catch (Exception e) {
                    // ignore
                }
            }
            vindex++;
        }

        result.setOrientation(true); 

        return result;
    }

}
