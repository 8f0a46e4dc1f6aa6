/*
 * Keeps per-dimension display info (title, format, color, break-on-nulls), indexed both by
 * position and by ID. The data is backed by up to three CSV-style attributes of a
 * GCFPubTagAttributeSet. The constructor and each add() call end in reload(), which clears both
 * collections and rebuilds them by parsing the ID, title and format attributes together. put,
 * setColor and setBreakOnNulls change or create entries in memory only, so the next add() replaces
 * them with freshly parsed ones. Lookups by ID fall back to defaults when the ID is unknown.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataDimensionInfoSet
{
    /**
     * Mirror of values keyed by ID; both must change together, as reload and getOrCreate do.
     */
    private final Map<String, DataDimensionInfo> values_byid = new HashMap<>();
    private final List<DataDimensionInfo> values = new ArrayList<>();
    protected final GCFPubTagAttributeSet attr;
    private final AttributeEnum statsAttr, titlesAttr, formatsAttr;
    public DataDimensionInfo get(int index) { return values.get(index); }
    public int size() { return values.size(); }
    protected DataDimensionInfoSet(
            GCFPubTagAttributeSet attributes,
            AttributeEnum statsAttr, AttributeEnum titlesAttr, AttributeEnum formatsAttr)
    {
        this.attr = attributes;
        this.statsAttr = statsAttr;
        this.titlesAttr = titlesAttr;
        this.formatsAttr = formatsAttr;
        // Runs last so that attr and the three attribute keys are assigned before parsing reads
        // them.
        reload();
    }
    /**
     * Appends ID to the stats list and, when given, ID=value pairs to the title and format lists;
     * a null attribute key skips that list. reload() then re-parses everything, discarding entries
     * made only in memory by put or setColor.
     */
    public void add(String ID, String title, String fmt)
    {
        if (statsAttr != null)
        {
            String stats = GCFPubTagAttributeSet.FieldParsing.appendCSV(ID, attr.getAttribute(statsAttr));
            attr.setAttribute(statsAttr, stats);
        }
        if (title != null && titlesAttr != null)
        {
            String newvalue = GCFPubTagAttributeSet.FieldParsing.appendNameValueCSV(ID, title, attr.getAttribute(titlesAttr), false);
            attr.setAttribute(titlesAttr, newvalue);
        }
        if (fmt != null && formatsAttr != null)
        {
            String newvalue = GCFPubTagAttributeSet.FieldParsing.appendNameValueCSV(ID, fmt, attr.getAttribute(formatsAttr), false);
            attr.setAttribute(formatsAttr, newvalue);
        }
        reload();
    }
    public void add(NumericDataStatistics value)
    {
        add(value.getID());
    }
    public void add(String ID)
    {
        add(ID, null, null);
    }
    private void reload()
    {
        values.clear();
        values_byid.clear();
        String _IDs = attr.getAttribute(statsAttr);
        String _titles = attr.getAttribute(titlesAttr);
        String _formats = attr.getAttribute(formatsAttr);
        // FieldParsing does all the parsing of the three strings, so entries built here do not go
        // through create().
        Collection<DataDimensionInfo> infos = GCFPubTagAttributeSet.FieldParsing.toDataDimensionInfo(_IDs, _titles, _formats);
        for (DataDimensionInfo info : infos)
        {
            values_byid.put(info.ID, info);
            values.add(info);
        }
    }
    public DataDimensionInfo put(String ID, String title, String fmt)
    {
        // A null ID yields null and creates nothing.
        if (ID == null)
            return null;
        DataDimensionInfo info = getOrCreate(ID);
        info.setFormat(fmt);
        info.title = title;
        return info;
    }
    protected DataDimensionInfo create(String ID)
    {
        return new DataDimensionInfo(ID);
    }
    /**
     * Creates missing entries through the overridable create() and registers each in both
     * collections, so later lookups by index and by ID agree.
     */
    private DataDimensionInfo getOrCreate(String ID)
    {
        DataDimensionInfo result = values_byid.get(ID);
        if (result == null)
        {
            result = create(ID);
            values.add(result);
            values_byid.put(result.ID, result);
        }
        return result;
    }
    /**
     * Built lazily, once, from the valueformat attribute; later changes to that attribute are not
     * picked up.
     */
    private DataDimensionInfo defaultFmt = null;
    public final DataDimensionInfo seriesFormatDefault()
    {
        if (defaultFmt == null)
        {
            String formatData = attr.getAttribute(AttributeEnum.valueformat);
            defaultFmt = new DataDimensionInfo(null);
            defaultFmt.setFormat(formatData);
        }
        return defaultFmt;
    }
    /**
     * Returns the entry's own format when one is set, else the series default, so an unknown ID
     * still gets a format.
     */
    public CountValueFormat getFormat(String ID)
    {
        DataDimensionInfo result = values_byid.get(ID);
        if (result != null && result.format() != null)
            return result.format();
        return seriesFormatDefault().format();
    }
    public String getTitle(String ID)
    {
        DataDimensionInfo result = values_byid.get(ID);
        return result != null ? result.title : null;
    }
    public String getColor(String ID)
    {
        DataDimensionInfo result = values_byid.get(ID);
        return result != null ? result.color : null;
    }
    public void setColor(String ID, String value)
    {
        DataDimensionInfo result = getOrCreate(ID);
        result.color = value;
    }
    /**
     * Unknown IDs report true.
     */
    public boolean breakOnNulls(String ID)
    {
        DataDimensionInfo result = values_byid.get(ID);
        return result != null ? result.breakOnNulls : true;
    }
    public void setBreakOnNulls(String ID, boolean value)
    {
        DataDimensionInfo result = getOrCreate(ID);
        result.breakOnNulls = value;
    }
}
