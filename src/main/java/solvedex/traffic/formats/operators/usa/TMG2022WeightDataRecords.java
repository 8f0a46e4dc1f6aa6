/*
 * Writes one weight record line for each observed vehicle. The line holds station, direction,
 * lane, date, class value, an empty field, gross weight in pounds and the axle count, then
 * alternating axle weights and spacings. load only keeps the data for print to walk.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.io.PrintWriter;

public class TMG2022WeightDataRecords extends TMG2022DataRecord {

	public TMG2022WeightDataRecords(PrintWriter pw) {
		super(pw);
	}
	
	private RawTrafficData data;
	@Override
	protected void load(RawTrafficData data) throws Exception {
		this.data = data;
	}
	@Override
	protected void print(final char type, final TMG2022MotorizedTrafficExport.TMASExportOptions options) {
		
		// load must run first, since data is set only there.
		for (VehicleRec v : data.observations()) {
			
			print(type);
			
			print(options.stateCode);
			
			print(options.stationID);

			ChannelData cd = data.header.getChannel(v.channelID);
			
			print(cd.to1.getDir().getCode());
			
			print(cd.to1.lane.getCode());
			
			print(RawFmtUtils.getYear(v.getTime()));
			
			print(RawFmtUtils.getMonth(v.getTime())+1);
			
			// day of month
			print(RawFmtUtils.getDOM(v.getTime()));

			print(v.getTCValue());
			
			print("");
			
			// weight
			print(Math.round(v.massKg * 2.20462));
			
			print(v.naxles());
			
			// A vehicle with no axles writes no axle fields after the count.
			if (v.naxles() > 0) {
				// weight of each axle followed by spacing to the next one
				for (int idx = 0; idx < v.naxles()-1; idx++) {
					print(Math.round( ( v.axles.get(idx).amassKg ) * 2.20462 ) );
					
			        // The spacing is taken from the next axle and written in tenths of a foot; for
			        // example, 1.5 m / 0.3048 = 4.921 ft, which prints as 49.
			        print(Math.round(  ( v.axles.get(idx+1).aspaceMeters/0.3048 )*10 ) );
				}

				// last
				print(Math.round( ( v.axles.get(v.naxles()-1).amassKg ) * 2.20462 ) );
			}
			println();
		}
	}
}
