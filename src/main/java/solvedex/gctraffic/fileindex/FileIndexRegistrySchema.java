/*
 * Lays out the registry file's columns in order and gives each a name, a value kind (string, long
 * or double) and a flag for ID columns. The constructor fills every slot of the array in column
 * order, and toHeaderFieldNames turns those names into the header row that FileIndexRegistryWriter
 * writes before any record. Array order is the column order of the file, so inserting, removing or
 * reordering an entry moves every later column and must match the order of the values a record
 * writes.
 */
package solvedex.gctraffic.fileindex;

public class FileIndexRegistrySchema
{
    /**
     * The size must equal the number of assignments in the constructor; 32 entries fill it
     * exactly, and a mismatch either leaves null slots, which make toHeaderFieldNames fail, or
     * overflows the array.
     */
    public final    IndexedField[]  fields  = new IndexedField[32];

    public FileIndexRegistrySchema()
    {
        // p is both the array index and the position passed to each field, and it is incremented
        // after every assignment, so the position matches the slot.
        int p=0;

fields[p]                       = new StringIndexedField("file_name",p,false);p++;
fields[p]                       = new StringIndexedField("file_type",p,false);p++;
// Entries with an empty name still occupy a column, which keeps every later column at its index.
fields[p]                       = new StringIndexedField("",p,false);p++;
fields[p]                       = new LongIndexedField("SR_start",p,false);p++;
fields[p]                       = new LongIndexedField("SR_end",p,false);p++;
fields[p]                       = new DoubleIndexedField("SG_latitude",p,false);p++;
fields[p]                       = new DoubleIndexedField("SG_longitude",p,false);p++;
fields[p]                       = new LongIndexedField("dirntype",p,false);p++;
fields[p]                       = new LongIndexedField("meastype",p,false);p++;
fields[p]                       = new LongIndexedField("devtype",p,false);p++;
fields[p]                       = new LongIndexedField("",p,false);p++;
fields[p]                       = new LongIndexedField("last_aadt_year",p,false);p++;
fields[p]                       = new LongIndexedField("form_station",p,false);p++;
fields[p]                       = new LongIndexedField("form_region",p,false);p++;
fields[p]                       = new LongIndexedField("form_city",p,false);p++;
fields[p]                       = new LongIndexedField("form_route",p,false);p++;
fields[p]                       = new LongIndexedField("",p,false);p++;
fields[p]                       = new LongIndexedField("S_NumToDirs",p,false);p++;
fields[p]                       = new StringIndexedField("SL_pathclass",p,false);p++;
// The ID-typed fields are the ones built with isIDField true: SL_pathid, SL_route2, SL_route3,
// SL_regionname and SL_urbanareaname.
fields[p]                       = new StringIndexedIDField("SL_pathid",p);p++;
fields[p]                       = new StringIndexedIDField("SL_route2",p);p++;
fields[p]                       = new StringIndexedIDField("SL_route3",p);p++;
fields[p]                       = new StringIndexedField("SL_pathname",p,false);p++;
fields[p]                       = new StringIndexedField("SL_exitnum",p,false);p++;
fields[p]                       = new StringIndexedField("SL_pathlrs",p,false);p++;
fields[p]                       = new StringIndexedIDField("SL_regionname",p);p++;
fields[p]                       = new StringIndexedIDField("SL_urbanareaname",p);p++;
fields[p]                       = new StringIndexedField("SL_description",p,false);p++;
fields[p]                       = new StringIndexedField("narrative",p,false);p++;
fields[p]                       = new StringIndexedField("narrativemarkup",p,false);p++;
fields[p]                       = new StringIndexedField("SL_surveyid",p,false);p++;
fields[p]                       = new StringIndexedField("SL_groupname",p,false);p++;

    }

    /**
     * Returns one name per column in array order, with empty names kept as empty strings so the
     * header has the same number of columns as each record line.
     */
    public String[] toHeaderFieldNames()
    {
        String[]        result  = new String[this.fields.length];
        for (int p=0; p<result.length; p++)
        { result[p]                 = this.fields[p].name; }
        return result;
    }

    /**
     * Base for column descriptors; it keeps the name and the ID flag and does not store the
     * position it receives.
     */
    static abstract class IndexedField
    {
        public  final String    name;
        private boolean         _isIDField;
        protected IndexedField(String name, int position, boolean isIDField)
        {
            this.name       = name;
            this._isIDField = isIDField;
        }
        public boolean isIDField() { return _isIDField; }
    }
    static class StringIndexedField extends IndexedField
    {
        protected StringIndexedField(String title,int position, boolean isIDField)
        {
            super(title,position,isIDField);
        }
    }
    /**
     * Shortcut for a string column whose ID flag is always true.
     */
    static class StringIndexedIDField extends StringIndexedField
    {
        protected StringIndexedIDField(String title,int position)
        { super(title,position,true); }
    }
    static class DoubleIndexedField extends IndexedField
    {
        protected DoubleIndexedField(String title,int position, boolean isIDField)
        {
            super(title,position,isIDField);
        }
    }
    static class LongIndexedField extends IndexedField
    {
        protected LongIndexedField(String title,int position, boolean isIDField)
        {
            super(title,position,isIDField);
        }
    }
}
