/*
 * Builds an HTML table of conflict codes for a single traffic file whose header describes an
 * intersection. singleHTML builds an Intersection from the header, has IntersectionConflictPoints
 * pair every turn-by-direction entry with every entry (itself included), and printTable writes one
 * row per pair. Multi-file output always reports false, and describe marks the plugin as
 * single-file with HTML output only.
 */
package solvedex.formats.reports.plugin.standard;

import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.plugin.GCFBookPlugin;
import solvedex.formats.reports.plugin.GCFBookPluginContext;
import solvedex.formats.reports.plugin.GCFBookPluginFormat;
import solvedex.formats.reports.plugin.GCFBookPluginInfo;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TMDConflictPlugin extends GCFBookPlugin {

    @Override
    public void describe(GCFBookPluginInfo result) {
        result.creator = "Transmetric America Inc";
        result.title = "TMD Conflict";
        result.description = "Turning Movement Conflict Table";
        result.isMulti = false;
        result.isSingle = true;
        result.supportedFormats.add(GCFBookPluginFormat.html);
    }
    
    @Override
    public void setHeaders(GCFBookPluginFormat format, Set<String> result, GCFPubTagAttributeSet attr) {
    }

    @Override
    public boolean multi(List<File> inputGCFiles, File output, GCFBookPluginContext context) throws Exception {
        return false;
    }

    @Override
    public boolean singleHTML(RawTrafficDataFilename fileName, RawTrafficData inputGC, 
            PrintWriter output, GCFBookPluginContext context) throws Exception {
        // Returns false without writing anything when the header is not an intersection, so the
        // table is emitted only for intersection files.
        if (!Intersection.isIntersection(inputGC.header.S))
            return false;
        
        Intersection in = new Intersection(inputGC.header.S);
        IntersectionConflictPoints cps = new IntersectionConflictPoints();
        cps.set(in);
        printTable(cps, output);
        
        return true;
    }
    
    private void printTable(IntersectionConflictPoints cps, PrintWriter output) {
        output.println("<table class=\"tbtmdconflicts\">");
        output.println("<thead>");
        output.println("  <tr>");
        output.println("    <th>Code</th>");
        output.println("  </tr>");
        output.println("</thead>");
        output.println("<tbody>");
        for(ConflictPoint cp:cps) {
            output.println("  <tr><td>" + cp.getCode() + "</td></tr>");
        }
        output.println("</tbody>");
        output.println("</table>");        
        output.flush();        
    }
    
    public class ConflictPoint {
        public final Intersection.TurnByDir A;
        public final Intersection.TurnByDir B;
        
        public ConflictPoint(Intersection.TurnByDir legA, Intersection.TurnByDir legB) {
            A = legA;
            B = legB;
        }
        
        public int getCode() {
            // Packs both codes into one number, A in the thousands and B below. For example, A
            // code 12 and B code 34 give 12034; the parts stay separable only while each code is
            // between 0 and 999.
            return A.getCode() * 1000 + B.getCode();
        }
        
        public int getCode2() {
            // Same packing with the order swapped, so the pair (12, 34) gives 34012.
            return B.getCode() * 1000 + A.getCode();
        }
        
        /**
         * Treats two points as equal when the other's code matches this pair in either order, so
         * (12, 34) equals (34, 12) because 34012 matches getCode2. It takes a ConflictPoint, not
         * Object, so it is used only when called with a ConflictPoint-typed argument.
         */
        public boolean equals(ConflictPoint other) {
            return (getCode() == other.getCode()) || (getCode2() == other.getCode());
        }
    }
    
    public class IntersectionConflictPoints implements Iterable<ConflictPoint> {
        private final ArrayList<ConflictPoint> points = new ArrayList<>();
        
        public void set(Intersection in) {
            // Clearing first makes a repeat call replace the earlier set rather than append to it.
            points.clear();
            // Both loops walk the same list, so n entries yield n*n points, including each entry
            // paired with itself and both orders of every pair.
            for(Intersection.TurnByDir legA:in.getTurnByDirections()) {
                for(Intersection.TurnByDir legB:in.getTurnByDirections()) {
                    ConflictPoint cp = new ConflictPoint(legA, legB);
                    points.add(cp);
                }
            }
            
        }
        
        @Override
        public Iterator<ConflictPoint> iterator() {
            return points.iterator();
        }
    }
}
