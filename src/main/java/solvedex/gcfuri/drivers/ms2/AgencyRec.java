package solvedex.gcfuri.drivers.ms2;

/**
 * Holds one agency; fields other than the DNS string are set by AgencyLookup after construction.
 */
public class AgencyRec {

  //Agencies are identified by a "DNS string", which is both the domain part of the agency's URL and the agency part of the GCF URI.
  public final String MS2_DNS;
  //Used when the dataserver tracks multiple agencies.
  public int MS2_AgencyID;
  public String stateID;
  
  protected AgencyRec(String dns) {
    super();
    MS2_DNS = dns;
  }
  
    
}
