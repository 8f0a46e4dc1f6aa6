/*
 * Holds a tag's attributes as a map from AttributeEnum to mutable attribute objects whose values
 * are strings, with typed setters and getters that convert booleans and numbers to and from text.
 * Setting a null value is ignored, and setting a name already present updates the stored object in
 * place. Static helpers build sets from Properties or from typical chart settings. FieldParsing
 * encodes parallel arrays of field ids, titles and formats as comma lists such as "a,b" and
 * "a=t1,b=t2", and decodes them back into DataDimensionInfo entries keyed by id.
 */
package solvedex.formats.reports.compiler;

import solvedex.formats.reports.DataDimensionInfo;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GCFPubTagAttributeSet {

    /////////// these are static UTILITIES for making a properties' table, and returning attrs from them. 
    
    public static GCFPubTagAttributeSet createFromProperties(Properties p) {
        GCFPubTagAttributeSet result=new GCFPubTagAttributeSet();
        // Property keys that are not AttributeEnum names make valueOf throw, and those entries are
        // skipped without error.
        for(Object attrName : p.keySet()) {
            String value = p.getProperty(attrName.toString());
            try {
                result.setAttribute(AttributeEnum.valueOf(attrName.toString()), value);
            } catch (Exception exx) {}
        }
        return result;
    }
        
    public static GCFPubTagAttributeSet createTypical(String id, Boolean orientation, String field_stats, String series_stats) {
        GCFPubTagAttributeSet result=new GCFPubTagAttributeSet();
        // Each null argument leaves its attribute unset.
        result.setTypical(id, orientation, field_stats, series_stats);
        return result;
    }
    public void setTypical(String id, Boolean orientation, String field_stats, String series_stats) {
        if (id!=null)
            this.setAttribute(AttributeEnum.id, id);
        if (orientation!=null)
            this.setAttribute(AttributeEnum.orientation, orientation.booleanValue());
        if (field_stats!=null)
            this.setAttribute(AttributeEnum.field_stats,field_stats);
        if (series_stats!=null)
            this.setAttribute(AttributeEnum.series_stats,series_stats);
    }
    
    
    /**
     * Keys are the enum constant names; the map is new, so changing it does not change this set.
     */
    public Map<String,String> toMap() {
        HashMap<String,String> result=new HashMap<>();
        for(GCFPubTagAttribute a : this.attr.values())
            result.put(a.name.name(),a.value);
        return result;
    }

    /**
     * The name must match an AttributeEnum constant exactly, otherwise valueOf throws to the
     * caller, unlike createFromProperties, which skips it.
     */
    public GCFPubTagAttribute setProperty(String name, String value)    {return this.setAttribute(AttributeEnum.valueOf(name), value);}

    /**
     * true is stored as "scatter", false as "bar".
     */
    public GCFPubTagAttribute setChartType(boolean lineOrColumn)    {return this.setAttribute(AttributeEnum.chart_type, (lineOrColumn ? "scatter" : "bar"));}
    // just a fancy way to encode this
    public GCFPubTagAttribute setExoticChartType(String ID)    {return this.setAttribute(AttributeEnum.chart_type,("exotic_"+ID));}
    public GCFPubTagAttribute setTableXAxisOrder(boolean topToBottom)    {return this.setAttribute(AttributeEnum.xaxis_direction,topToBottom);}
    
    public  GCFPubTagAttribute setOrientation(boolean value)    {return this.setAttribute(AttributeEnum.orientation,value);}
    public Boolean getOrientation()    {return this.getAttributeAsBoolean(AttributeEnum.orientation);}

    public void setTableDataFormats(String xaxis, String yvalue) {
        if (xaxis!=null)    this.setAttribute(AttributeEnum.xaxis_format,xaxis);
        if (yvalue!=null)    this.setAttribute(AttributeEnum.valueformat,yvalue);

    }
    
    /**
     * With null or empty stats nothing is set. For stats {"average","pct"} and titles
     * {"Avg",null}, field_stats becomes "average,pct" and the titles "average=Avg,"; null formats
     * or a length mismatch give null, which leaves that attribute as it was.
     */
    public void setFieldInfo(String[] stats, String[] titles, String[] formats) {
        if (stats==null || stats.length==0)            return;
        this.setAttribute(AttributeEnum.field_stats, FieldParsing.toCSV(stats));
        this.setAttribute(AttributeEnum.field_stats_titles,FieldParsing.toNameValueCSVString(stats,titles));
        this.setAttribute(AttributeEnum.field_stats_formats,FieldParsing.toNameValueCSVString(stats,formats));                    
    }
    /**
     * series_titles is stored even when series_stats is empty; the stats, titles and formats
     * follow the same rules as setFieldInfo.
     */
    public void setSeriesInfo(String[] series_titles,String[] series_stats, String[] series_stats_titles, String[] series_stats_formats) {
        if (series_titles!=null)
            this.setAttribute(AttributeEnum.series_titles, FieldParsing.toCSV(series_titles));
        if (series_stats==null || series_stats.length==0)            return;
        this.setAttribute(AttributeEnum.series_stats, FieldParsing.toCSV(series_stats));
        this.setAttribute(AttributeEnum.series_stats_titles,FieldParsing.toNameValueCSVString(series_stats,series_stats_titles));
        this.setAttribute(AttributeEnum.series_stats_formats,FieldParsing.toNameValueCSVString(series_stats,series_stats_formats));                    
    }

    
    
    /**
     * Class names are space separated and null entries skipped: an existing "a" plus ("b", null,
     * "c") gives "a b c"; when nothing results, cssclass stays unset.
     */
    public void appendCSSClassname(String... values) {
        if (values==null) return;
        String existing=getAttribute(AttributeEnum.cssclass);
        StringBuilder result=new StringBuilder(existing!=null ? existing : "");
        for(String s : values) {
            if (s!=null) {
                if (result.length()>0)
                    result.append(' ');
                result.append(s);
            }
        }
        if (result.length()>0)
            setAttribute(AttributeEnum.cssclass, result.toString());
    }

    @Override
    public String toString() {
        // Falls back to the default Object text when no reportid is set.
        String result=getAttribute(AttributeEnum.reportid);
        return result!=null ? result : super.toString();
    }
    
    public String getAttribute(AttributeEnum name)    {return this.getAttribute(name, (String)null);}
    
    /**
     * The text is parsed as a double and truncated, so "3.9" gives 3 and "-2.5" gives -2; missing
     * or unparseable text gives defaultValue.
     */
    public int getAttribute(AttributeEnum name, int defaultValue) {
        try {
            Double d=Double.parseDouble(this.getAttribute(name, Integer.toString(defaultValue)));
            return d.intValue();
        } catch (Exception ex) {
            return defaultValue;
        }
    }
    
    // parses the stored string as a Double if it has a decimal point, otherwise as a Long
    public Number getAttribute(AttributeEnum name, Number defaultValue) {
        // "12" gives Long 12 and "1.5" gives Double 1.5, while "1e3" fails Long.parseLong and
        // gives the default. When missing, the default's own text is parsed, so an Integer default
        // of 7 comes back as Long 7.
        try {
            String attr= this.getAttribute(name,defaultValue!=null ? defaultValue.toString() : null);
            if (attr==null)
                return defaultValue;
            if (attr.indexOf('.')>-1)
                return Double.parseDouble(attr);
            else
                return Long.parseLong(attr);
            
        } catch (Exception ex) {
            return defaultValue;
        }
        
        
    }
    
    public String getAttribute(AttributeEnum name, String defaultValue) {
        GCFPubTagAttribute att= this.attr.get(name);
        return att!=null ? att.value : defaultValue;
    }
    
    /**
     * The default is used only when the attribute is missing; any stored text other than "true",
     * ignoring case, gives false.
     */
    public boolean getAttribute(AttributeEnum name, boolean defaultValue) {
        GCFPubTagAttribute att= this.attr.get(name);
        if (att==null || att.value==null)
            return defaultValue;
        return Boolean.parseBoolean(att.value.toLowerCase());
    }
    
    /**
     * Returns null when missing; "TRUE" gives true and "yes" gives false.
     */
    public Boolean getAttributeAsBoolean(AttributeEnum name)
    {
    	String value=this.getAttribute(name);
    	if (value==null)
    		return null;
    	try {
    		return Boolean.parseBoolean(value);
    	} catch (Exception ex) {
    		return null;
    	}
    }

    /**
     * Each value is copied into this set's own attribute objects, so the two sets share no
     * attribute objects afterwards.
     */
    public void addAll(GCFPubTagAttributeSet other) {
        if (other==null) return;
        for(GCFPubTagAttribute a : other.attr.values())
            this.setAttribute(a.name, a.value);
    }    
    public boolean removeAttribute(AttributeEnum a) {return this.attr.remove(a)!=null;}
    // returns the attribute that was set, or null if nothing was set (null values are not)
    public  GCFPubTagAttribute setAttribute(AttributeEnum name, boolean value)  { return this.setAttribute(name, Boolean.toString(value));}
    /**
     * The number is stored by its toString, so 2.0 becomes "2.0"; null is ignored.
     */
    public void setAttribute(AttributeEnum name, Number value)  {if (value!=null) this.setAttribute(name, value.toString());}
    /**
     * An existing attribute object is updated in place rather than replaced, so attribute objects
     * returned earlier see the new value.
     */
    public  GCFPubTagAttribute setAttribute(AttributeEnum name, String value)  {
        // Null names and values leave the set unchanged; removeAttribute is the only way to clear
        // an entry.
        if (name==null) return null;
        if (value==null) return null;
        
        GCFPubTagAttribute result=null;
        if(this.attr.containsKey(name))  {
            result=this.attr.get(name);
        } else {
            result=new GCFPubTagAttribute(name);
            this.attr.put(name,result);
        }
        result.value=value;
        return result;
    }

    /**
     * A HashMap, so the order seen by toMap and addAll is not defined.
     */
    private final Map<AttributeEnum,GCFPubTagAttribute> attr = new HashMap<>();
    
    /**
     * Only presence is checked; a missing attribute throws with its name in the message.
     */
    public String assertAttr(AttributeEnum key) throws GCFBookCompilationException {
        if (!this.attr.containsKey(key))
            throw new GCFBookCompilationException("This tag requires an attribute '"+key+"'");
        return this.attr.get(key).value;
    }
    
    /**
     * value is public and mutable, and setAttribute returns the stored object, so holders of it
     * see later updates.
     */
    public static class GCFPubTagAttribute {
        public final AttributeEnum name;
        public String value;
        public GCFPubTagAttribute(AttributeEnum n) {this.name=n;}
        @Override public String toString()    {return this.name+":"+this.value;}
    }

    public static class FieldParsing {
        
        // utilities to deal with List<String> fields and List<String,String> field: title, etc.
        // they all line up w/ the field_stats
        
        // format is: id=value,id=value,... (commas inside values are replaced by spaces)
        
        static String toCSV(String[] values) {
            // Null entries leave an empty slot and commas inside an entry become spaces, so the
            // slot count survives: {"a,b", null, "c"} gives "a b,,c".
            if (values==null) return null;
            StringBuilder result=new StringBuilder();
            for(int i=0;i<values.length;i++) {
                if (i>0) result.append(',');
                if (values[i]!=null)
                    result.append(values[i].replace(',',' '));
            }
            return result.toString();
        }
        
        static String toCSVNameValue(String n, String v)    {
            // Null lets toCSV leave that slot empty.
            if (v==null) return null;
            return n+"="+v;
        }
        /**
         * Entries with null values are skipped; the order follows the map's iteration.
         */
        static String toNameValueCSVString(Map<String,String> elements) {
            StringBuilder result=new StringBuilder();
            for(Map.Entry<String,String> e : elements.entrySet())    {
                if (e.getValue()!=null) {
                    if (result.length()>0) result.append(',');
                                                        // assume there are no commas
                    result.append(e.getKey()).append('=').append(e.getValue());
                }
            }
            return result.toString();
        }
        /**
         * Null values or a length mismatch give null; names {"a","b"} with values {"x",null} give
         * "a=x,".
         */
        static String toNameValueCSVString(String[] names, String[] values) {
            if (values==null) return null;
            if (names.length!=values.length) return null;
            String[] fmtFieldValues=new String[names.length];
            for(int i=0;i<names.length;i++) {
                if (values[i]!=null)
                    fmtFieldValues[i]=toCSVNameValue(names[i],values[i]);
            }
            return toCSV(fmtFieldValues);
        }
        
        
        // this provides some of the standard formatting applied unless specified otherwise in "format", keyed by field-name
        enum DefaultFormatEnum {
            average("0.000"),
            pct("0.00");
            public final String fmt;
            DefaultFormatEnum(String f)    {this.fmt=f;}
            
            /**
             * The ID is lowercased, so "AVERAGE" gives "0.000"; an unknown or null ID is caught
             * and gives null.
             */
            public static String getFormatStr(String ID) {
                try {
                    return DefaultFormatEnum.valueOf(ID.toLowerCase()).fmt;
                }catch (Throwable e)                {
                    return null;
                }
            }
        }
        

        // provides a consistent way to split CSV lists that have entries labelled name=value
        public static List<String[]>  splitList(String nvCommaDelim) {
            // Entries with no '=' or with '=' first are dropped; the name is trimmed but the value
            // is kept as it is, so "a=1,b,=c" gives just ["a","1"].
            ArrayList<String[]>  result=new ArrayList<>();
            if (nvCommaDelim==null) return result;
            String splitId[]=RawFmtUtils.split(nvCommaDelim, ',');
            for(String name_value : splitId) 
                try {
                    int pos=name_value.indexOf('=');
                    if (pos>0) {
                        String[] nameValue=new String[2];
                        nameValue[0]=name_value.substring(0,pos).trim();
                        nameValue[1]=name_value.substring(pos+1);
                        result.add(nameValue);
                    }
                } catch (Exception e)    {}
            return result;
        }
        
        // takes listIDs="id1,id2,id3" listTitles="field1=title1,field2=title2" and listFmts="field1=fmt1" and 
        // returns DataDimensionInfo entries containing all of that info if possible
        public static Collection<DataDimensionInfo> toDataDimensionInfo(String _IDs, String _titles, String _formats) {
            // Ids come first with default formats, then titles and formats, which overwrite. With
            // IDs "average,count", titles "count=Cars" and formats "average=0.0", average's
            // "0.000" becomes "0.0". Names missing from IDs add entries; duplicate ids collapse;
            // the order is undefined.
            HashMap<String, DataDimensionInfo> result=new HashMap<>();
            if (_IDs!=null) {
                String[] IDs=RawFmtUtils.split(_IDs, ',');
                for(String ID : IDs) {
                    DataDimensionInfo m=result.get(ID);
                    if (m==null) {
                        m=new DataDimensionInfo(ID);
                        String fmt=DefaultFormatEnum.getFormatStr(ID);
                        if (fmt!=null) m.setFormat(fmt);
                        result.put(ID,m);
                    }
                }
            }
            if (_titles!=null)
            {
                List<String[]> NV=FieldParsing.splitList(_titles);
                for(String[] name_value : NV) {
                    try {
                        DataDimensionInfo m=result.get(name_value[0]);
                        if (m==null) {m=new DataDimensionInfo(name_value[0]); result.put(name_value[0],m);}
                        m.title=name_value[1];
                    } catch (Exception e)    {}
                }
            }
            if (_formats!=null)
            {
                List<String[]> NV=FieldParsing.splitList(_formats);
                for(String[] name_value : NV) {
                    try {
                        DataDimensionInfo m=result.get(name_value[0]);
                        if (m==null) {m=new DataDimensionInfo(name_value[0]); result.put(name_value[0],m);}
                        m.setFormat(name_value[1]);
                    } catch (Exception e)    {}
                }
            }
            return result.values();
        }
        
        
        
        /**
         * A null target gives ID alone, otherwise "a" plus "b" gives "a,b"; duplicates are not
         * checked.
         */
        public static String appendCSV(String ID, String csvtarget) {
            if (csvtarget==null) return ID;
            return csvtarget+","+ID;
        }
        
        
        /**
         * Without overwrite, an existing ID returns the target unchanged; a null newValue removes
         * the ID. The list is rebuilt from a HashMap, so entry order may change: "a=1" with b=2
         * can come back as "b=2,a=1".
         */
        public static String appendNameValueCSV(String ID, String newValue, String csvtarget, boolean overwrite) {

            Map<String,String> elements=toMap(csvtarget);
            if (!overwrite && elements.containsKey(ID)) return csvtarget;
            if (newValue!=null) elements.put(ID,newValue);
            else elements.remove(ID);
            return toNameValueCSVString(elements);

        }
        /**
         * Follows the same rules as splitList, except that a later duplicate name replaces an
         * earlier one.
         */
        static Map<String,String> toMap(String line) {
            Map<String,String> result=new HashMap<>();
            if (line==null) return result;
            String formats[]=RawFmtUtils.split(line, ',');
            for(String name_value : formats)
                try {
                    int pos=name_value.indexOf('=');
                    if (pos>0) result.put(name_value.substring(0,pos).trim(),name_value.substring(pos+1));
                } catch (Exception e)    {}
            return result;    
        }
    }
}
