/*
 * Counts trucks per tally, building on the motorized-vehicle fragment. doInit checks that the data
 * records classifications and valid directions, and it takes the truck classifier from the
 * classification scheme. When there are no tallies, or the duration is off, it rebuilds daily
 * tallies from per-vehicle records in place. getValue then uses the stored classifier on each
 * tally.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.traffic.formats.operators.RebuildDailyTalliesFromVehicles;

public class dirto_trucks_time extends dirto_motorized_time
    {
    /**
     * Set by doInit and read by getValue. It stays null until doInit gets this far.
     */
    private SpecialClassificationCounter truckClassifier; 

    @Override
    public WKAxisFieldEnum getYAxis() {
        return WKAxisFieldEnum.trucks;
    }

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) 
        {
        if (!data.header.T.TC.isRecording()) return false; 
        // Without a classification scheme ID there is no way to find a truck classifier.
        if (data.header.T.TC.WKID == null) return false;
        if (!hasValidToDirections(data)) return false; 
        truckClassifier = data.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.truck); 

        if (truckClassifier == null) return false; 

        // Daily tallies are rebuilt from individual vehicles only when tallies are absent or the
        // duration is off, and vehicle records exist. This changes the passed data object.
        if ((data.header.T.TD == TallyDurationEnum.off || data.numberOfTallies()==0) && data.header.VV.isRecording()) 
            {
            RebuildDailyTalliesFromVehicles op = new RebuildDailyTalliesFromVehicles();
            // A failed rebuild turns off this fragment; the exception is not passed on.
            try { op.operate(data); } catch (Exception ex) { return false; } 
            }
        // Succeeds only if tallies exist by now, whether they came from the input or from the
        // rebuild.
        return data.numberOfTallies()>0;
        }

    @Override
    protected Number getValue(VehicleTallyRec tally, RawTrafficDataHeader header) 
        { 
        // Gives 0 rather than failing when doInit never set a classifier.
        if (truckClassifier == null) return 0;
        Number result = truckClassifier.getCount(tally, header.F.FU);
        // When the classifier cannot count from the tally with the header's FU setting, it falls
        // back to counting from the tally's classification counts.
        if (result == null) result = truckClassifier.getCountFromTC(tally); 
        return result; 
        }
    }
