/*
 * Maps one named column of a vehicle record to a field of a VehicleRec. Each constant handles one
 * column name, and the constants that overrides nothing leave the record unchanged. Each
 * conversion acts only when the column's unit is the one it expects.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleRec;

/**
 * The constants' names must match the column keys exactly, because ResponseHeader looks them up
 * with valueOf. The one exception is the key "class", which ResponseHeader maps to vclass.
 */
public enum AtlystVehicleRecField {
    timestamp {
        public void set(Object value, String fmt, VehicleRec target, RawTrafficDataHeader stationInfo) throws Exception {
        }
    },
    localtime {
        public void set(Object value, String fmt, VehicleRec target, RawTrafficDataHeader stationInfo) throws Exception {
        }
    },
    heading {
        public void set(Object value, String fmt, VehicleRec target, RawTrafficDataHeader stationInfo) throws Exception {
        }
    },
    velocity {
        public void set(Object value, String fmt, VehicleRec target, RawTrafficDataHeader stationInfo) throws Exception {
            // Only m/s is converted, to km/h: 10 m/s gives 36.0. Any other unit leaves speedKph
            // unset. A null unit throws NullPointerException.
            if (fmt.equals("m/s") == true) {
                target.speedKph = Double.parseDouble(value.toString()) * 3.6d;
            }
        }
    },
    length {
        public void set(Object value, String fmt, VehicleRec target, RawTrafficDataHeader stationInfo) throws Exception {
            // The length value is stored as the wheelbase only when its unit is "m". Other units
            // are ignored.
            if (fmt.equals("m") == true) {
                target.wheelbaseMeters = Double.parseDouble(value.toString());
            }
        }
    },
    headway {
        public void set(Object value, String fmt, VehicleRec target, RawTrafficDataHeader stationInfo) throws Exception {
        }
    },
    vclass {
        // A linear search returns the index of the first label equal to value. Labels that appear
        // twice resolve to the earlier index. An unknown class returns 0, so it cannot be told
        // apart from the label at index 0.
        int getID(String value, String[] stationInfo) {
            for (int i = 0; i < stationInfo.length; i++) {
                if (value.equals(stationInfo[i])) {
                    return i;
                }
            }
            return 0;
        }

        public void set(Object value, String fmt, VehicleRec target, RawTrafficDataHeader stationInfo) throws Exception {
            // The value is trimmed before matching against the station's TC labels. The unit
            // argument is not used here.
            int vclassID = getID(value.toString().trim(), stationInfo.S.SL.getStationLabelFields(StationLabelElementField.TC));
            target.setTCValue(vclassID);
        }
    },
    lane_index {
        public void set(Object value, String fmt, VehicleRec target, RawTrafficDataHeader stationInfo) throws Exception {
        }
    };

    /**
     * This is the default for constants without an override. Their column is skipped here, though
     * Response still reads time, heading and lane from it.
     */
    public void set(Object value, String fmt, VehicleRec target, RawTrafficDataHeader stationInfo) throws Exception {
    }
}
