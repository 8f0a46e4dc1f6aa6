package solvedex.gcfuri.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The spatial level
 */
public class DomainInfo extends AbstractDomain {
    private static final long serialVersionUID=1L;

    public DomainInfo() { }
    
    public final GCFDomain domain=new GCFDomain();
        
    @Override
    public String getId() { return domain.toString(); }

    /**
     * Parses the text and copies into the existing domain object, which is final and shared with
     * getId.
     */
    public void setID(String src) { domain.copyFrom(GCFDomain.parse(src)); }

    @Override
    public String toString() { return "["+getId()+"] "+getName(); }

    public void setID(GCFDomain src) { this.domain.copyFrom(src); }
    
    /**
     * Gets the number of level/domain combinations that exist below this domain
     * @return the number subdomains
     */
    public int getNumberOfSubdomains() { return subdomains.size(); }
    
    /**
     * The subdomains, each as the level value to push onto this domain
     */
    public final List<String> subdomains=new ArrayList<String>();
    
    /** Gets the subdomains parsed as GCFDomains */
    public List<GCFDomain> getSubdomains() { 
        // Each subdomain is a copy of this domain with one more level pushed, so this domain
        // itself is not changed.
        ArrayList<GCFDomain> result=new ArrayList<GCFDomain>();
        for(String sd:subdomains) {
            GCFDomain d=new GCFDomain();
            d.copyFrom(domain);
            d.pushLevel(sd);
            result.add(d);
        }            
        return result; 
    }
    
    public final List<DomainSupplier> suppliers=new ArrayList<DomainSupplier>();
    /**
     * reltype and value are not stored; only the id reaches the new supplier.
     */
    public DomainSupplier addSupplier(String id, String reltype, String value) {
        DomainSupplier result=new DomainSupplier(id);
        suppliers.add(result);
        return result;
    }
        
}
