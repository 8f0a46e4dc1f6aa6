package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.GregorianCalendar;
import java.util.Map;

public class GCFCountsSelectedPeriodUri extends GCFCountsBaseUri {
	/**
	 * Creates the named URI for *.gcf files that span the specified period.
	 * 
	 * @param ot the object type (Segment, Station, etc.)
	 * @param period the selection period
	 * @param fN the Raw file name
	 * @return the URI for the period.
	 */
	public static GCFCountsSelectedPeriodUri fromFilename(GeoType ot, GCFCountsSelectedPeriod period, RawTrafficDataFilename fN) {
		// An annual period sets no date, which leaves the URI at all years.
		final GCFCountsSelectedPeriodUri result = new GCFCountsSelectedPeriodUri(ot, fN.getStationID());
		switch(period) {
		case year: result.setYear(fN.startDateTime[0]); break;
		case month: result.setMonth(fN.startDateTime[0], fN.startDateTime[1]); break;
		case day: result.setDay(fN.startDateTime[0], fN.startDateTime[1], fN.startDateTime[2]); break; 
		default:
			// Do nothing.
		}
		return result;
	}
	
	public GCFCountsSelectedPeriodUri(GeoType ot, String object_id) {
		super(ot, object_id);
	}
	
	@Override
	public final boolean getReturnsFilename() {
		return true;
	}
	
	/**
	 * The tally period for data to be returned.
	 */
	public TallyDurationEnum responseTD;
	
 	@Override
 	public TallyDurationEnum getTD() {
 		// With no explicit TD, the default follows from how many date parts are set; for example a
 		// set month gives hr.
 		return responseTD != null ? responseTD : getTimePeriod().getDefaultTD();
 	}

	@Override
	public void setTD(TallyDurationEnum value) {
		responseTD = value;
	}

	/**
     * Returns the URI path.
     * @return the URI path.
     */
	@Override
    public String toURIPathString() {
		final StringBuilder result = new StringBuilder();
		result.append(getObjectName()).append('/').append(object_id_upper);
		// A zero year ends the path at the object id, even if a month or day is set.
		if (getYear() == 0) {
			return result.toString();
		}
		// Stops at the first zero part, so year 2020 with month 0 and day 5 gives ".../2020".
		for (int i = 0; i < y_m_d.length && y_m_d[i] > 0; i++) {
			result.append('/').append(y_m_d[i]);
		}
		return result.toString();
	}

	/**
     * Returns the parameters string for the URI.
     * @return the parameters string.
     */
	@Override
	public String getParams() {
		final UriParamStringBuilder params = newUriParamStringBuilder();
		if (responseObservations != ResponseObservationsEnum.none) {
			params.push(GCFUriParams.uri_response_vv, responseObservations.toString());
		}
		
		if(responseTD != null) {
			params.push(GCFUriParams.uri_response_td, this.responseTD.name());
		}
		
		if (getDuration() > 1) {
			params.push(GCFUriParams.uri_response_duration, getDuration());
		}
		
		if(hasChannelAggregation()) {
			params.push(GCFUriParams.uri_response_ca, getChannelAggregation().name());
		}
		
		if (params.length() > 0) {
			return params.toString();
		}
		return super.getParams();
	}
	
	public long getParamsHashCode() {
		return ParamsHash.getValue(this);
	}
	
	public static class ParamsHash {
		/**
		 * Weighted sum of the parameters: duration 3, TD ordinal 2, aggregation ordinal 0 and
		 * observations give 300+20+2+1=323. Different settings can give the same value.
		 */
		public static long getValue(GCFCountsSelectedPeriodUri uri) {
			long result = 0;
			if (uri.getDuration() > 1) {
				result += uri.getDuration()*100;
			}
			if(uri.responseTD != null) {
				result += uri.responseTD.ordinal()*10;
			}
			if(uri.hasChannelAggregation()) {
				result += ((uri.getChannelAggregation().ordinal()) + 1)*2;
			}
			if (uri.responseObservations != ResponseObservationsEnum.none) {
				result += 1;
			}
			return result;
		}
	}
	
