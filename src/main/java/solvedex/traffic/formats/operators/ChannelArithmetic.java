/*
 * Adds a new channel whose tally counts are the motorized counts of some channels minus those of
 * others, period by period. The constructor fixes the channel lists and rejects a new ID that is
 * also an input. operate then checks that the data holds only tallies, creates the channel, and
 * sums the signed counts of all tallies sharing a period start.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.HashMap;

public class ChannelArithmetic implements RawTrafficDataOperator {
	
	private final int createdChannelID;
	private final int[] _addChannels, _subtractChannels;
	
	/**
	 * Null lists become empty arrays, so getOperator can loop over them without checks.
	 */
	public ChannelArithmetic(int[] addChannels, int[] subtractChannels, int newChannelID) throws Exception {
		this.createdChannelID = newChannelID;
		if(addChannels!=null) this._addChannels = addChannels;
		else this._addChannels = new int[0];
		if(subtractChannels!=null) this._subtractChannels = subtractChannels;
		else this._subtractChannels = new int[0];
		
		for(int ch : _addChannels) {
			if(ch == createdChannelID) {
				RawFmtUtils.throwException(this, "The new channel is already part of an existing set", "addition");
			}
		}
		for(int ch : _subtractChannels) {
			if(ch == createdChannelID) {
				RawFmtUtils.throwException(this, "The new channel is already part of an existing set", "subtraction");
			}
		}
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		if(data.numberOfObservations() > 0) {
			RawFmtUtils.throwException(this, "File must not contain any individual observations", data.numberOfObservations());
		}
		int newChannelID = this.createdChannelID;
		// A negative ID makes operate pick one above the highest existing channel, so channels 1,
		// 2 and 5 give 6. A given ID must not exist yet.
		if(newChannelID > -1) {
			if(data.header.S.hasChannel(newChannelID)) {
				RawFmtUtils.throwException(this, "File already contains the channel ID", newChannelID);
			}
		} else newChannelID = data.header.S.getMinMaxChannelID()[1] + 1;
		
		data.header.S.addChannel(newChannelID);
		
		HashMap<Long,VehicleTallyRec> newChannelTallies = new HashMap<Long,VehicleTallyRec>();
		
		// Tallies sharing a period start across channels collect into one output tally, keyed by
		// that start.
		for(VehicleTallyRec newDataToInclude : data.tallies()) {
			VehicleTallyRec existingRec = newChannelTallies.get(newDataToInclude.getTimeActualStart());
			if(existingRec == null) {
				// The output tally is created before the operator is looked up. A period holding
				// only ignored channels therefore still gets a tally, with no count added.
				existingRec = data.header.T.create(newChannelID,  newDataToInclude.getHourlySubPeriod(),  newDataToInclude.getTime());
				newChannelTallies.put(existingRec.getTimeActualStart(), existingRec);
			}
			ChannelArithmeticOperator operator = getOperator(newDataToInclude.channelID);
			operator.operate(newDataToInclude, existingRec, data.header.F.FU);
		}
		
		// Tallies are added only after the loop, so the loop reads just the original tallies.
		// HashMap iteration leaves their insertion order unspecified.
		for(VehicleTallyRec vtr : newChannelTallies.values()) {
			data.addTally(vtr);
		}
	}
	
	private ChannelArithmeticOperator getOperator(int channelID) {
		for(int ch : _addChannels) { if(ch == channelID) return ChannelArithmeticOperator.add; }
		for(int ch : _subtractChannels) { if(ch == channelID) return ChannelArithmeticOperator.subtract; }
		return ChannelArithmeticOperator.ignore;
	}
	
	static enum ChannelArithmeticOperator {
		ignore {
			@Override
			public double getScalar() { return 0.0; }

			@Override
			public void operate(
					VehicleTallyRec newData, VehicleTallyRec result,
					UnitsUsed units) { }
		},
		add {
			@Override
			public double getScalar() { return 1.0;}
		},
		subtract {
			@Override
			public double getScalar() { return -1.0; } 
		};

		public abstract double getScalar();

		public void operate(VehicleTallyRec newData, VehicleTallyRec result, UnitsUsed units) throws Exception {
			Number value = TrafficMonitoringTallyFieldNamespace.motorized.get(newData, units);
			if(value != null) {
				// Example: add channel 1 with 120 and subtract channel 2 with 30 to get 90 in that
				// period. A tally lacking the motorized count contributes nothing.
				TrafficMonitoringTallyFieldNamespace.motorized.add(value.doubleValue()*getScalar(), result);
			}
		}
	}
	
}
