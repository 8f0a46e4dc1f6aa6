/*
 * Splits one monthly pedestrian CSV into one hourly tally series per station. The header row names
 * the stations from its third column on. Each data row gives a d/m/yyyy date, an hour, and one
 * count per station. After parsing, each series has a long run of zero counts removed by
 * fixZeroPeds.
 */
package solvedex.gcfuri.drivers.au.vic.melbourne;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class MonthlyCombinedCSV {
	public RawTrafficDataPlusFilename[] split(File csv) throws Exception {
		List<String> data = CopyUtils.loadStrings(csv);
		String[] header = RawFmtUtils.split(data.get(0), ',');
		// Two leading columns are date and hour, so a 16-column header gives 14 stations.
		RawTrafficDataPlusFilename[] result = new RawTrafficDataPlusFilename[header.length - 2];
		for (int i=0; i < result.length; i++) {
			result[i] = new RawTrafficDataPlusFilename();
			result[i].fileName.setStationID(header[i+2].toUpperCase());
			result[i].data.header.S.addChannel(1);
			result[i].data.header.S.SL.addStationLabel(StationLabelElementField.description, header[i+2]);
			result[i].data.header.T.TD = TallyDurationEnum.hr;
			result[i].data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.peds);
		}
		for (int row = 1; row < data.size(); row++) {
			String[] line = RawFmtUtils.split(data.get(row), ',');
			String[] dmy = RawFmtUtils.split(line[0], '/');
			//1/03/2021,1,7643,2234,-1,57,4730,23,210,10704,1,4,-1,-1,13,1

			int day = Integer.parseInt(dmy[0]);
			int hour = Integer.parseInt(line[1]);
			// Calendar months are 0-based, so the date's month field is reduced by one.
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(Integer.parseInt(dmy[2]), Integer.parseInt(dmy[1])-1, day, hour );
			for (int col = 2; col < header.length; col++) {
				VehicleTallyRec tly = result[col - 2].data.header.T.create(1, 0, gc.getTimeInMillis());
				try {
					int peds = Integer.parseInt(line[col]);
					// Negative cells such as -1 and unparseable or missing cells produce no tally,
					// which leaves a gap for that hour.
					if (peds > -1) {
						tly.trafficmonitoring.totalPedestrians = peds;
						result[col-2].data.addTally(tly);
					}
				} catch (Exception e) {
					//don't add
				}
			}
		}
		
		for (RawTrafficDataPlusFilename f : result) {
			fixZeroPeds(f.data, 3);
		}
		return result;
	}

	/**
	 * Removes only the first run of consecutive zero tallies longer than the limit, then returns,
	 * so any later run stays. With a limit of 3, a run of four zeros is removed and a run of three
	 * is kept. A run at the very end is checked after the loop.
	 */
	private void fixZeroPeds(RawTrafficData data, int maxContinuousHoursWithZero) {
		ArrayList<VehicleTallyRec> countZeros = new ArrayList<VehicleTallyRec>();
		for (VehicleTallyRec rec : data.tallies()) {
			if (rec.trafficmonitoring.totalPedestrians == 0) {
				countZeros.add(rec);
			} else {
				if (countZeros.size() > maxContinuousHoursWithZero) {
					data.removeTallies(countZeros);
					return;
				}
				countZeros.clear();
				
			}
		}
		if (countZeros.size() > maxContinuousHoursWithZero) {
			data.removeTallies(countZeros);
			return;
		}
	}
}
