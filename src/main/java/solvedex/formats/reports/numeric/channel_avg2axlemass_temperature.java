/*
 * Reuses the steer-mass temperature report with the two-axle, short-wheelbase vehicle filter. It
 * reads from the calibration result the average gross weight per channel at each surface
 * temperature and at each air temperature, in degrees Celsius.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.operators.ComputeWIMCalibrationData;

public class channel_avg2axlemass_temperature extends channel_steermass_temperature {
  public channel_avg2axlemass_temperature()
  {
    super(new channel_avg2axlemass_date.AustroadsClass1(), false);
  }

  protected String getTitle()
  {
    return "Avg Gross Weight by Temperature";
  }

  protected Double getSurfaceValue(ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult calresult, int chID, int degreesCentigrade) 
  {
	  return calresult.getAverage2GrossWeightForSurfaceTemp(chID, degreesCentigrade);
  }

  protected Double getAirValue(ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult calresult, int chID, int degreesCentigrade)
  {
	  return calresult.getAverage2GrossWeightForAirTemp(chID, degreesCentigrade);
  }
}
