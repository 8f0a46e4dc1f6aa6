/*
 * Behaves like channel_count_length but switches options.checkedDistanceValue to the wheelbase
 * field.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.VehicleFieldsEnum;

public class channel_count_wbase extends channel_count_length {
    public channel_count_wbase() {
        options.checkedDistanceValue = VehicleFieldsEnum.wbase;
    }
}
