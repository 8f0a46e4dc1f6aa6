/*
 * Renders a domain page as a map instead of a table of subdomains. printJS emits the map-loading
 * and map-initialising script shared with Writer_TopLevelDomainInfo_Map, and
 * printSubDomainInfoOther writes a map canvas plus an inline script that feeds it the domain's
 * subdomains and suppliers as GeoJSON feature collections.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.protocol.DomainInfo;
import solvedex.gcfuri.protocol.DomainInfoEncoder;

import java.io.PrintWriter;

public class Writer_DomainInfo_Map extends Writer_DomainInfo{
    public Writer_DomainInfo_Map(ResultWriterContext context){
        super(context);
    }
    
    @Override
    protected void printJS(PrintWriter out) throws Exception{
        Writer_TopLevelDomainInfo_Map.printLoadLeaflet(out);
        Writer_TopLevelDomainInfo_Map.printInitMapJS(out,null);
    }
    
    /**
     * Left empty so no per-subdomain table rows are printed; the subdomains appear on the map
     * instead.
     */
    @Override
    protected void printSubDomainInfoTR(DomainInfo domain_info,PrintWriter out) throws Exception{
    }
            
    @Override
    protected void printSubDomainInfoOther(DomainInfo domain_info,PrintWriter out) throws Exception{
        // With no domain, or no subdomains and no suppliers, there is nothing to plot, so no map
        // canvas or script is emitted.
        if (domain_info==null || (domain_info.getSubdomains().size()==0 && domain_info.suppliers.size()==0)) return;
        
        DomainInfoEncoder encoder=new DomainInfoEncoder();
        out.println("  <div id=\"mapcanvas\"></div>");
        out.println("  <input type=\"hidden\" id=\"gcflink\" />");
        out.println("  <script>");
        // Assigned without var, so in non-strict JavaScript theLink becomes a global that later
        // page scripts can reach.
        out.println("    theLink = document.getElementById(\"gcflink\");");
        // The map is initialised on the canvas before any feature collections are handed to it.
        out.println("    initMap(\"mapcanvas\");");
        
        out.print  ("    var allsubdomains = ");
        // The encoder writes the collection straight into out, completing the JavaScript
        // assignment begun by the print above.
        encoder.writeDomainsAsFeatureCollection(getContext().getSubdomains(domain_info), out);
        
        out.print  ("    var allsuppliers = ");
        encoder.writeSuppliersAsFeatureCollection(getContext().getSuppliers(domain_info), out);
        out.println("    OnLoadDomains(allsubdomains);");
        out.println("    OnLoadSuppliers(allsuppliers);");
        // Bounds are fitted last, once both subdomains and suppliers have been loaded.
        out.println("    fitSupplierDomainBounds();");
        out.println("  </script>");
    }
}
