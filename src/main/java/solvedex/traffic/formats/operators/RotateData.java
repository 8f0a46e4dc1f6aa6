/*
 * Turns the approach and departure directions of every channel by a number of 45-degree steps and
 * records the change in the header. Each of the four direction ends is rotated on its own; a null
 * rotated direction leaves that end as it was. The rotation is logged once, with the current time,
 * the options' user ID and the angle in degrees.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;

public class RotateData implements RawTrafficDataOperator {

	public class RotateDataOptions extends RawTrafficDataOperatorOptions {
		/**
		 * Count of 45-degree steps; 2 is logged as 90 degrees.
		 */
		public int numberOf45Degrees;
		/**
		 * Written into the change log; it stays null unless set before operate.
		 */
		public String userID;
	}

	public final RotateDataOptions options=new RotateDataOptions();

	public RotateData(int numberOf45Degrees) {
		options.numberOf45Degrees=numberOf45Degrees;
	}

	@Override public void operate(RawTrafficData data) throws Exception {
		for (ChannelData ch : data.header.S.getAllChannels()) {
			ChannelDirEnum newFromDir=ch.from.getDir().getRotatedDir(options.numberOf45Degrees);
			if (newFromDir!=null) ch.from.setDir(newFromDir);
			ChannelDirEnum newToDir=ch.to1.getDir().getRotatedDir(options.numberOf45Degrees);
			if (newToDir!=null) ch.to1.setDir(newToDir);
			ChannelDirEnum newTo2Dir=ch.to2.getDir().getRotatedDir(options.numberOf45Degrees);
			if (newTo2Dir!=null) ch.to2.setDir(newTo2Dir);
			ChannelDirEnum newTo3Dir=ch.to3.getDir().getRotatedDir(options.numberOf45Degrees);
			if (newTo3Dir!=null) ch.to3.setDir(newTo3Dir);
		}
		// Logged even when no direction actually changed, with the angle as a plain integer
		// string.
		data.header.F.FX.addChange(System.currentTimeMillis(),
				"rotatechannels",options.userID,
				Integer.toString(options.numberOf45Degrees*45));
	}

}
