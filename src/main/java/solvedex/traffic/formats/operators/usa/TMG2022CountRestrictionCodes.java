/*
 * Lists the count-restriction codes 0 through 8, each pairing the number written to the export
 * with a text description. getCode returns that number, and the class-count writers here write
 * only NONE, code 0.
 */
package solvedex.traffic.formats.operators.usa;

public enum TMG2022CountRestrictionCodes {
  NONE(0, "no restrictions"), CONSTRUCTION_FLOW(1,
          "construction or other activity affected traffic flow, traffic pattern not impacted"),
  COUNTING_PROBLEM(2, "traffic counting device problem (e.g., malfunction or overflow)"), WEATHER_FLOW(3,
          "weather affected traffic flow, traffic pattern not impacted"),
  CONSTRUCTION_PATTERN(4,
          "construction or other activity affected traffic flow, traffic pattern impacted"),
  WEATHER_PATTERN(5, "weather affected traffic flow, traffic pattern impacted"),
  NON_REGULAR(6, "none-regular event/trend"),
  SPECIAL_EVENT_ONEDAY(7, "special event one day"),
  SOECIAL_EVENT_MULTIDAY(8, "special event more than one day");
  private final int code;
  private final String desc;

  private TMG2022CountRestrictionCodes(final int code, final String desc) {
    this.code = code;
    this.desc = desc;
  }
  /**
   * The value printed in the restriction field, for example 2 for COUNTING_PROBLEM.
   */
  public int getCode() {
    return this.code;
  }
}
