/*
 * Keeps agency records in two maps, one keyed by state ID and one by DNS string. Both keys are
 * lower-cased, so lookups ignore case. A later add with the same key replaces the earlier record
 * in that map. Lookup by agency number scans only the DNS map, so a record added with a null DNS
 * cannot be found that way.
 */
package solvedex.gcfuri.drivers.ms2;

import java.util.HashMap;

public class AgencyLookup {
  
  private HashMap<String,AgencyRec> recsByState = new HashMap();
  
  private HashMap<String,AgencyRec> recsByDNS = new HashMap();
  
  
  public AgencyRec add(String ms2_DNS, int ms2_A, String stateID) {
    return add(ms2_DNS,ms2_A,stateID,/*city*/null);
  }
  /**
   * The city argument is accepted but not stored.
   */
  public AgencyRec add(String ms2_DNS, int ms2_A, String stateID, String city) {
    AgencyRec r = new AgencyRec(ms2_DNS);
    r.stateID = stateID;
    r.MS2_AgencyID = ms2_A;
    
    if (stateID != null)
      recsByState.put(stateID.toLowerCase(),r);
    if (ms2_DNS != null)
      recsByDNS.put(ms2_DNS.toLowerCase(),r);
    
    return r;
  }
  public AgencyRec getFromState(String stateid) {
    return recsByState.get(stateid.toLowerCase());
  }
  public AgencyRec getFromStateAndLocal(String stateid, String city) {
    //The city is not used yet; lookup is by state only.
    return recsByState.get(stateid.toLowerCase());
  }
  public AgencyRec getFromDNS(String dns) {
    return recsByDNS.get(dns.toLowerCase());
  }
  
  /**
   * Text that is not an integer, such as "12a", gives null; "12" searches for agency 12.
   */
  public AgencyRec getFromAgencyID(String agencyID) {
    int agencyNum=-1;
    try {
      agencyNum = Integer.parseInt(agencyID);
    }catch(Exception ex) {
      return null;
    }
    
    return getFromAgencyID(agencyNum);
  }
  /**
   * If several records share a number, which one is returned depends on HashMap iteration order.
   */
  public AgencyRec getFromAgencyID(int agencyNum) {
    //Linear scan over all registered agencies
    for (AgencyRec r : recsByDNS.values())
      if (r.MS2_AgencyID == agencyNum)
        return r;
    return null;
  }
  
}
