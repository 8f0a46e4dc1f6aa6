/*
 * Serves one station's counts and surveys from the folder's registry records. Each count request
 * turns its date into a half-open millisecond window, period picks and loads the files for it, and
 * ResponseFilters then changes the loaded data in place for observations, tally period and
 * channels. getYear and getMonth stream the result through a callback via deliver, while the other
 * getters return it. Every lookup goes through factory.registry() or factory.records() again, so
 * nothing is cached between calls.
 */
package solvedex.countserver.folder;

import solvedex.countserver.spi.GetCounts;
import solvedex.countserver.spi.GetSurveys;
import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.gcfuri.protocol.ResponseObservationsEnum;
import solvedex.gctraffic.fileindex.FileIndexRec;
import solvedex.gctraffic.fileindex.OriginalFileEnum;
import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Counts of one station from the folder. A year, month or day is cut from the files that hold
 * it (see period); annual is the station's annualhistory file; recent is the file that starts
 * last, in hourly tallies when they are finer; a survey is the file whose survey label (or, for a
 * survey file without one, file ID) is the survey ID.
 */
class FolderCounts implements GetCounts, GetSurveys {
	private final FolderGetterFactory factory;

	FolderCounts(FolderGetterFactory factory) {
		this.factory = factory;
	}

	/**
	 * Copies the station's registry records into a list that the callers can filter and sort.
	 */
	private List<FileIndexRec> station(String positionID) throws Exception {
		List<FileIndexRec> result = new ArrayList<>();
		for (FileIndexRec rec : factory.registry().getStation(positionID))
			result.add(rec);
		return result;
	}

	@Override
	public RawTrafficData getRecent(String positionID) throws Exception {
		// Timeless files are skipped; the strict comparison keeps the earlier-listed file when two
		// start at the same time.
		FileIndexRec latest = null;
		for (FileIndexRec rec : station(positionID))
			if (!rec.file.isTimeless() && (latest == null || rec.SR().getStartTime() > latest.SR().getStartTime()))
				latest = rec;
		if (latest == null)
			return null;
		RawTrafficData data = factory.load(latest);
		// With duration 1, setTD re-tallies only when hr is not finer than the file's own period
		// by enum order; otherwise the data is returned as loaded.
		ResponseFilters.setTD(data, TallyDurationEnum.hr, 1);
		return data;
	}

	@Override
	public RawTrafficData getAnnual(String positionID, TallyDurationEnum tallyDuration, ChannelAggregationEnum channelAggregation) throws Exception {
		// Only the first annualhistory record in registry order is used; a station without one
		// gets null.
		for (FileIndexRec rec : station(positionID))
			if (rec.fileType == OriginalFileEnum.annualhistory) {
				RawTrafficData data = factory.load(rec);
				ResponseFilters.setTD(data, tallyDuration, 1);
				ResponseFilters.setChannelAggregation(data, channelAggregation);
				return data;
			}
		return null;
	}

	@Override
	public boolean getYear(String positionID, int year, TallyDurationEnum tallyDuration, ChannelAggregationEnum channelAggregation, RawTrafficDataFileDecoderCallback callback) throws Exception {
		GregorianCalendar from = RawFmtUtils.newGregorianCalendar(year, 0, 1, 0);
		// Month argument 0 is January, so the window is [1 Jan of year, 1 Jan of year+1).
		GregorianCalendar to = RawFmtUtils.newGregorianCalendar(year + 1, 0, 1, 0);
		RawTrafficData data = period(positionID, from.getTimeInMillis(), to.getTimeInMillis(), tallyDuration);
		if (data == null)
			return false;
		// Re-tallying comes before channel aggregation; a station aggregation then regroups at the
		// already-set period with duration 1.
		ResponseFilters.setTD(data, tallyDuration, 1);
		ResponseFilters.setChannelAggregation(data, channelAggregation);
		// deliver always yields true, so false means only that no file overlaps the year.
		return deliver(data, callback);
	}

	/**
	 * The server passes uri_response_duration in the fourth argument (named dayID), in the place
	 * of getDay's hours: the number of tally periods combined.
	 */
	@Override
	public boolean getMonth(String positionID, int year, int monthID, int duration, TallyDurationEnum tallyDuration, ResponseObservationsEnum format, RawTrafficDataFileDecoderCallback callback) throws Exception {
		// monthID is 1-based and the calendar month 0-based; adding one MONTH gives an exclusive
		// end, e.g. monthID 12 of 2023 gives [1 Dec 2023, 1 Jan 2024).
		GregorianCalendar from = RawFmtUtils.newGregorianCalendar(year, monthID - 1, 1, 0);
		GregorianCalendar to = (GregorianCalendar) from.clone();
		to.add(GregorianCalendar.MONTH, 1);
		RawTrafficData data = period(positionID, from.getTimeInMillis(), to.getTimeInMillis(), tallyDuration);
		if (data == null)
			return false;
		// Vehicle records are filtered before the tallies are regrouped.
		ResponseFilters.setObservations(data, format);
		ResponseFilters.setTD(data, tallyDuration, duration);
		return deliver(data, callback);
	}

