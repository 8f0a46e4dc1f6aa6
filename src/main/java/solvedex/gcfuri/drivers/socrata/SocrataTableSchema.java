/*
 * Describes how to read values out of Socrata records. It holds the endpoint ID and field
 * descriptors for stations, dates and numbers. The field classes are inner, not static, so each
 * one needs an enclosing SocrataTableSchema instance. Numeric fields read their value from a
 * record map by fieldName.
 */
package solvedex.gcfuri.drivers.socrata;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.Map;

public class SocrataTableSchema 
{    
    public String apiEndpointID;
    
    public class Schema_Field
    {
        public String fieldName;                        
    }

    public class StationField extends Schema_Field
    {
        public boolean replaceUnderscore = true;
    }
    
    public class DateField extends Schema_Field
    { 
        /**
         * Any failure, such as null or a string in another format, returns 0 rather than throwing.
         */
        public long parse(String value)
        {
            // ISO 8601 with milliseconds
            try {return RawFmtUtils.ISO8601_MSECS().parse(value).getTime();} catch (Exception e) {return 0;}          
        }
    }
    
    public class NumericField extends Schema_Field
    {               
        /**
         * Strings go through Double.parseDouble, so "12" comes back as 12.0; any other non-null
         * value must already be a Number or the cast throws.
         */
        public Number parse(Object value)
        {
            if (value == null) return null;                        
            Number result = null;
            
            if (value instanceof String)
                result = Double.parseDouble(value.toString());
            else
                result = (Number)value;
            
            return result;
        }
        
        public Number get(Map rec)
        {
            // An unset fieldName yields null without reading the record.
            if (fieldName == null) return null;            
            return parse(rec.get(fieldName));
        }
    }
    
    
}
