/*
 * Gives every vehicle observation a TC value of 1 under the volume classification on header.T, but
 * only when the data has no tallies and header.T.TC reports recording.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

public class ConvertToVolumeOnly implements RawTrafficDataOperator
{
    @Override
    public void operate(RawTrafficData data) throws Exception
    {
        if (data.numberOfTallies() > 0)
            return;
        if (!data.header.T.TC.isRecording())
            return;
        WKClassificationSystemName._volume.set(data.header.T);
        for(VehicleRec v : data.observations())
        {
            // Each observation is set to a TC value of 1.
            v.setTCValue(1);
        }
    }
}
