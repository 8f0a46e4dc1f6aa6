package solvedex.traffic.formats;

/**
 * The parts a tally line may hold, named by the header record that defines each (see
 * TallyPartOrderList). Within a part, values are separated by the FL field delimiter:
 * <ul>
 * <li>TF: one value per TF field, in TF order, in the FU units; an empty value leaves the field unset</li>
 * <li>TC: the count of each type class 0..TC maximum</li>
 * <li>TL: the count of each length class 0..TL maximum</li>
 * <li>TS: the count of each speed bin 0..TS.numberOfBins (the last bin is above the range)</li>
 * <li>TP: the count of each speed bin by length class, speed bin by speed bin</li>
 * <li>TQ: the count of each speed bin by type class, speed bin by speed bin</li>
 * </ul>
 */
public enum TallyPartOrderEnum implements TallyPartOrder {
	TF {
		@Override
		public void setTally(String part, RawTrafficDataHeader tfo, DecodingOptions opts, VehicleTallyRec rec) throws Exception {
			String[] values = values(part, tfo);
			// Strict only with options given and assertTFValues set; otherwise missing values
			// leave fields unset and extra values are ignored.
			boolean strict = opts != null && opts.assertTFValues;
			if (strict && values.length != tfo.T.TF.size()) {
				RawFmtUtils.throwException(this, "TF needs " + tfo.T.TF.size() + " values", part);
			}
			int i = 0;
			for (TallyCountField field : tfo.T.TF) {
				// Fewer values than fields leaves the remaining fields as they were.
				if (i >= values.length) break;
				String v = values[i++].trim();
				// An empty value skips the field and keeps its current value.
				if (v.isEmpty()) continue;
				// A value that is not a number throws NumberFormatException even when not strict.
				field.set(Double.parseDouble(v), tfo.F.FU, rec);
				// The value is stored before the bounds check.
				if (strict && !field.isWithinBounds(rec)) {
					RawFmtUtils.throwException(this, "TF value out of bounds for " + field.getId(), v);
				}
			}
		}

		@Override
		public void encode(VehicleTallyRec rec, RawTrafficDataHeader tfo, StringBuilder rawData) throws Exception {
			boolean first = true;
			for (TallyCountField field : tfo.T.TF) {
				// The delimiter goes between every pair of fields, so an unset field still holds
				// its position as an empty value.
				if (!first) rawData.append(tfo.F.FL.BODY_FIELD);
				first = false;
				String v = field.format(rec, tfo.F.FU);
				if (v != null) rawData.append(v);
			}
		}

		@Override
		public Number[] toArray(VehicleTallyRec rec, RawTrafficDataHeader tfr) throws Exception {
			// Holds null for an unset field.
			Number[] result = new Number[tfr.T.TF.size()];
			int i = 0;
			for (TallyCountField field : tfr.T.TF) result[i++] = field.get(rec, tfr.F.FU);
			return result;
		}
	},
	TC {
		@Override
		public void setTally(String part, RawTrafficDataHeader tfo, DecodingOptions opts, VehicleTallyRec rec) throws Exception {
			// Missing values stay 0 and extra values are ignored; TC keeps fractions, unlike the
			// int parts.
			double[] counts = new double[tfo.T.TC.getNumberOfBinsInRecord()];
			String[] values = checkedValues(part, tfo, counts.length, opts != null && opts.assertTCBins);
			for (int i = 0; i < values.length && i < counts.length; i++) counts[i] = parse(values[i]);
			rec.initCountsVehType(counts);
		}

		@Override
		public Number[] toArray(VehicleTallyRec rec, RawTrafficDataHeader tfr) {
			Number[] result = new Number[rec.countsVehType.length];
			for (int i = 0; i < result.length; i++) result[i] = RawFmtUtils.checkInt(rec.countsVehType.getDouble(i));
			return result;
		}
	},
	TL {
		@Override
		public void setTally(String part, RawTrafficDataHeader tfo, DecodingOptions opts, VehicleTallyRec rec) throws Exception {
			// Bins run 0..maximum, hence the + 1.
			rec.countsLength = parseInts(part, tfo, tfo.T.TL.getMaximumBin() + 1, opts != null && opts.assertTLBins);
		}

		@Override
		public Number[] toArray(VehicleTallyRec rec, RawTrafficDataHeader tfr) {
			return toNumbers(rec.countsLength);
		}
	},
	TS {
		@Override
		public void setTally(String part, RawTrafficDataHeader tfo, DecodingOptions opts, VehicleTallyRec rec) throws Exception {
			rec.countsSpeed = parseInts(part, tfo, tfo.T.TS.getMaximumBin() + 1, opts != null && opts.assertTSBins);
		}

		@Override
		public Number[] toArray(VehicleTallyRec rec, RawTrafficDataHeader tfr) {
			return toNumbers(rec.countsSpeed);
		}
	},
	TP {
		@Override
		public void setTally(String part, RawTrafficDataHeader tfo, DecodingOptions opts, VehicleTallyRec rec) throws Exception {
			// Strict when either the TS or the TL check is asked for; laid out TS bins by TL bins.
			rec.countsSpeedByLength = parse2D(part, tfo, tfo.T.TS.getMaximumBin() + 1, tfo.T.TL.getMaximumBin() + 1,
					opts != null && (opts.assertTSBins || opts.assertTLBins));
		}

		@Override
		public Number[] toArray(VehicleTallyRec rec, RawTrafficDataHeader tfr) {
			return toNumbers(rec.countsSpeedByLength);
		}
	},
	TQ {
		@Override
		public void setTally(String part, RawTrafficDataHeader tfo, DecodingOptions opts, VehicleTallyRec rec) throws Exception {
			// Laid out TS bins by TC bins; strict when either the TS or the TC check is asked for.
			rec.countsSpeedByVehType = parse2D(part, tfo, tfo.T.TS.getMaximumBin() + 1, tfo.T.TC.getNumberOfBinsInRecord(),
					opts != null && (opts.assertTSBins || opts.assertTCBins));
		}

		@Override
		public Number[] toArray(VehicleTallyRec rec, RawTrafficDataHeader tfr) {
			return toNumbers(rec.countsSpeedByVehType);
		}
	};

