/*
 * Directional variant of the channel time report: useChannelsOrDirections returns false. After the
 * parent's checks pass, doInit also requires every to-direction in header S to be valid, as long
 * as options.verifyAllDirections is true, which is its default. hasValidToDirections is static so
 * that the hour-of-day report can reuse the same check.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

/**
 *
 * Base class for directional reports derived from channel data.
 */
public class dirto_motorized_time extends channel_motorized_time {
    public final dirto_motorized_time_Options options = new dirto_motorized_time_Options();
    
    @Override
    public boolean useChannelsOrDirections() {
        return false;
    }
    
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        if (!super.doInit(fileName, data, computationOptions)) {
            return false;
        }

        if (options.verifyAllDirections) {
            return hasValidToDirections(data);
        }
        
        return true;
    }
    
    protected static boolean hasValidToDirections(RawTrafficData data) {
        return data.header.S.getToDirections().allValid();
    }
     
    public static class dirto_motorized_time_Options extends NumericReportFragment_Options {
        /**
         * Both overrides below leave computation options untouched, so this flag can be changed
         * only on the options object itself.
         */
        public boolean verifyAllDirections = true;

        @Override
        protected void assignToComputationOptions(solvedex.formats.reports.FragmentComputationOptions result) {
            // do nothing
        }

        @Override
        protected void setFromComputationOptions(solvedex.formats.reports.FragmentComputationOptions computationOptions) {
            // do nothing
        }
        
    }
}
