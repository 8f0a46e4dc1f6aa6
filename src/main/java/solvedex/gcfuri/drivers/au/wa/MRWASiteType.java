/*
 * Site type codes as given in the site list, each with the title written as a feature's group.
 */
package solvedex.gcfuri.drivers.au.wa;

public enum MRWASiteType {
    N("NPS"), C("Car_Truck"),V("Car"),B("Bike"),TL("TL"),NC("NC"),SC("SC"),SV("SV"),NB("NB"),VS("VS"),NM( "NM");

    public final String title;
    MRWASiteType(String t) {
        this.title = t;
    }

}