	@Override
	public String getID() { return name(); }

	/** the counts parts write toArray; whole numbers without decimals, others to 3 decimals */
	@Override
	public void encode(VehicleTallyRec rec, RawTrafficDataHeader tfo, StringBuilder rawData) throws Exception {
		Number[] values = toArray(rec, tfo);
		for (int i = 0; i < values.length; i++) {
			if (i > 0) rawData.append(tfo.F.FL.BODY_FIELD);
			// Double values go through df3; any other Number is appended as it is.
			if (values[i] instanceof Double) rawData.append(RawFmtUtils.df3.format(values[i].doubleValue()));
			else rawData.append(values[i]);
		}
	}

	/** the values of a part; an empty part has none */
	static String[] values(String part, RawTrafficDataHeader tfo) {
		// A null or blank part gives no values, so a strict check expecting more than zero fails.
		if (part == null || part.trim().isEmpty()) return new String[0];
		return RawFmtUtils.split(part, tfo.F.FL.BODY_FIELD);
	}

	/** the values of a part, which must number expected when strict */
	String[] checkedValues(String part, RawTrafficDataHeader tfo, int expected, boolean strict) {
		String[] values = values(part, tfo);
		if (strict && values.length != expected) {
			RawFmtUtils.throwException(this, name() + " needs " + expected + " values, found " + values.length, part);
		}
		return values;
	}

	/** an empty value counts 0 */
	static double parse(String value) {
		String v = value.trim();
		// A value that is not a number throws NumberFormatException.
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	int[] parseInts(String part, RawTrafficDataHeader tfo, int expected, boolean strict) {
		String[] values = checkedValues(part, tfo, expected, strict);
		int[] result = new int[expected];
		// Values are rounded to whole counts, e.g. "2.5" gives 3; missing ones stay 0.
		for (int i = 0; i < values.length && i < expected; i++) result[i] = (int) Math.round(parse(values[i]));
		return result;
	}

	TallyCounts2D parse2D(String part, RawTrafficDataHeader tfo, int speedBins, int otherBins, boolean strict) {
		String[] values = checkedValues(part, tfo, speedBins * otherBins, strict);
		TallyCounts2D result = new TallyCounts2D(speedBins, otherBins);
		for (int i = 0; i < values.length && i < speedBins * otherBins; i++) {
			// Row by speed bin, e.g. with 3 other bins value 7 goes to speed bin 2, other bin 1;
			// with 0 other bins the loop never runs.
			result.set(i / otherBins, i % otherBins, (int) Math.round(parse(values[i])));
		}
		return result;
	}

	static Number[] toNumbers(int[] counts) {
		// A null array, as for a part never read, writes no values.
		if (counts == null) return new Number[0];
		Number[] result = new Number[counts.length];
		for (int i = 0; i < counts.length; i++) result[i] = counts[i];
		return result;
	}

	static Number[] toNumbers(TallyCounts2D counts) {
		if (counts == null) return new Number[0];
		int n = counts.getNumberOfSpeedBins(), m = counts.getNumberOfOtherBins();
		Number[] result = new Number[n * m];
		for (int s = 0; s < n; s++) {
			// The same speed bin by speed bin layout parse2D reads, so written values read back
			// into the same cells.
			for (int o = 0; o < m; o++) result[s * m + o] = counts.get(s, o);
		}
		return result;
	}
}