	@Override
	public RawTrafficData getDay(String positionID, int year, int monthID, int dayID, int hours, TallyDurationEnum tallyDuration, ResponseObservationsEnum format) throws Exception {
		GregorianCalendar from = RawFmtUtils.newGregorianCalendar(year, monthID - 1, dayID, 0);
		GregorianCalendar to = (GregorianCalendar) from.clone();
		// Adding one DATE rolls over month and year ends, e.g. 31 January ends at 1 February.
		to.add(GregorianCalendar.DATE, 1);
		RawTrafficData data = period(positionID, from.getTimeInMillis(), to.getTimeInMillis(), tallyDuration);
		if (data == null)
			return null;
		ResponseFilters.setObservations(data, format);
		ResponseFilters.setTD(data, tallyDuration, hours);
		return data;
	}

	/**
	 * The station's data in [from, to), or null when no file overlaps it. Files whose tally
	 * period is no longer than td are preferred; of those, the shortest file covering the period
	 * is cut, else the files of the same period as the one overlapping most are joined.
	 */
	private RawTrafficData period(String positionID, long from, long to, TallyDurationEnum td) throws Exception {
		List<FileIndexRec> overlapping = new ArrayList<>();
		// Half-open test: a file ending exactly at from, or starting exactly at to, does not
		// overlap.
		for (FileIndexRec rec : station(positionID))
			if (!rec.file.isTimeless() && rec.SR().getStartTime() < to && rec.SR().getEndTime() > from)
				overlapping.add(rec);
		List<FileIndexRec> candidates = new ArrayList<>();
		// A file with no tally period, or a request with none, counts as fine enough.
		for (FileIndexRec rec : overlapping)
			if (td == null || rec.TD() == null || rec.TD().ordinal() <= td.ordinal())
				candidates.add(rec);
		if (candidates.isEmpty())
			candidates = overlapping;
		if (candidates.isEmpty())
			return null;
		// covering is the shortest file spanning the whole window; most is the file with the
		// largest overlap, the first one winning ties.
		FileIndexRec covering = null, most = null;
		for (FileIndexRec rec : candidates) {
			if (rec.SR().getStartTime() <= from && rec.SR().getEndTime() >= to
					&& (covering == null || rec.getDuration() < covering.getDuration()))
				covering = rec;
			if (most == null || overlap(rec, from, to) > overlap(most, from, to))
				most = rec;
		}
		if (covering != null)
			return ResponseFilters.cut(factory.load(covering), from, to);
		// After sorting by start, a file is taken only if it shares most's period and starts at or
		// after the end of the last taken file, so records are not doubled: files [0,10), [5,15)
		// and [10,20) yield the first and third.
		candidates.sort(Comparator.comparingLong(rec -> rec.SR().getStartTime()));
		RawTrafficData result = null;
		long end = Long.MIN_VALUE;
		for (FileIndexRec rec : candidates) {
			if (rec.TD() != most.TD() || rec.SR().getStartTime() < end)
				continue;
			end = rec.SR().getEndTime();
			RawTrafficData data = factory.load(rec);
			if (result == null) {
				// The first file taken supplies the header that the joined result keeps.
				result = data;
				continue;
			}
			for (VehicleTallyRec tally : data.tallies())
				result.addTally(tally);
			for (VehicleRec veh : data.observations())
				result.addObservation(veh);
			for (MonitoringEventRec event : data.monitoringevents())
				result.addMonitoringEvent(event);
		}
		return ResponseFilters.cut(result, from, to);
	}

	private static long overlap(FileIndexRec rec, long from, long to) {
		// Length of the shared part of the file and the window, e.g. file [5,20) and window
		// [10,30) give 20 - 10 = 10.
		return Math.min(to, rec.SR().getEndTime()) - Math.max(from, rec.SR().getStartTime());
	}

	private boolean deliver(RawTrafficData data, RawTrafficDataFileDecoderCallback callback) throws Exception {
		// The header goes to the callback before any tally, observation or event.
		callback.onHeader(data.header);
		for (VehicleTallyRec tally : data.tallies())
			callback.addTally(tally);
		for (VehicleRec veh : data.observations())
			callback.addObservation(veh);
		for (MonitoringEventRec event : data.monitoringevents())
			callback.addMonitoringEvent(event);
		return true;
	}

	// ------------------------------------------------------------------
	// surveys

	private FileIndexRec survey(String surveyID) throws Exception {
		// The first registry record matches if its survey label equals the ID ignoring case, or,
		// for an unlabelled survey file, if its file ID written in decimal equals the ID exactly.
		for (FileIndexRec rec : factory.records())
			if (surveyID.equalsIgnoreCase(rec.SL_surveyid())
					|| (rec.SL_surveyid() == null && rec.fileType == OriginalFileEnum.survey
							&& surveyID.equals(Long.toString(rec.file.fileID))))
				return rec;
		// An unknown survey raises an exception instead of returning null.
		throw new Exception("Survey not found: " + surveyID);
	}

	@Override
	public RawTrafficDataFilename getFilename(String surveyID) throws Exception {
		return survey(surveyID).file;
	}

	@Override
	public RawTrafficData getSurvey(String surveyID, ResponseObservationsEnum responseObservations, TallyDurationEnum responseTallyDuration) throws Exception {
		RawTrafficData data = factory.load(survey(surveyID));
		ResponseFilters.setObservations(data, responseObservations);
		// Duration 1 keeps one tally period per combined period, so only the period length can
		// change.
		ResponseFilters.setTD(data, responseTallyDuration, 1);
		return data;
	}
}
