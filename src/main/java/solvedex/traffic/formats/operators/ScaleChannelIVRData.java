/*
 * Multiplies the measured speed, axle spacings and length of vehicles on one channel by separate
 * factors. Callers set the scale on the speed, spacings and length fields before calling operate,
 * which passes every matching vehicle to all three scalers in turn. Each scaler returns at once
 * when its factor is 1.0.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;

public class ScaleChannelIVRData implements RawTrafficDataOperator {

	public static abstract class ScaleChannelIVRDataOp implements Consumer<VehicleRec> {
		/**
		 * Default factor 1.0 leaves the value untouched.
		 */
		public double scale=1.0;
	}
	public static class ScaleChannelIVRSpeed extends ScaleChannelIVRDataOp {
		@Override public void accept(VehicleRec veh) {
			if (scale==1.0) return;
			// A factor of 1.05 turns 100 km/h into 105 km/h.
			veh.speedKph*=scale;
		}
	}
	public static class ScaleChannelIVRSpacings extends ScaleChannelIVRDataOp {
		@Override public void accept(VehicleRec veh) {
			if (scale==1.0) return;
			// The wheelbase and each axle spacing share one factor, so their proportions are kept.
			veh.wheelbaseMeters*=scale;
			for (AxleRec axle : veh.axles)
				axle.aspaceMeters*=scale;
		}
	}
	public static class ScaleChannelIVRLength extends ScaleChannelIVRDataOp {
		@Override public void accept(VehicleRec veh) {
			if (scale==1.0) return;
			veh.lengthMeters*=scale;
		}
	}
	
	/**
	 * Only vehicles with this channel ID are scaled; others are skipped.
	 */
	public final int channelID;
	
	public ScaleChannelIVRData(int ch) {
		channelID=ch;
	}
	
	public final ScaleChannelIVRSpeed speed=new ScaleChannelIVRSpeed();
	public final ScaleChannelIVRSpacings spacings=new ScaleChannelIVRSpacings();
	public final ScaleChannelIVRLength length=new ScaleChannelIVRLength();
	
	@Override public void operate(RawTrafficData data) throws Exception {
		for (VehicleRec veh : data.observations()) {
			if (veh.channelID==channelID) {
				speed.accept(veh);
				spacings.accept(veh);
				length.accept(veh);
			}
		}
	}
}
