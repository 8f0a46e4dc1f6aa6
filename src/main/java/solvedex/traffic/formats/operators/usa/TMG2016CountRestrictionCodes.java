package solvedex.traffic.formats.operators.usa;

public enum TMG2016CountRestrictionCodes
{

  ok("no restrictions",0),
  construction_flow("construction or other activity affected traffic flow, traffic pattern not impacted",1),
  counting_problem("traffic counting device problem (e.g., malfunction or overflow)",2),
  weather_flow("weather affected traffic flow, traffic pattern not impacted",0),
  construction_pattern("construction or other activity affected traffic flow, traffic pattern impacted",1),
  weather_pattern("weather affected traffic flow, traffic pattern impacted",0);

  public final String desc;
  /**
   * Code under the 2001 scheme, which has only values 0 to 2.
   */
  private int _2001;
  TMG2016CountRestrictionCodes(String _desc,int _2001)
  {
    desc = _desc;
    this._2001 = _2001;
  }

  public int get2013Value()
  {
    // The 2013 code is the declaration position, so reordering constants changes the codes
    // written.
    return ordinal();
  }

  /**
   * 2001 used:
   * 0: no restrictions
   * 1: construction or other activity affected traffic flow
   * 2: traffic counting device malfunction or overflow
   *
   * @return the 2001 restriction code
   */
  public int get2001Value()
  {
    return _2001;
  }

  public static TMG2016CountRestrictionCodes getTMG2001(int _2001code)
  {
    // Negative and unknown 2001 codes map to ok.
    if(_2001code<=0)
    {
      return ok;
    }
    else if(_2001code==1)
    {
      // 2001 code 1 maps to the pattern-impacted construction code; both construction codes
      // store 1.
      return construction_pattern;
    }
    else if(_2001code==2)
    {
      return counting_problem;
    }
    return ok;
  }
  public static TMG2016CountRestrictionCodes getTMG2013(int _2013code)
  {
   // Codes outside 0 to 5 throw ArrayIndexOutOfBoundsException.
   return values()[_2013code];
  }

}