	@Override
	protected void doSetParams(Map<String, String> values) {
		final String uri_response_vv = values.get(GCFUriParams.uri_response_vv.getID());
		if (uri_response_vv != null) {
			responseObservations = ResponseObservationsEnum.parse(uri_response_vv);
		}
		final String uri_response_td = values.get(GCFUriParams.uri_response_td.getID());
		if (uri_response_td != null) {
			// An unparsable TD is ignored and the previous value is kept.
			try {
				this.responseTD = TallyDurationEnum.fromString(uri_response_td);
			} catch(Exception e) {
				// Do nothing
			}
		}
		
		final String uri_response_duration = values.get(GCFUriParams.uri_response_duration.getID());
		if (uri_response_duration != null) {
			try {
				setDuration(Integer.parseInt(uri_response_duration));
			} catch (Exception e) {
				// ignore.
			}
		}
		
		final String uri_response_ca = values.get(GCFUriParams.uri_response_ca.getID());
		if (uri_response_ca != null) {
			try {
				setChannelAggregation(ChannelAggregationEnum.valueOf(uri_response_ca));
			} catch (Exception e) {
				// ignore.
			}
		}
	}	

	/** Contains GCFCountsSelectedPeriod time components (year, month, day). */
	private final int[] y_m_d = new int[3];

	/**
	 * Sets the time component. Notes:
	 * <ul>
	 * <li>index 0 corresponds to the year. Zero means no year is set.</li>
	 * <li>index 1 corresponds to the month, in [1, 12]; zero means not set.</li>
	 * <li>index 2 corresponds to the day in the month, in [1, 31]; zero means
	 * not set.</li>
	 * </ul>
	 * 
	 * @param index
	 *            the index of the time component.
	 * @param value
	 *            the value of the time component.
	 * @return <code>true</code> if set, otherwise <code>false</code>;
	 */
	public boolean setTimePart(int index, int value) {
		// Years are not range-checked; months and days only need to fall within 0 to 12 and 0 to
		// 31, so a day of 31 in any month is accepted.
		if (index < 0 || index > y_m_d.length - 1) {
			return false;
		} else if (index == 1 && (value > 12 || value < 0)) {
			return false;
		} else if (index == 2 && (value > 31 || value < 0)) {
			return false;
		}
		y_m_d[index] = value;
		return true;
	}

	public void setYear(int year) {
		setTimePart(0, year);
		// Clears the smaller parts so the URI selects the whole year.
		setTimePart(1, 0);
		setTimePart(2, 0);
	}

	public void setMonth(int year, int month) {
		setTimePart(0, year);
		setTimePart(1, month);
		setTimePart(2, 0);
	}

	public void setDay(int year, int month, int day) {
		setTimePart(0, year);
		setTimePart(1, month);
		setTimePart(2, day);
	}

	
	/**
	 * The period is set by the first zero part, from year down to day.
	 */
	public GCFCountsSelectedPeriod getTimePeriod() {
		if (getYear() == 0) {
			return GCFCountsSelectedPeriod.annual;
		} else if (getMonth() == 0) {
			return GCFCountsSelectedPeriod.year;
		} else if (getDay() == 0) {
			return GCFCountsSelectedPeriod.month;
		} else {
			return GCFCountsSelectedPeriod.day;
		}
	}

	public int getYear() {
		return y_m_d[0];
	}

	public int getMonth() {
		return y_m_d[1];
	}

	public int getDay() {
		return y_m_d[2];
	}

	
	public GregorianCalendar getStartTimeCalendar() {
		if (y_m_d[0] == 0) {
			return null;
		}
		// Calendar months are zero-based, so month 3 is passed as 2; if only the year is set, the
		// start is January 1.
		int month = 0;
		int day = 1;
		if (y_m_d[1] > 0) {
			month = y_m_d[1] - 1;
			if (y_m_d[2] > 0) {
				day = y_m_d[2];
			}
		}
		return RawFmtUtils.newGregorianCalendar(y_m_d[0], month, day, 0);
	}
}
