/*
 * Holds one summary row of traffic counts for a station. The row has identifiers, a traffic
 * direction, a classification, the year and period, the count, and fields describing data dates,
 * availability and quality. Most values are kept as strings.
 */
package solvedex.gcfuri.drivers.au.nsw;

public class ds_aadt_summary_data {
    public String cartodb_id;
    public String the_geom, the_geom_webmercator;
    public String record_id, station_key, station_id;
    public String traffic_direction_seq, traffic_direction_name;
    /**
     * Direction and classification are final and created once, so whoever fills this record sets
     * their fields in place rather than replacing them.
     */
    public final CardinalDirectionSequence direction = new CardinalDirectionSequence();
    public final ClassificationSequence classification = new ClassificationSequence();
    public String count_type;
    public int year;
    public String period;
    public String partial_year;
    public String latest_date;
    public Number traffic_count;
    public String data_start_date, data_end_date, data_duration, data_availability;
    public String data_reliability, data_quality_indicator;
    public String publish;

}
