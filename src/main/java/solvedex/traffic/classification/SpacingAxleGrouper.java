/*
 * Splits a vehicle's axles into groups wherever the spacing stored on an axle exceeds a
 * group-length threshold, then labels each group by its position and axle count. accept rebuilds
 * the vehicle's group list from scratch on every call and calls setGroupTypes once per group, in
 * order, with a running group ID. The thresholds come from a VehicleSeparationDistances; the
 * nested simple version supplies fixed values.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.function.Consumer;

public class SpacingAxleGrouper implements Consumer<VehicleRec> {

    /**
     * Returns one fixed group length for every axle position, so the four-argument getGroupLength
     * ignores its arguments. carCommon is stored and returned but nothing in this class reads it.
     */
    static public class VehicleSeparationDistances_Simple implements VehicleSeparationDistances {
        public final double maxGrpSpacing;
        
        private final double carMax;
        private final double carCommon;

        public  VehicleSeparationDistances_Simple(double maxSpG, double carMaxSp, double carCommonSp) {
            maxGrpSpacing = maxSpG;
            carMax = carMaxSp;
            carCommon = carCommonSp;
        }

        @Override
        public double getCarMaxWheelbaseM() { return carMax; }

        @Override
        public double getCarCommonWheelbaseM() { return carCommon; }

        @Override
        public double getGroupLength(int axleID, double axleSpacingM, int groupID, int totalAxles) {
            return this.getGroupLength();
        }

        @Override
        public double getGroupLength() {
            return maxGrpSpacing;
        }
                
    }
    
    /**
     * Supplies the split threshold used in accept and the car wheelbase limit used in
     * setGroupTypes.
     */
    public final VehicleSeparationDistances maxSpacing;

    public SpacingAxleGrouper(VehicleSeparationDistances maxSp) {
        maxSpacing = maxSp;
    }

    public SpacingAxleGrouper(double maxSp, double carMaxM, double  carCommonM) {
        this( new VehicleSeparationDistances_Simple(maxSp, carMaxM, carCommonM) );
    }    
    
    @Override
    public void accept(VehicleRec aVehicle) {
        // Reusing or creating the list means groups from an earlier call on the same record never
        // pile up.
        if (aVehicle.axleGroups != null) {
            aVehicle.axleGroups.clear();
        } else {
            aVehicle.axleGroups = new ArrayList<>();
        }

        if (aVehicle.naxles() == 0) {
            return;
        }

        int naxles = aVehicle.axles.size();

        // A one-axle vehicle with no axle records gets a blank AxleRec, so group 0..0 has an axle
        // to refer to. Its type stays UNKNOWN because there is no spacing to judge by.
        if (aVehicle.naxles() == 1) {
            if (naxles == 0) {
                aVehicle.axles.add(new AxleRec());
            }
            AxleGroupRec agr = aVehicle.addGroup(0, 0);
            agr.setAxleGroupType(AxleGroupRec.AGRecType.UNKNOWN);
            return;
        }

        int GroupId = 0;
        int vFirstUngroupedAxle = 0;
        // Starts at index 1 because the spacing on axle i is the gap that may close the group
        // before it. With a 2.0 m limit and spacings 1.3, 5.0, 1.2, 1.3 on axles 1 to 4, only axle
        // 2 splits, giving group 0 = axles 0-1 and group 1 = axles 2-4.
        for (int axleIndex = 1; axleIndex < naxles; axleIndex++) {
            double spacingM = aVehicle.axles.get(axleIndex).aspaceMeters;
            if (spacingM > maxSpacing.getGroupLength(axleIndex,spacingM,GroupId,naxles)) {
                AxleGroupRec agr = aVehicle.addGroup(vFirstUngroupedAxle, axleIndex - 1);
                vFirstUngroupedAxle = axleIndex;
                setGroupTypes(aVehicle, agr, GroupId);
                GroupId++;
            }
        }

        // The trailing run is never closed inside the loop, so it is added here. With no splits,
        // this one group spans every axle.
        AxleGroupRec agr = aVehicle.addGroup(vFirstUngroupedAxle, naxles - 1);
        setGroupTypes(aVehicle, agr, GroupId);
    }

    /**
     * Group 0 is treated as steering. A later single-axle group becomes SINGLE_NONSTEER only when
     * it is the second group of a two-axle vehicle whose spacing fits a car wheelbase. For
     * example, a 2.6 m spacing with a 3.2 m car limit gives SINGLE_NONSTEER, while 4.5 m gives
     * SINGLE_DUAL. Groups of five or more axles get no type here.
     */
    public void setGroupTypes(VehicleRec veh, AxleGroupRec aGroup, int GroupId) {
        if (GroupId == 0) {// first group
            if (aGroup.naxles() == 1) {
                aGroup.setAxleGroupType(AxleGroupRec.AGRecType.SINGLE_STEER);
            } else {
                aGroup.setAxleGroupType(AxleGroupRec.AGRecType.TANDEM_SINGLE_STEER);
            }
        } else {
            switch (aGroup.naxles()) {
                case 1:
                    if (GroupId == 1 && veh.naxles() == 2
                            && veh.axles.get(1).aspaceMeters <= maxSpacing.getCarMaxWheelbaseM()) {
                        aGroup.setAxleGroupType(AxleGroupRec.AGRecType.SINGLE_NONSTEER);
                    } else {
                        aGroup.setAxleGroupType(AxleGroupRec.AGRecType.SINGLE_DUAL);
                    }
                    break;
                case 2:
                    aGroup.setAxleGroupType(AxleGroupRec.AGRecType.TANDEM_DUAL);
                    break;
                case 3:
                    aGroup.setAxleGroupType(AxleGroupRec.AGRecType.TRI_DUAL);
                    break;
                case 4:
                    aGroup.setAxleGroupType(AxleGroupRec.AGRecType.QUAD_DUAL);
                    break;
            }
        }
    }

}
