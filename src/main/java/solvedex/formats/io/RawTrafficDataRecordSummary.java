package solvedex.formats.io;

/**
 * The number of records of each kind that a decoder read from a file.
 */
public class RawTrafficDataRecordSummary {
	/** Header lines decoded. */
	public int headerRecords;
	/** Tally, observation and monitoring event lines read. */
	public int tallies, observations, monitoringEvents;
	/** Commented-out and blank lines skipped. */
	public int comments;
}
