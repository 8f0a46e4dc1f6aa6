package solvedex.traffic.formats;

import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * StationStartStop records the start and end time of a station recording.
 */
public class StationStartStop extends Timeframe
{

	/**
	 * Writes the start, end and duration values into a map.  The dates are formatted as ISO 8601.
	 * @param result A map to place resulting data
	 */
	public void toMap(Map<String, Object> result)
	{
		// Both times go through the same formatter; the duration keys are written only when both
		// ends exist.
		SimpleDateFormat sdf = RawFmtUtils.ISO8601();
		if (hasStartTime()) result.put("SR_start",sdf.format(getStartTime()));
		if (hasEndTime()) result.put("SR_end",sdf.format(getEndTime()));
		// Without both times no duration can be computed, so a partial record omits the duration
		// keys.
		if (isCompletelySet())
		{
			result.put("SR_durationmsecs",getDuration());
			result.put("SR_durationhrs",getDurationHours());
		}
	}

}
