/*
 * Collects the vehicle observations whose chosen field lies between the given minimum and maximum,
 * as judged by the field's isValueBetween. Matches accumulate in result across calls, because
 * operate does not clear it.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.List;

public class ExtractObservation implements RawTrafficDataOperator
{
    private final VehicleFieldsEnum field;
    private final Number value_min;
    private final Number value_max;

    public ExtractObservation(VehicleFieldsEnum field, Number metric_min, Number metric_max)
    {
        this.field = field;
        this.value_min = metric_min;
        this.value_max = metric_max;
    }

    public final List<VehicleRec> result = new ArrayList<VehicleRec>();

    /**
     * Extract all vehicle records whose field value lies within the given range
     */
    @Override
    public void operate(RawTrafficData data) throws Exception
    {
        for (VehicleRec veh : data.observations())
            if (match(veh))
                result.add(veh);
    }

    public boolean match(VehicleRec obs) throws Exception
    {
        // Non-numeric fields never match. The bounds are compared as doubles, so a null bound
        // throws NullPointerException when the field is numeric.
        if (field.getFieldType().isNumeric())
            return field.isValueBetween(obs,value_min.doubleValue(),value_max.doubleValue());
        return false;
    }
}
