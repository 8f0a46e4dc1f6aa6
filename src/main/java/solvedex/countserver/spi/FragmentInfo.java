/*
 * Holds one fragment's settings: availability, title, sort order, preferred tally duration and
 * free-form display options. It has helpers that export the options, and an ordering used when
 * fragments are sorted.
 */
package solvedex.countserver.spi;

import solvedex.traffic.formats.TallyDurationEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FragmentInfo implements Comparable<FragmentInfo> {

    public final String ID;
    public FragmentInfo(String id) {
        ID = id;
    }
    public boolean available = true;
    public String title;
    public int order = -1;  // no order number has been set
    public TallyDurationEnum preferredTD;

    public final Map<String, String> displayOptions = new HashMap<>();

    public Properties getDisplayOptionsAsProperties() {
        Properties result = new Properties();
        for(Map.Entry<String, String> e : displayOptions.entrySet()) {
            result.setProperty(e.getKey(), e.getValue());
        }
        return result;
    }

    public String getDisplayOptionsAsString() {
        // No options give null, not an empty string. Otherwise entries are joined as "key:value,
        // key:value" in HashMap iteration order, which is not fixed, and a null value leaves just
        // "key:".
        if( displayOptions.size() == 0 ) return null;
        StringBuilder result = new StringBuilder();
        for(Map.Entry<String, String> e : displayOptions.entrySet()) {
            if( result.length() > 0 ) result.append(", ");
            result.append(e.getKey()); result.append(':');
            if( e.getValue() != null ) result.append(e.getValue());
        }
        return result.toString();
    }

    /**
     * sort by order descending; numbers above 0 will be listed first
     * @param o the object to be compared.
     */
    @Override
    public int compareTo(FragmentInfo o) {
        // Higher order sorts first. For orders 5 and 2, 5-2=3 is negated to -3, so 5 comes first,
        // and the unset -1 comes after any non-negative order. Equal orders fall back to ascending
        // ID.
        if( o.order == order ) return ID.compareTo(o.ID);
        int compared = order - o.order;
        return -compared;
    }
}
