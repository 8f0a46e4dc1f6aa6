/*
 * Fixed set of nine constants naming tally fields; declaration order gives each its ordinal.
 */
package solvedex.traffic.formats.operators;

public enum WKUserDefinedTallyFields
{
	rssisum,
	tempairsum, tempairmax,
	tempsurfsum, tempsurfmax,
	avggrosswgt9, avgsteerwgt9,
	avgsteerwgt2, avggrosswgt2;

}
