/*
 * Reuses the axles_count_wbase histogram, but after the superclass constructor sets wheelbase, it
 * switches the measured distance to vehicle length with the same 300 by 100 binning.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.VehicleFieldsEnum;

public class axles_count_length extends axles_count_wbase
{
  public axles_count_length()
  {
    options.checkedDistanceValue = VehicleFieldsEnum.length;
    options.NUMBER_OF_BINS = 300;
    options.INTERVAL_WIDTH = 100;
  }
}
