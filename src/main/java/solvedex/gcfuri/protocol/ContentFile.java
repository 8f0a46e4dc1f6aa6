/*
 * Describes one file attached to a coverage-calendar period: its URL, size, MIME type and title,
 * plus optional display extras set through setExtras.
 */
package solvedex.gcfuri.protocol;

public class ContentFile {

    protected ContentFile(String name) {
        this.name = name;
    }
    
    public String url;
    public final String name;
    public long length;
    public String value;
    public String icon;
    public String title;
    public CoverageCalendarData.PeriodDataElement period;
    public String mime;
    public int hourOfDay24;
    /**
     * A value of -1 means no direction or lane has been set.
     */
    public int dirTo=-1, laneTo=-1;
    
    public void setExtras(int hourOfDay, int dirTo, int laneTo, String value, String icon) {
        this.hourOfDay24=hourOfDay;
        this.value=value;
        this.dirTo=dirTo;
        this.laneTo=laneTo;
        this.icon=icon;
    }
}
