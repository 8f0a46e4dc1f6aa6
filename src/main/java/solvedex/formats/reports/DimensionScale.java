/*
 * Four scale kinds, declared in order from Nominal through Ratio.
 */
package solvedex.formats.reports;

public enum DimensionScale
{
    Nominal, Ordinal, Interval, Ratio;
}
