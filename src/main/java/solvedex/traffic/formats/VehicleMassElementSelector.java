/*
 * Chooses which mass of a vehicle to report, in kilograms. grossmass reads the vehicle's mass
 * field directly. Each other constant sums one axle mass field over all of the vehicle's axles
 * through getFromAxles.
 */
package solvedex.traffic.formats;

/*
 * Describes how a mass is computed from multiple axles
 */
public enum VehicleMassElementSelector
{
    grossmass {
        @Override
        public double getMassKg(VehicleRec target)
        {
            return VehicleFieldsEnum.mass.getNumber(target).doubleValue();
        }
    },
    
    amass_1 {
        @Override
        public double getMassKg(VehicleRec target)
        {
            return getFromAxles(target, AxleFieldsEnum.amass_1);
         }
    },
    
    amass_2 {
        @Override
        public double getMassKg(VehicleRec target)
        {
           return getFromAxles(target, AxleFieldsEnum.amass_2);
        }
    },
    
    amass_1l {
        @Override
        public double getMassKg(VehicleRec target)
        {
            return getFromAxles(target, AxleFieldsEnum.amass_1l);
        }
    },
    
    amass_1r {
        @Override
        public double getMassKg(VehicleRec target)
        {
            return getFromAxles(target, AxleFieldsEnum.amass_1r);
        }
    },
    
    amass_2l {
        @Override
        public double getMassKg(VehicleRec target)
        {
            return getFromAxles(target, AxleFieldsEnum.amass_2l);
        }
    },
    
    amass_2r {
        @Override
        public double getMassKg(VehicleRec target)
        {
            return getFromAxles(target, AxleFieldsEnum.amass_2r);
        }
    };
    
    /**
     * Each constant supplies its own rule for getting the mass from the record.
     */
    public abstract double getMassKg(VehicleRec target);
    
    /**
     * Adds the metric value of the field for every axle and skips axles where it is null. For
     * example, axles reading 3000, null and 4500 give 7500. A vehicle with no axles gives 0.
     */
    protected double getFromAxles(VehicleRec target, AxleFieldsEnum field)
    {
        double result = 0;
        for (AxleRec a : target.axles)
        {
            Number n = field.getMetricValue(a);
            if (n != null)
                result += n.doubleValue();
        }
        return result;
    }
    
}
