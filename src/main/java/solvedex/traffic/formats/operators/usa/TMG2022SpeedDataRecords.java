/*
 * Speed records reuse the class data record layout, with speed-bin counts in place of
 * vehicle-class counts. newRow returns a SpeedFileRow, whose getCount and getNumBins read the
 * tally's speed bins and the header's bin count. printFileSpecific writes the first bin, the bin
 * count, a restriction code, the total and every bin count on one line.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.PrintWriter;

public class TMG2022SpeedDataRecords extends TMG2022ClassDataRecords {

	public TMG2022SpeedDataRecords(PrintWriter pw) {
		super(pw);
	}

	@Override
	protected TMG2022ClassDataRecords.ClassFileRow newRow(final RawTrafficDataHeader h, final int period) throws Exception {
		return new SpeedFileRow(h, period, this);
	}

	@Override
	protected void printFileSpecific(final VehicleTallyRec tally) {

		// The first bin step is converted from km/h to mph and truncated; for example, 16 kph /
		// 1.60934 = 9.94, which prints as 9.
		print((int)(data.header.T.TS.getFirstBinStepKph() / 1.60934));

		print(tally.countsSpeed.length);

		print(TMG2022CountRestrictionCodes.NONE.getCode());

		// The total motorized volume comes before the per-bin counts.
		print(tally.trafficmonitoring.totalMotorized);

		// Every bin from bin 0, as many as the count printed above.
		for (int idx = 0; idx < tally.countsSpeed.length; idx++) {
			print(tally.countsSpeed[idx]);
		}

		println();
	}


	private final static class SpeedFileRow extends ClassFileRow {
		
		
		private TMG2022ClassDataRecords rec;
		
		private final int definitionOfFirstSpeedBin;
		private final int numSpeedBins;

		
		public SpeedFileRow(final RawTrafficDataHeader header, final int interval, final TMG2022ClassDataRecords rec) throws Exception {
			super(header, interval, rec);
			this.rec = rec;
				
			// This uses the same km/h-to-mph truncation as printFileSpecific, computed once for
			// each row.
			definitionOfFirstSpeedBin = (int) (header.T.TS.getFirstBinStepKph() / 1.60934);
			numSpeedBins              = header.T.TS.numberOfBins;
		}

		/**
		 * Field order: increment code, first bin in mph, bin count, restriction code, total
		 * volume, then the bin volumes.
		 */
		@Override
		protected void print() {
			rec.print(increment.getCode());
			
			rec.print(definitionOfFirstSpeedBin);
			
			rec.print(numSpeedBins);
			
			rec.print(restrictions.getCode());
			
			rec.print(totalVolume);

			printVolumes(volumes);

			rec.println();
		}

		@Override
		protected int getCount(VehicleTallyRec tally, int classIndex) { return tally.countsSpeed[classIndex]; }
		@Override
		protected int getNumBins(final RawTrafficDataHeader h) { return h.T.TS.numberOfBins; }
		
	}
}
