package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.TallyDurationEnum;

/**
 * The order matters: values run from the widest period to the narrowest.
 */
public enum GCFCountsSelectedPeriod {
	annual {
		@Override
		public TallyDurationEnum getDefaultTD() {
			return TallyDurationEnum.year;
		}
	}, year {
		@Override
		public TallyDurationEnum getDefaultTD() {
			return TallyDurationEnum.month;
		}
	}, month {
		@Override
		public TallyDurationEnum getDefaultTD() {
			return TallyDurationEnum.hr;
		}
	}, day {
		@Override
		public TallyDurationEnum getDefaultTD() {
			return TallyDurationEnum.hr;
		}
	};

	/**
	 * Returns the default tally duration for the instance of
	 * {@link GCFCountsSelectedPeriod}.
	 * 
	 * @return the default tally duration for the instance of this class.
	 */
	public abstract TallyDurationEnum getDefaultTD();
}
