/*
 * Maps a tally duration and the 1-based interval within an hour to a time increment code. Each
 * constant also keeps the minute range it covers. compute throws for any duration it does not
 * handle.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.TallyDurationEnum;

public enum TMG2022TimeIncrementCodes {

	/**
	 * Hourly data uses an empty code that covers the whole hour.
	 */
	CODE_   ( ""   ,  0.0 , Length.HOUR )
	
	,CODE_1 ( "1"  ,  0.0 , Length.FIFTEENMINUTE)
	,CODE_2 ( "2"  , 15.0 , Length.FIFTEENMINUTE)
	,CODE_3 ( "3"  , 30.0 , Length.FIFTEENMINUTE)
	,CODE_4 ( "4"  , 45.0 , Length.FIFTEENMINUTE)
	
	,CODE_A ( "A"  ,  0.0 , Length.FIVEMINUTE)
	,CODE_B ( "B"  ,  5.0 , Length.FIVEMINUTE)
	,CODE_C ( "C"  , 10.0 , Length.FIVEMINUTE)
	,CODE_D ( "D"  , 15.0 , Length.FIVEMINUTE)
	,CODE_E ( "E"  , 20.0 , Length.FIVEMINUTE)
	,CODE_F ( "F"  , 25.0 , Length.FIVEMINUTE)
	,CODE_G ( "G"  , 30.0 , Length.FIVEMINUTE)
	,CODE_H ( "H"  , 35.0 , Length.FIVEMINUTE)
	,CODE_I ( "I"  , 40.0 , Length.FIVEMINUTE)
	,CODE_J ( "J"  , 45.0 , Length.FIVEMINUTE)
	,CODE_K ( "K"  , 50.0 , Length.FIVEMINUTE)
	,CODE_L ( "L"  , 55.0 , Length.FIVEMINUTE)
	;
	
	private final double[]  fromTo;
	private final String    code;
	
	TMG2022TimeIncrementCodes(final String code, final double from, final Length len) {
		this.code  = code;
		// The range end is from plus the length, and the 14.999 and 4.999 lengths stop short of
		// the next start. For example, CODE_2 covers 15.0 to 29.999, while CODE_3 begins at 30.0.
		this.fromTo = new double[]{from, from + len.getLength()};
	}
	
	public String getCode() { return code; }	
	
	private static enum Length {
		HOUR              ( 60   )
		,FIFTEENMINUTE    ( 14.999 )
		,FIVEMINUTE       ( 4.999  );
		
		private final double length;
		
		Length(double length) { this.length = length; }
		
		public final double getLength() { return length; }
	}

	/**
	 * Hourly tallies always get CODE_, whatever the interval. Fifteen-minute intervals 1 to 4 map
	 * to codes 1 to 4, and five-minute intervals 1 to 12 map to A to L.
	 */
	public static TMG2022TimeIncrementCodes compute(TallyDurationEnum TD, final int interval) throws Exception {
		switch (TD) {
		
		case hr:
			return TMG2022TimeIncrementCodes.CODE_;
			
		case m15:
			switch (interval) {
			
			case 1 : return TMG2022TimeIncrementCodes.CODE_1;
			case 2 : return TMG2022TimeIncrementCodes.CODE_2;
			case 3 : return TMG2022TimeIncrementCodes.CODE_3;
			case 4 : return TMG2022TimeIncrementCodes.CODE_4;
			}
			
		case m5:
			switch (interval) {
			
			case  1 : return TMG2022TimeIncrementCodes.CODE_A;
			case  2 : return TMG2022TimeIncrementCodes.CODE_B;
			case  3 : return TMG2022TimeIncrementCodes.CODE_C;
			case  4 : return TMG2022TimeIncrementCodes.CODE_D;
			case  5 : return TMG2022TimeIncrementCodes.CODE_E;	
			case  6 : return TMG2022TimeIncrementCodes.CODE_F;
			case  7 : return TMG2022TimeIncrementCodes.CODE_G;
			case  8 : return TMG2022TimeIncrementCodes.CODE_H;
			case  9 : return TMG2022TimeIncrementCodes.CODE_I;
			case 10 : return TMG2022TimeIncrementCodes.CODE_J;
			case 11 : return TMG2022TimeIncrementCodes.CODE_K;
			case 12 : return TMG2022TimeIncrementCodes.CODE_L;
			}
			break;

		default:
			break;
		}
		
		// This is reached for any other duration, or for a five-minute interval outside 1 to 12.
		// The message reports the duration's minutes.
		throw new Exception("TMG Volume format does not support data in " + TD.minutes + " minute intervals.");
	}
		
}
