/*
 * Lists the report fragment IDs known to the reports package, split into two constants whose get()
 * builds a new array of IDs on each call. numeric also returns a second group of IDs through
 * getUnreleasedID, while text inherits the default empty array. getFromID picks a constant only
 * from the shape of the ID it is given, without looking it up in either list: an underscore at
 * index 2 or later means numeric, and anything else means text.
 */
package solvedex.formats.reports;

/**
 * Known report fragment IDs, grouped into numeric and text reports
 */
public enum ReportFragmentIDRegistry {
  /**
   * Every ID in both numeric arrays has its first underscore at index 2 or later, so getFromID
   * maps each one back to this constant.
   */
  numeric {

    @Override
    public String[] get() {
      // A new array is built on each call, so a caller can change the returned array without
      // affecting later calls.
      return new String[] {

        "aadt_time",
        "madt_time",
        "aadtpctchange_time",
        "aadttpctchange_time",
        "axles_time",

        "cartruck_count_speed",
        "vclass_count_speed",
        "peds_time",
        "channel_peds_time",
        "channel_aadtpctchange_time",
        "channel_motorized_time",
        "channel_motorized_dow",
        "channel_avgspeed_time",

        "dir_motorized_time",
        "dirto_motorized_time",
        "dirto_trucks_time",
        "dirto_trucks_date",
        "dirto_speedpct85_date",
        "dirto_speedpct85_hour",
        "dirto_avgspeed_hour",
        "speedpct85_hod",
        "dirto_bicycles_time",
        "dirto_motorcycles_time",

        "dow_aadtdf_month",
        "dow_aadt_month",
        "dow_count_vclass",

        "motorized_date",
        "motorized_dow",
        "dow_motorized_hod",
        "hod_axles_date",
        "dirto_motorized_date",
        "hod_motorized_date",
        "hod_count_speed",
        "period_count_speed",
        "motorized_channel",
        "motorized_time",
        "speed_count_hod",
        "statsspeed_values_dirto",
        "statsspeed_values_vclass",
        "statsclass_values_dirto",
        "statsvol_values_dirto",
        "truckpct_time",
        "channel_truckpct_date",

        "vclass_count_time",
        "vclass_count_hour",
        "channel_count_vclass",
        "channel_count_vclassl",
        "dirto_fraction_vclass",
        "dirto_motorized_hod",
        "dirto_motorized_hoda",
        "channelvclass_count_time",
        "channelvclass_count_hour",
        "channelvclass_count_date",
        "vclass_avgmass_channel",
        "vclass_avgmass_date",
        "channel_count_speed",
        "motorized_dailyrank",
        "motorized_hourlyrank",
        "channel_count_time",
        "channel_count_date",
        "channel_motorcycles_speed",
        "channel_trucks_speed",
        "channel_steermass_temperature",
        "channel_avg2axlemass_temperature",
        "channel_count_agroupmass",
        "channel_avgqc_date",
        "channel_avg2axlemass_date",
        "channel_avg2axlewbase_date",
        "channel_avgesal_vclass",
        "axles_count_wbase",
        "axles_count_length",
        "channel_count_length",
        "channel_count_wbase",
        "channel_count_width",
        "channel_count_height",

        "channel_count2axle_wbase",
        "channel_count2axle_length",
        "channel_count3axle_wbase",
        "channel_count3axle_length",
        "channel_count5axle_mass",
        "channel_count6axle_wbase",
        "channel_count6axle_length",
        "channel_count6axle_mass",
        "vclass_count_date",
        "period_count_motorized",
      };
    }

    @Override
    public String[] getUnreleasedID() {
      // These IDs are returned only by this override and are not included in get(). A caller needs
      // both methods to see every numeric ID.
      return new String[] {
        "dirto_aadt_time",
        "aadt_dow",
        "aadt_hod",
        "aadt_month",
        "vkt_time",
        "vv_pvr"
      };
    }
  },
  text {

    @Override
    public String[] get() {
      // None of these IDs contains an underscore, so getFromID returns text for each of them.
      return new String[] {
        "numericreports",
        "station001",
        "station002",
        "channels",
        "peakhourstats",
      };
    }
  };

  //----------------------------------------------
  public static ReportFragmentIDRegistry getFromID(String name) {
    // indexOf returns -1 when there is no underscore and 0 or 1 when it is in the first two
    // places, and all of these fall to text. For example, "vv_pvr" gives 2 and becomes numeric,
    // "a_b" gives 1 and becomes text, and "station001" gives -1 and becomes text. A null name
    // throws NullPointerException.
    if (name.indexOf('_') > 1) {
      return numeric;
    } else {
      return text;
    }
  }
  public abstract String[] get();
  /**
   * This default applies to every constant that doesn't override it, so text returns an empty
   * array rather than null.
   */
  public String[] getUnreleasedID() {
    return new String[0];
  }
}
