/*
 * Replaces a data set's contents with one synthetic day of hourly motorized tallies per channel.
 * The tallies follow a fixed 24-hour profile, scaled from the two peak-hour values and varied at
 * random.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

public class RandomTrafficGenerator implements RawTrafficDataOperator {

	/**
	 * Expected all-channel volume for each hour of the day, indexed 0 to 23.
	 */
	private final double[] hourVolumes = new double[24];
	private final Random random = new Random();
	
	public RandomTrafficGenerator(int peakHourMorningValue, int peakHourEveningValue) {
		// Hours 0 to 12 scale the morning peak and hours 13 to 23 the evening peak; hours 8 and 17
		// carry the full peak value.
		hourVolumes[0] = 0.1 * peakHourMorningValue; //midnight
		hourVolumes[1] = 0.1 * peakHourMorningValue; //1am
		
		hourVolumes[2] = 0.12 * peakHourMorningValue;
		hourVolumes[3] = 0.14 * peakHourMorningValue;
		hourVolumes[4] = 0.19 * peakHourMorningValue;
		hourVolumes[5] = 0.30 * peakHourMorningValue;
		
		hourVolumes[6] = 0.45 * peakHourMorningValue;
		hourVolumes[7] = 0.75 * peakHourMorningValue;
		hourVolumes[8] = 1.00 * peakHourMorningValue;
		hourVolumes[9] = 0.80 * peakHourMorningValue;
		
		hourVolumes[10] = 0.50 * peakHourMorningValue;
		hourVolumes[11] = 0.50 * peakHourMorningValue;
		hourVolumes[12] = 0.50 * peakHourMorningValue;
		hourVolumes[13] = 0.50 * peakHourEveningValue;
		
		hourVolumes[14] = 0.50 * peakHourEveningValue;
		hourVolumes[15] = 0.40 * peakHourEveningValue;
		hourVolumes[16] = 0.50 * peakHourEveningValue;
		hourVolumes[17] = 1.00 * peakHourEveningValue;
		
		hourVolumes[18] = 0.80 * peakHourEveningValue;
		hourVolumes[19] = 0.60 * peakHourEveningValue;
		hourVolumes[20] = 0.50 * peakHourEveningValue;
		hourVolumes[21] = 0.30 * peakHourEveningValue;
		
		hourVolumes[22] = 0.20 * peakHourEveningValue;
		hourVolumes[23] = 0.10 * peakHourEveningValue;
	}
	
	@Override
	public void operate(RawTrafficData data) throws Exception {
		
		// Rebuilds the day of the station start as hourly motorized tallies; existing tallies and
		// observations are dropped first.
		GregorianCalendar gc = RawFmtUtils.trimDay(data.header.S.SR.getStartTime());
		
		data.clearTallies();
		data.clearObservations();
		// The header is switched to hourly tallies with a motorized field to match the records
		// built below.
		data.header.T.TD = TallyDurationEnum.hr;
		data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		
		for (int i = 0; i < 24; i++) {
			
			for (ChannelData ch : data.header.getAllChannels()) {
				
				// One tally per channel per hour: the channels share the hour's volume, each
				// share varied at random by up to 10%.
				VehicleTallyRec tally = data.header.T.create(ch.getChannelID(), 0, gc.getTimeInMillis());
				// For example, a morning peak of 400 with 2 channels gives hour 8 a share of 200,
				// times a factor in [0.9, 1.1), so 180 to 220 after rounding.
				tally.trafficmonitoring.totalMotorized = Math.round(hourVolumes[i] / data.header.getNumberOfChannels() * (0.9 + 0.2 * random.nextDouble()));
				
				data.addTally(tally);
			}
			
			// The calendar starts at the day's trimmed start and advances one hour per pass, so
			// the 24 passes cover that day.
			gc.add(Calendar.HOUR_OF_DAY, 1);
		}
		
	}

}
