/*
 * Walks the vehicle records and finds each vehicle's headway in milliseconds from the previous
 * vehicle on the same channel, along with the car/truck following pair. Vehicles are counted as
 * trucks through the truck classifier; without one, every vehicle is taken as a car. Per-channel
 * state lives in FollowingVehicleRecs, and onVehicle sees it after each update.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKTypeClass;

import java.util.HashMap;
import java.util.function.Consumer;

public class ComputeHeadway  implements RawTrafficDataOperator {

	//called after the headway of each vehicle is computed
	public Consumer<FollowingVehicleRecs> onVehicle;

	@Override
	public void operate( RawTrafficData data ) throws Exception {
		// Does nothing when vehicle records are not being recorded.
		if (!data.header.VV.isRecording()) {return;}

		SpecialClassificationCounter truckClassifier = null;
		try {
			truckClassifier = data.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.truck);
		} catch (Exception e) {
			//no trucks
		}

		HashMap<Integer,FollowingVehicleRecs> byChannel = new HashMap<>();
		for (ChannelData c : data.header.S.getAllChannels()) {
			FollowingVehicleRecs tv = new FollowingVehicleRecs(c.getChannelID());
			byChannel.put(tv.channelID, tv);
		}

		for (VehicleRec vr : data.observations()) {
			boolean isCar = true;
			if (truckClassifier != null) {
				isCar = !truckClassifier.isCounted(vr.getTCValue());
			}
			FollowingVehicleRecs fvr = byChannel.get(vr.channelID);

			//push the headway
			fvr.push(vr,isCar);

			// Called after push, so earlierRec is already the current vehicle and relationship
			// describes it following its predecessor.
			if (onVehicle != null) {onVehicle.accept(fvr);}
		}
	}

	public static enum CarTruckFollowingRelationship {
		CC,
		CT,
		TC,
		TT;

		//car, truck, following
		public static CarTruckFollowingRelationship get(boolean earlierIsCar, boolean currentIsCar)
		{
			if (currentIsCar) {
				return earlierIsCar ? CC : CT;
			} else {
				return earlierIsCar ? TC : TT;
			}
		}

		public String toString() {
			StringBuilder result = new StringBuilder();

			result.append(this.name().charAt(0) == 'C' ? "Car" : "Truck");
			result.append('-');
			result.append(this.name().charAt(1) == 'C' ? "Car" : "Truck");

			return result.toString();
		}
	}

	public static class FollowingVehicleRecs {
		private FollowingVehicleRecs(int channel) {
			channelID = channel;
			// A time-0 record that stands in before the first vehicle: the first vehicle gets no
			// computed headway and is paired against a car.
			earlierRec = VehicleRec.createNoTZ(channelID,0);
			earlierRecIsCar = true;
			relationship = CarTruckFollowingRelationship.CC;
		}
		public final int channelID;
		public VehicleRec earlierRec;
		private boolean earlierRecIsCar;
		public CarTruckFollowingRelationship relationship;

		private void push(VehicleRec next, boolean nextIsCar) {
			if (earlierRec.getTime() > 0) {
				next.headwayMSecs = next.getTime() - earlierRec.getTime();
			}
			// Clamps the negative value produced when a record is earlier than the one before it.
			if (next.headwayMSecs < 0) {next.headwayMSecs = 0;}

			relationship = CarTruckFollowingRelationship.get(earlierRecIsCar, nextIsCar);

			earlierRec = next;
			earlierRecIsCar = nextIsCar;
		}
	}
}
